/*
 * Generates tile images in code instead of loading them. Pages 15500 to 15507 draw the floor
 * texture tinted with the stage color in several gradients, and pages 15520 to 15525 draw pure
 * stage-color fades of various shapes. initSize sets the page dimensions from BlockRegistry and
 * GameData.speed, and createRegion allocates buffers from the same values, so both must see the
 * same inputs for the image to fit. The fade pages also write unit sizes into GameData.touchXs and
 * GameData.touchYs, at the slot given by their offset from 15520. Any other index yields null.
 */
package fi.selverel.AlienExplorer;

// Textures created in code during atlas generation
public final class ProceduralTile extends Page {

    /**
     * Side length of the fade tiles, taken from BlockRegistry.clampedWidth.
     */
    private int tileSize;

    private int randomWidth;
    private int randomHeight;
    /**
     * Shared by all instances and never reset here, so the first load decides which floor and size
     * later calls in this class draw.
     */
    public static com.badlogic.gdx.graphics.Pixmap floorTexture = null;

    public ProceduralTile(int index) {
        super(index, 1);
        setFull();

        initSize();
    }

    private com.badlogic.gdx.graphics.Pixmap drawFloor(com.badlogic.gdx.graphics.Pixmap.Format format) {

        com.badlogic.gdx.graphics.Pixmap region = FrameBuffers.newFrameBuffer(width, height, format);
        if (floorTexture == null) {
            
            String path = "game/ruins/floor";

            // Atlas 1, and any value not listed here, uses the ruins floor.
            if (RenderManager.currentAtlas == 2) {
                
                path = "game/icecave/floor";
            } else if (RenderManager.currentAtlas == 3) {
                
                path = "game/volcano/floor";
            } else if (RenderManager.currentAtlas == 4) {
                path = "game/factory/floor";
            }

            // The floor is loaded at the size of the page that loads it first and drawn unscaled
            // at the origin on each later call.
            floorTexture = FrameBuffers.loadResized(path + ".png", width, height, format);
        }
        region.drawPixmap(floorTexture, 0, 0);
        return region;
    }

