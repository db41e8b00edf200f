/*
 * Helpers that create, load, rescale and free libGDX `Pixmap`s while keeping a static count of
 * live pixmaps. Each allocation here adds one to `count`, and disposing a non-null pixmap through
 * `dispose` subtracts one. Rescaling draws the whole source into a new pixmap of the requested
 * size with bilinear filtering, then frees the source.
 */
package fi.selverel.AlienExplorer;

public final class FrameBuffers {
    /**
     * Tracks only pixmaps made and freed through these methods; a pixmap disposed directly is not
     * subtracted.
     */
    public static int count = 0;

    public static com.badlogic.gdx.graphics.Pixmap newFrameBuffer(int width, int height, com.badlogic.gdx.graphics.Pixmap.Format format) {
        com.badlogic.gdx.graphics.Pixmap buffer = new com.badlogic.gdx.graphics.Pixmap(width, height, format);
        count++;
        return buffer;
    }

    /**
     * Always returns null, so callers can write `buf = dispose(buf)`; a null argument leaves
     * `count` unchanged.
     */
    public static com.badlogic.gdx.graphics.Pixmap dispose(com.badlogic.gdx.graphics.Pixmap buffer) {
        if (buffer != null) {
            buffer.dispose();
            count--;
            return null;
        }

        return null;
    }

    /**
     * Frees the passed buffer, so the caller must use only the returned one afterwards; the net
     * change to `count` is zero.
     */
    public static com.badlogic.gdx.graphics.Pixmap resize(com.badlogic.gdx.graphics.Pixmap buffer, int width, int height, com.badlogic.gdx.graphics.Pixmap.Format format) {
        com.badlogic.gdx.graphics.Pixmap resized = new com.badlogic.gdx.graphics.Pixmap(width, height, format);
        count++;
        resized.setFilter(com.badlogic.gdx.graphics.Pixmap.Filter.BiLinear);
        resized.drawPixmap(buffer, 0, 0, buffer.getWidth(), buffer.getHeight(), 0, 0, width, height);
        dispose(buffer);
        return resized;
    }

    public static com.badlogic.gdx.graphics.Pixmap loadFrameBuffer(String path) {
        com.badlogic.gdx.graphics.Pixmap buffer = new com.badlogic.gdx.graphics.Pixmap(Util.getFileHandle(path));
        count++;
        return buffer;
    }

    public static com.badlogic.gdx.graphics.Pixmap loadResized(String path, int width, int height, com.badlogic.gdx.graphics.Pixmap.Format format) {
        com.badlogic.gdx.graphics.Pixmap source = new com.badlogic.gdx.graphics.Pixmap(Util.getFileHandle(path));
        com.badlogic.gdx.graphics.Pixmap resized = new com.badlogic.gdx.graphics.Pixmap(width, height, format);
        // Two pixmaps are allocated here and the source is disposed below, a net change of one.
        count += 2;
        resized.setFilter(com.badlogic.gdx.graphics.Pixmap.Filter.BiLinear);
        resized.drawPixmap(source, 0, 0, source.getWidth(), source.getHeight(), 0, 0, width, height);
        dispose(source);
        return resized;
    }

    public static com.badlogic.gdx.graphics.Pixmap newClearedFrameBuffer(int width, int height, com.badlogic.gdx.graphics.Pixmap.Format format) {
        com.badlogic.gdx.graphics.Pixmap buffer = new com.badlogic.gdx.graphics.Pixmap(width, height, format);
        // Fills the new buffer with fully transparent black instead of leaving its contents as
        // allocated.
        buffer.setColor(0.0F, 0.0F, 0.0F, 0.0F);
        buffer.fill();
        count++;
        return buffer;
    }
}
