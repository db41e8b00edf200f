/*
 * A page with one region whose size is fixed when it is built and whose pixels come from
 * FrameBuffers.loadFrameBuffer for its text; the format and index arguments are ignored.
 */
package fi.selverel.AlienExplorer;

public final class TextPage extends Page {
    private String text;

    public TextPage(int pageIndex, String text, int width, int height) {
        super(pageIndex, 1);
        this.text = text;
        this.width = width;
        this.height = height;
    }

    @Override
    public final com.badlogic.gdx.graphics.Pixmap createRegion(com.badlogic.gdx.graphics.Pixmap.Format source, int index) {
        return FrameBuffers.loadFrameBuffer(this.text);
    }
}
