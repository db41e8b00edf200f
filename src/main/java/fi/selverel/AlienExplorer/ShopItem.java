/*
 * Builds one shop panel. The constructor sizes a skinned background with an icon and an outline
 * from the screen width and renders the title once. layoutText fills the wrapped description and
 * an optional status line. The create*Button methods place buttons along the panel's lower edge
 * and remember them, so setShadow and setTransition reach them too. draw paints the background,
 * then both text caches through the shared sprite batch, then the outline on top. Every position
 * is offset by the panel's own animation and by the scroll controller set through setShadow.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Array;

public final class ShopItem extends UiComponent {
    private final float titleScale = 0.02f;

    private final float descriptionScale = 0.22f;

    private final float buttonScale = 0.18f;

    private float textX;
    private float leftX;
    private float width, height;
    private BitmapFontCache titleLabel = null;
    private BitmapFontCache descriptionLabel = null;
    private GlyphLayout font;
    private TileAtlas skin;
    private QuadBatch background;
    private QuadBatch outline;
    /**
     * Optional extra line drawn under the description. It appears only after layoutText runs
     * again, which is why ShopScreen calls layoutText right after setting it.
     */
    String statusLabel = null;
    private Color textColor;
    /**
     * Every button this panel created. createButton uses its size to slot the next buy button
     * further left, and setShadow and setTransition walk it to keep the buttons moving with the
     * panel.
     */
    private Array buttons;
    private int iconId;
    private String description;
    /**
     * Top of the panel in pixels, measured down from the top of the scroll content. draw subtracts
     * it from baseY, and buttons add it to find their row.
     */
    private float itemY;
    private Array shadowBuffer;

    public ShopItem(float itemY, int iconId, String title, String description) {
        this.itemY = itemY;
        this.description = description;
        this.iconId = iconId;

        buttons = new Array();
        font = new GlyphLayout();
        descriptionLabel = new BitmapFontCache(RenderManager.fontScore);
        titleLabel = new BitmapFontCache(RenderManager.fontTiny);
        skin = RenderManager.uiAtlas;

        background = new QuadBatch(4, false, true, false);
        outline = new QuadBatch(4, false, true, false);

        width = 0.95f * RenderManager.getScreenWidth();
        // Keeps the skin's 800:300 aspect ratio. For example, an 800 px screen gives a width of
        // 760 and a height of 285.
        height = width / 800f * 300;

        // Quad 0 is the panel skin (region 38) covering the whole panel; quad 1, added next, is
        // the product icon.
        background.addQuad(0f, 0f, width, height);
        background.setQuadUV(0, skin.getFirstRegion(38), (byte) 0);

        float iconWidth = skin.getGroupWidth(iconId);
        float iconHeight = skin.getGroupHeight(iconId);
        // Centres the icon on a point 9.25% of the width in from the left and about a quarter of
        // the height down. y is negative because the quads hang below the draw origin.
        background.addQuad(0.0925f * width - iconWidth / 2f, -0.24666667f * height + iconHeight / 2f, iconWidth, iconHeight);
        background.setQuadUV(1, skin.getFirstRegion(iconId), (byte) 0);

        // Absolute x of the panel's right edge minus 4% of its width. For an 800 px screen this is
        // 800 − 20 − 30.4 = 749.6, and the first buy button is centred there.
        textX = RenderManager.getScreenWidth() - (RenderManager.getScreenWidth() - width) / 2f - 0.04f * width;

        outline.addQuad(0f, 0f, width, height);
        outline.setQuadUV(0, skin.getFirstRegion(40), (byte) 0);

        // Left margin that centres the panel horizontally: 400 − 380 = 20 on an 800 px screen.
        leftX = RenderManager.getScreenWidth() / 2f - width / 2f;
        textColor = GameSettings.highlightColor;
        shadowBuffer = new Array(true, 10);
        shadowBuffer.clear();
        // The title is rendered once here, while the description cache stays empty until
        // layoutText is called.
        Util.drawTextShadowed(titleLabel, title, 0.22f * width, -0.18f * height, textColor, true);
    }

    private static float toPercentWidth(float absoluteX) {
        // Converts pixels to a percentage of screen size, because TextButton takes its position in
        // percent. For example, x = 400 on an 800 px screen gives 50.
        return absoluteX / RenderManager.getScreenWidth() * 100;
    }

    private static float toPercentHeight(float absoluteY) {
        return absoluteY / RenderManager.getScreenHeight() * 100;
    }

    public final TextButton createBuyButton(AssetEntry product) {
        // A positive priority is shown as the pack size, as in "Buy 50"; zero or less shows just
        // "Buy".
        String buyLabel = product.priority > 0 ? "Buy " + product.priority : "Buy";
        TextButton btn = createButton(buyLabel, 42, true);
        btn.userData = product;
        return btn;
    }

    /**
     * Creates a labelled button with an icon and registers it on this panel. Button width always
     * comes from region 44, whatever iconId is passed.
     */
    public final TextButton createButton(String label, int iconId, boolean cycleSkin) {
        float buttonWidth = RenderManager.uiAtlas.getGroupWidth(44);
        float buttonX = textX - buttonWidth / 2;
        if (cycleSkin) {
            // Each earlier button pushes this one left by 1.1 button widths. With a 100 px button
            // and textX 749.6, the centres land at 699.6, 589.6 and 479.6. When cycleSkin is false
            // the button sits at the rightmost slot regardless of how many exist.
            buttonX -= buttonWidth * (buttons.size * 0.1f) + (buttonWidth * buttons.size);
        }

        // Every button on the panel shares one row, 83% of the panel height below its top.
        TextButton button = new TextButton(RenderManager.fontScore, label, GameSettings.whiteColor, toPercentWidth(buttonX),
                toPercentHeight(itemY + 0.83f * height));
        button.holdDelay = 0.15f;
        button.setIcon(RenderManager.uiAtlas, iconId);
        button.selectedIndex = 44;
        buttons.add(button);
        return button;
    }

    @Override
    public final void setShadow(ScrollController shadow) {
        super.setShadow(shadow);
        // Buttons are separate children of the screen, so they need the same scroll controller to
        // stay aligned with their panel.
        for (TextButton btn : (Iterable<TextButton>) buttons) {
            btn.setShadow(shadow);
        }
    }

    @Override
    public final void setTransition(Tween blend) {
        super.setTransition(blend);
        for (TextButton btn : (Iterable<TextButton>) buttons) {
            btn.setTransition(blend);
        }
    }

    public final void layoutText() {
        // Clearing first lets this method be called again, for example after statusLabel changes,
        // without stacking duplicate text.
        descriptionLabel.clear();
        float textTargetX = 0.22f * width;
        float textTargetY = -0.18f * height;
        float lineHeight = descriptionLabel.getFont().getData().lineHeight;
        // Wraps the description to 76% of the panel width, left-aligned, starting at the same
        // offset as the title.
        font.setText(descriptionLabel.getFont(), description, textColor, 0.76f * width, 8, true);
        descriptionLabel.addText(font, textTargetX, textTargetY - lineHeight / 2f);
        if (statusLabel != null) {
            // status line goes below the description block
            float statusY = textTargetY - (font.height + lineHeight);
            font.setText(descriptionLabel.getFont(), statusLabel, GameSettings.whiteColor, 0, 8, false);
            descriptionLabel.addText(font, textTargetX, statusY);
        }
    }

    @Override
    public final void draw(int baseY) {
        // Uploads the atlas before the background quads use it. It is repeated after the sprite
        // batch because the fonts are drawn in between.
        skin.upload();
        updateTransition();
        if (visible) {
            float drawX = leftX + animOffsetX;
            // Screen y grows upward here, so the panel's downward offset and its animation offset
            // are subtracted from baseY.
            float drawY = baseY - itemY - animOffsetY;
            if (shadow != null) {
                // Adds the scroll position, truncated to whole pixels, so all panels move together
                // as the view scrolls.
                drawY += (int) shadow.position;
            }
            FrameTimer.enableNormalBlend();
            background.draw(drawX, drawY);
            FrameTimer.disableBlend();
            com.badlogic.gdx.graphics.g2d.SpriteBatch activeBatch = RenderManager.gameBatch;
            activeBatch.begin();
            activeBatch.setProjectionMatrix(RenderManager.viewMatrix);
            titleLabel.setPosition(drawX, drawY);
            titleLabel.draw(activeBatch);
            descriptionLabel.setPosition(drawX, drawY);
            descriptionLabel.draw(activeBatch);
            activeBatch.end();
            skin.upload();
            FrameTimer.enableNormalBlend();
            // The outline is drawn last so it frames the panel above both text caches.
            outline.draw(drawX, drawY);
            FrameTimer.disableBlend();
        }
    }

    // icon-only button placed left of the buy buttons, shifted by its slot number
    public final TextButton createSideButton(int iconRegion, int slot) {
        float buttonWidth = RenderManager.uiAtlas.getGroupWidth(44);
        float slotWidth = RenderManager.uiAtlas.getGroupWidth(79) * 1.2f;
        // Equivalent to textX − buttonWidth − slotWidth × slot. With a 100 px button, a 60 px slot
        // and slot 1, the x is 749.6 − 100 − 60 = 589.6; each higher slot moves 60 px further
        // left.
        float buttonX = textX - buttonWidth / 2f - (buttonWidth / 2f + slotWidth * slot);
        TextButton button = new TextButton(RenderManager.uiAtlas, iconRegion, toPercentWidth(buttonX),
                toPercentHeight(itemY + 0.83f * height));
        button.holdDelay = 0.15f;
        buttons.add(button);
        return button;
    }
}
