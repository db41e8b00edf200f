/*
 * Loads animation frames as image files. When a path list is set, each frame comes from its own
 * path; otherwise frames come from the base path numbered from 1, so frame 0 loads base1.png, or
 * from the bare base path when the page holds a single frame.
 */
package fi.selverel.AlienExplorer;

// Animation frames are individual files in a list, or alternatively numbered files sharing one base path
public class MultiFrameTile extends Page {

    protected String pathBase;
    protected String[] framePaths;

    public MultiFrameTile(int width, int height) {
        // This constructor uses fixed page index 9101 with 3 frames, and its frames are read from
        // framePaths.
        super(9101, 3);
        this.width = width;
        this.height = height;
        framePaths = new String[3];
        setFull();
    }

    public MultiFrameTile(int index, String texturePath, int capacity, int width, int height) {
        super(index, capacity);
        pathBase = texturePath;
        this.width = width;
        this.height = height;
        framePaths = null;
    }

    @Override
    public com.badlogic.gdx.graphics.Pixmap createRegion(com.badlogic.gdx.graphics.Pixmap.Format format, int frameIndex) {

        return (framePaths != null) ? FrameBuffers.loadFrameBuffer(framePaths[frameIndex] + ".png") :
                (capacity > 1) ? FrameBuffers.loadFrameBuffer(pathBase + (frameIndex + 1) + ".png") :
                        FrameBuffers.loadFrameBuffer(pathBase + ".png");

    }
}
