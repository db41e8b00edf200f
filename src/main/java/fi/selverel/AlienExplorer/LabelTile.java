/*
 * Builds label frames by drawing the label image scaled into the inner part of the tile, then
 * drawing the shared border image over the whole tile. Labels are frame paths set with setLabel
 * and cleared with clearLabels; a frame without a path yields null.
 */
package fi.selverel.AlienExplorer;

// Label images drawn inside a border texture
public final class LabelTile extends MultiFrameTile {

    /**
     * Loaded on demand by createRegion, then reassigned after each use to whatever
     * FrameBuffers.dispose returns.
     */
    public static com.badlogic.gdx.graphics.Pixmap borderTexture = null;

    public LabelTile(int width, int height) {
        super(width, height);
    }

    @Override
    public final com.badlogic.gdx.graphics.Pixmap createRegion(com.badlogic.gdx.graphics.Pixmap.Format format, int frameIndex) {
        com.badlogic.gdx.graphics.Pixmap region = null;

        if (framePaths[frameIndex] != null) {

            // The inner box spans 18 to 82 percent of the width and 11 to 89 percent of the
            // height, rounded. For example, a 100x100 tile gives a 64x78 area starting at (18,
            // 11).
            int startX = (int) ((0.18f * width) + 0.5f);
            int startY = (int) ((0.11f * height) + 0.5f);
            int endX = (int) ((0.82f * width) + 0.5f);
            int endY = (int) ((0.89f * height) + 0.5f);
            int w = endX - startX;
            int h = endY - startY;

            region = FrameBuffers.newFrameBuffer(width, height, format);

            if (borderTexture == null) {
                borderTexture = FrameBuffers.loadFrameBuffer("ui/border.png");
            }

            com.badlogic.gdx.graphics.Pixmap textTexture = FrameBuffers.loadFrameBuffer(framePaths[frameIndex]);
            // Source-over blending lets the label show through the transparent parts of the
            // border.
            region.setBlending(com.badlogic.gdx.graphics.Pixmap.Blending.SourceOver);

            region.drawPixmap(textTexture, 0, 0, textTexture.getWidth(), textTexture.getHeight(), startX, startY, w, h);

            // Border is drawn last, over the label image
            region.drawPixmap(borderTexture, 0, 0, borderTexture.getWidth(), borderTexture.getHeight(), 0, 0, width, height);
            borderTexture = FrameBuffers.dispose(borderTexture);
            FrameBuffers.dispose(textTexture);
        }

        return region;

    }

    public final void setLabel(int id, String label) {
        // id indexes framePaths, which holds 3 entries for tiles built with the width and height
        // constructor.
        framePaths[id] = label;
    }

    public final void clearLabels() {
        for (int i = 0; i < capacity; i++) {
            framePaths[i] = null;
        }
    }
}
