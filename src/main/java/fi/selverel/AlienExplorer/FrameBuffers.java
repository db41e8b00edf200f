package fi.selverel.AlienExplorer;

/**
 * Buffer creation helpers that keep count equal to the number of live buffers made here, so every
 * buffer must be released through dispose.
 */
public final class FrameBuffers {
    public static int count = 0;

    public static com.badlogic.gdx.graphics.o newFrameBuffer(int width, int height, com.badlogic.gdx.graphics.r format) {
        com.badlogic.gdx.graphics.o buffer = new com.badlogic.gdx.graphics.o(width, height, format);
        count++;
        return buffer;
    }

    /**
     * Always returns null so callers can write buffer = dispose(buffer); null input leaves count
     * unchanged.
     */
    public static com.badlogic.gdx.graphics.o dispose(com.badlogic.gdx.graphics.o buffer) {
        if (buffer != null) {
            buffer.b();
            count--;
            return null;
        }

        return null;
    }

    /**
     * Draws the old buffer scaled into a new one of the given size, then disposes the old one, so
     * the argument must not be used afterwards.
     */
    public static com.badlogic.gdx.graphics.o resize(com.badlogic.gdx.graphics.o buffer, int width, int height, com.badlogic.gdx.graphics.r format) {
        com.badlogic.gdx.graphics.o resized = new com.badlogic.gdx.graphics.o(width, height, format);
        count++;
        com.badlogic.gdx.graphics.o.b(com.badlogic.gdx.graphics.q.b);
        resized.a(buffer, 0, 0, buffer.a.b, buffer.a.c, 0, 0, width, height);
        dispose(buffer);
        return resized;
    }

    public static com.badlogic.gdx.graphics.o loadFrameBuffer(String path) {
        com.badlogic.gdx.graphics.o buffer = new com.badlogic.gdx.graphics.o(Util.getFileHandle(path));
        count++;
        return buffer;
    }

    /**
     * Two buffers are created and one disposed, so count rises by one net.
     */
    public static com.badlogic.gdx.graphics.o loadResized(String path, int width, int height, com.badlogic.gdx.graphics.r format) {
        com.badlogic.gdx.graphics.o source = new com.badlogic.gdx.graphics.o(Util.getFileHandle(path));
        com.badlogic.gdx.graphics.o resized = new com.badlogic.gdx.graphics.o(width, height, format);
        count += 2;
        com.badlogic.gdx.graphics.o.b(com.badlogic.gdx.graphics.q.b);
        resized.a(source, 0, 0, source.a.b, source.a.c, 0, 0, width, height);
        dispose(source);
        return resized;
    }

    public static com.badlogic.gdx.graphics.o newClearedFrameBuffer(int width, int height, com.badlogic.gdx.graphics.r format) {
        com.badlogic.gdx.graphics.o buffer = new com.badlogic.gdx.graphics.o(width, height, format);
        buffer.a(0.0F, 0.0F, 0.0F, 0.0F);
        buffer.a();
        count++;
        return buffer;
    }
}
