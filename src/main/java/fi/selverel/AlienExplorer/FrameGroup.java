package fi.selverel.AlienExplorer;

import com.badlogic.gdx.utils.Array;

/**
 * A named set of frames loaded from one UI list entry; the frames are kept sorted by width.
 */
final class FrameGroup
{
    Array frames;
    String name;
    
    public FrameGroup(final String s) {
        this.frames = new Array(true, 4);
        final Frame frame = new Frame(this, s);
        this.frames.add(frame);
        // Drops the first four characters of the label to form the name.
        this.name = frame.label.substring(4);
    }
}