    @Override
    public final com.badlogic.gdx.graphics.Pixmap createRegion(com.badlogic.gdx.graphics.Pixmap.Format format, int frameIndex) {
        com.badlogic.gdx.graphics.Pixmap region = null;
        // Color(int) reads GameData.stage as a packed RGBA8888 value, and that value supplies
        // every tint below.
        com.badlogic.gdx.graphics.Color stageColor = new com.badlogic.gdx.graphics.Color(GameData.stage);

        float unitX = RenderManager.getCellWidth();
        float unitY = RenderManager.getCellHeight();
        // Width of the fade bands; for example, a speed of 0.5 and a tileSize of 64 give 32.
        // halfUnitX scales the cell width in the same way.
        int slideRadius = (int) (GameData.speed * tileSize);
        int halfUnitX = (int) (GameData.speed * unitX);

        // Index into the touch offset tables, counted from the first gradient page
        int slot = pageIndex - 15520;

        if (pageIndex == 15500) {
            // Plain floor

            region = drawFloor(format);
        } else if (pageIndex == 15501) {
            // Floor fully covered by the stage color

            region = drawFloor(format);
            region.setColor(stageColor.r, stageColor.g, stageColor.b, stageColor.a);
            region.fillRectangle(0, 0, region.getWidth(), region.getHeight());
        } else if (pageIndex == 15502 ||
                pageIndex == 15507) {
            // Stage color fading in over the first rows, solid below

            region = drawFloor(format);
            // The fade covers the top 20 percent of rows. The drawn alpha is (y / bottomH) times
            // the stage alpha, rising from 0 at row 0 to almost the full alpha.
            int bottomH = (int) (0.2f * region.getHeight());
            
            for (int y = 0; y < bottomH; y++) {
                float alpha = stageColor.a - ((float) y / bottomH) * stageColor.a;
                region.setColor(stageColor.r, stageColor.g, stageColor.b, stageColor.a - alpha);
                region.drawLine(0, y, region.getWidth(), y);
            }
            
            region.setColor(stageColor.r, stageColor.g, stageColor.b, stageColor.a);
            region.fillRectangle(0, bottomH, region.getWidth(), region.getHeight());

            // 15507 adds a fade along the left edge of the top band, with alpha falling from full
            // at column 0 to zero at slideRadius, drawn over the band.
            if (pageIndex == 15507) {
                
                for (int x = 0; x < slideRadius; x++) {
                    float alpha = stageColor.a - ((float) x / slideRadius) * stageColor.a;
                    region.setColor(stageColor.r, stageColor.g, stageColor.b, alpha);
                    region.drawLine(x, 0, x, bottomH);
                }
            }
        } else if (pageIndex == 15503 ||
                pageIndex == 15506) {
            // Stage color fading in over the first columns, solid to the right

            region = drawFloor(format);
            // Mirrors the row case along the columns: the left 20 percent of the width fades in
            // from zero alpha at column 0.
            int leftW = (int) (0.2f * region.getWidth());
            
            for (int x = 0; x < leftW; x++) {
                float alpha = stageColor.a - ((float) x / leftW) * stageColor.a;
                region.setColor(stageColor.r, stageColor.g, stageColor.b, stageColor.a - alpha);
                region.drawLine(x, 0, x, region.getHeight());
            }
            
            region.setColor(stageColor.r, stageColor.g, stageColor.b, stageColor.a);
            region.fillRectangle(leftW, 0, region.getWidth(), region.getHeight());

            // 15506 adds a fade along the top edge of the left band, falling to zero at row
            // slideRadius.
            if (pageIndex == 15506) {
                
                for (int y = 0; y < slideRadius; y++) {
                    float alpha = stageColor.a - ((float) y / slideRadius) * stageColor.a;
                    region.setColor(stageColor.r, stageColor.g, stageColor.b, alpha);
                    region.drawLine(0, y, leftW, y);
                }
            }
        } else if (pageIndex == 15504 ||
                pageIndex == 15505) {
            // Stage color fading in over the first rows and columns, solid in the remaining corner

            region = drawFloor(format);
            int cornerW = (int) (0.2f * region.getWidth());
            int cornerH = (int) (0.2f * region.getHeight());
            
            // Each step draws an L shape: a column from row i downward and a row from column i
            // rightward, so the fade follows both edges and meets on the diagonal.
            for (int i = 0; i < cornerW; i++) {
                float alpha = stageColor.a - ((float) i / cornerW) * stageColor.a;
                region.setColor(stageColor.r, stageColor.g, stageColor.b, stageColor.a - alpha);
                region.drawLine(i, i, i, region.getHeight());
                region.drawLine(i, i, region.getWidth(), i);
            }
            
            region.setColor(stageColor.r, stageColor.g, stageColor.b, stageColor.a);
            region.fillRectangle(cornerW, cornerH, region.getWidth(), region.getHeight());

            // In the corner patch, alpha is the product of two linear falloffs that is full at
            // (0,0); for example, at x = y = slideRadius / 2 it is a quarter of the stage alpha.
            if (pageIndex == 15505) {
                
                for (int x = 0; x < slideRadius; x++) {
                    float alpha = stageColor.a - ((float) x / slideRadius) * stageColor.a;
                    for (int y = 0; y < slideRadius; y++) {
                        region.setColor(stageColor.r, stageColor.g, stageColor.b, alpha - ((float) y / slideRadius) * alpha);
                        region.drawPixel(x, y);
                    }
                }
            }
        } else if (pageIndex == 15520) {
            // Darkening with distance from the inner corner

            region = FrameBuffers.newClearedFrameBuffer(tileSize, tileSize, format);

            float dimming = slideRadius;
            
            for (int x = 0; x < slideRadius; x++) {
                for (int y = 0; y < slideRadius; y++) {
                    int distX = slideRadius - x;
                    int distY = slideRadius - y;
                    
                    // Alpha grows with distance from the point (slideRadius, slideRadius) and is
                    // capped at the stage alpha. For example, with slideRadius 32, pixel (0,0) is
                    // about 45 away and gets the full alpha, while (16,16), at about 22.6, gets
                    // about 0.71 of it.
                    float alpha = ((float) Math.sqrt((distX * distX) + (distY * distY)) / dimming) * stageColor.a;
                    if (alpha > stageColor.a) {
                        alpha = stageColor.a;
                    }

                    region.setColor(stageColor.r, stageColor.g, stageColor.b, alpha);
                    region.drawPixel(x, y);
                }

                // Outside the corner square, row x to the right and column x below share one
                // alpha, so both arms fade from full at the tile edge to zero at slideRadius.
                float alpha = stageColor.a - ((float) x / dimming) * stageColor.a;
                region.setColor(stageColor.r, stageColor.g, stageColor.b, alpha);
                region.drawLine(slideRadius, x, tileSize, x);
                region.drawLine(x, slideRadius, x, tileSize);
            }

            // This page uses slot 0; pages 15521 to 15525 fill slots 1 to 5.
            GameData.touchXs[slot] = unitX;
            GameData.touchYs[slot] = unitY;
        } else if (pageIndex == 15521) {
            // Rows fading out, with a slanted fade-in at the start of each row

            region = FrameBuffers.newClearedFrameBuffer(tileSize, slideRadius, format);

            // Each row has two parts. Up to 75 percent of the width, a ramp rises with x over
            // gradientW (20 percent) and is capped by the row fade; beyond that, a plain row fade
            // runs to the edge. For example, with tileSize 100 at row 0, x = 10 gives half alpha
            // and x of 20 or more gives full alpha.
            int shiftX = (int) (0.75f * tileSize);
            int gradientW = (int) (0.2f * tileSize);

            float dimming = slideRadius;
            for (int y = 0; y < slideRadius; y++) {
                for (int x = 0; x < shiftX; x++) {
                    float alpha = 1.0f - ((float) y / dimming);
                    // With f = 1 - y / dimming, the ramp reaches its cap f at x = gradientW /
                    // f^0.7, so it stretches further right in later rows.
                    alpha = ((float) x / gradientW) * (float) Math.pow(alpha, 1.7f);
                    if (alpha > 1.0f) {
                        alpha = 1.0f;
                    }
                    if (alpha > 1.0f - ((float) y / dimming)) {
                        alpha = 1.0f - ((float) y / dimming);
                    }

                    alpha = alpha * stageColor.a;

                    region.setColor(stageColor.r, stageColor.g, stageColor.b, alpha);
                    region.drawPixel(x, y);
                }

                float alpha = stageColor.a - ((float) y / dimming) * stageColor.a;
                region.setColor(stageColor.r, stageColor.g, stageColor.b, alpha);
                region.drawLine(shiftX, y, tileSize, y);
            }

            GameData.touchXs[slot] = unitX;
            GameData.touchYs[slot] = halfUnitX;
        } else if (pageIndex == 15523) {
            // Same as above, transposed: columns fading out

            region = FrameBuffers.newClearedFrameBuffer(slideRadius, tileSize, format);

            int shiftX = (int) (0.75f * tileSize);
            int gradientW = (int) (0.2f * tileSize);

            float dimming = slideRadius;
            for (int y = 0; y < slideRadius; y++) {
                for (int x = 0; x < shiftX; x++) {
                    float alpha = 1.0f - ((float) y / dimming);
                    alpha = ((float) x / gradientW) * (float) Math.pow(alpha, 1.7f);
                    if (alpha > 1.0f) {
                        alpha = 1.0f;
                    }
                    if (alpha > 1.0f - ((float) y / dimming)) {
                        alpha = 1.0f - ((float) y / dimming);
                    }

                    alpha = alpha * stageColor.a;

                    region.setColor(stageColor.r, stageColor.g, stageColor.b, alpha);
                    // Swapping the coordinates here and in the line below turns the rows of 15521
                    // into columns.
                    region.drawPixel(y, x);
                }

                float alpha = stageColor.a - ((float) y / dimming) * stageColor.a;
                region.setColor(stageColor.r, stageColor.g, stageColor.b, alpha);
                region.drawLine(y, shiftX, y, tileSize);
            }

            GameData.touchXs[slot] = halfUnitX;
            GameData.touchYs[slot] = unitY;
        } else if (pageIndex == 15522) {
            // Rows fading out from the first row

            region = FrameBuffers.newClearedFrameBuffer(tileSize, slideRadius, format);
            // Each row is uniform, with alpha falling linearly from the stage alpha at row 0 to
            // near zero at the last row.
            for (int y = 0; y < slideRadius; y++) {
                float alpha = stageColor.a - ((float) y / slideRadius) * stageColor.a;

                region.setColor(stageColor.r, stageColor.g, stageColor.b, alpha);
                region.drawLine(0, y,tileSize, y);
            }

            GameData.touchXs[slot] = unitX;
            GameData.touchYs[slot] = halfUnitX;
        } else if (pageIndex == 15524) {
            // Columns fading out from the first column

            region = FrameBuffers.newClearedFrameBuffer(slideRadius, tileSize, format);
            for (int y = 0; y < slideRadius; y++) {
                float alpha = stageColor.a - ((float) y / slideRadius) * stageColor.a;

                region.setColor(stageColor.r, stageColor.g, stageColor.b, alpha);
                region.drawLine(y, 0, y, tileSize);
            }

            GameData.touchXs[slot] = halfUnitX;
            GameData.touchYs[slot] = unitY;
        } else if (pageIndex == 15525) {
            // Radial fade out from the origin corner

            region = FrameBuffers.newClearedFrameBuffer(slideRadius, slideRadius, format);

            float dimming = slideRadius;
            for (int x = 0; x < slideRadius; x++) {
                for (int y = 0; y < slideRadius; y++) {
                    float dist = (float) Math.sqrt(x * x + y * y);

                    float alpha;
                    if (dist < dimming) {
                        // Alpha falls linearly with distance from (0,0) and is zero at slideRadius
                        // and beyond, so the far corner stays clear; for example, with slideRadius
                        // 32, pixel (16,0) gets half the stage alpha.
                        alpha = (1.0f - dist / dimming) * stageColor.a;
                    } else {
                        alpha = 0f;
                    }

                    region.setColor(stageColor.r, stageColor.g, stageColor.b, alpha);
                    region.drawPixel(x, y);
                }
            }
            GameData.touchXs[slot] = halfUnitX;
            GameData.touchYs[slot] = halfUnitX;
        }

        return region;
    }

    /**
     * Sets width and height to match the buffer each fade branch of createRegion allocates, while
     * other indices take the clamped block size. The constructor calls it, and it reads
     * GameData.speed, so if speed changes later the stored size no longer matches what
     * createRegion draws.
     */
    public final void initSize() {
        randomWidth = BlockRegistry.clampedWidth();
        randomHeight = BlockRegistry.clampedHeight();

        tileSize = BlockRegistry.clampedWidth();
        int slideRadius = (int) (GameData.speed * tileSize);

        if (pageIndex == 15520) {
            
            width = tileSize;
            height = tileSize;
        } else if (pageIndex == 15521) {
            
            width = tileSize;
            height = slideRadius;
        } else if (pageIndex == 15522) {
            
            width = tileSize;
            height = slideRadius;
        } else if (pageIndex == 15524) {
            
            width = slideRadius;
            height = tileSize;
        } else if (pageIndex == 15523) {
            
            width = slideRadius;
            height = tileSize;
        } else if (pageIndex == 15525) {
            
            width = slideRadius;
            height = slideRadius;
        } else {
            width = randomWidth;
            height = randomHeight;
        }
    }
}
