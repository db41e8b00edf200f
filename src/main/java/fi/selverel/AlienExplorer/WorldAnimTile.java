/*
 * Loads per-world animation frames. For the current atlas it picks a texture path and frame count,
 * falling back to default world 1 when that world has no path. A frame is loaded only while
 * lastWorld differs from the resolved world. Once the last frame index is requested, lastWorld
 * records the world, and later calls for that world return null until the resolved world changes.
 */
package fi.selverel.AlienExplorer;

// Animation frames are per world separate file textures
public final class WorldAnimTile extends Page {

    private String basePath;
    private String icecavePath;
    private String volcanoPath;
    private String factoryPath;

    private int lastWorld;
    private int defaultWorld;
    
    private int frameCount;
    private int icecaveFrames;
    private int volcanoFrames;
    private int factoryFrames;

    public WorldAnimTile(int index, String texturePath, String factoryPath, int totalFrames, int icecaveFrames,
            int volcanoFrames, int capacity, int width, int height) {
        super(index, capacity);

        this.width = width;
        this.height = height;

        basePath = texturePath;
        // The ice cave and volcano paths are always null, so those worlds resolve to the default
        // world's textures and frame count.
        icecavePath = null;
        volcanoPath = null;
        this.factoryPath = factoryPath;
        defaultWorld = 1;

        frameCount = totalFrames;
        this.icecaveFrames = icecaveFrames;
        this.volcanoFrames = volcanoFrames;
        // The factory world has a single frame, which is loaded without a number.
        factoryFrames = 1;

        // -1 matches no world, so the first request always loads.
        lastWorld = -1;

        setFull();
    }

    @Override
    public final com.badlogic.gdx.graphics.Pixmap createRegion(com.badlogic.gdx.graphics.Pixmap.Format format, int frameIndex) {
        
        String path = basePath;
        int totalFrames = frameCount;
        int world = RenderManager.currentAtlas;
        
        if (world == 2) {
            
            path = icecavePath;
        } else if (world == 3) {
            
            path = volcanoPath;
        } else if (world == 4) {
            
            path = factoryPath;
        }

        // Worlds without their own textures fall back to the default world
        world = (path == null) ? defaultWorld : world;

        if (world == 1) {
            
            path = basePath;
        } else if (world == 2) {
            
            path = icecavePath;
        } else if (world == 3) {
            
            path = volcanoPath;
        } else if (world == 4) {
            
            path = factoryPath;
        }

        if (world == 2) {
            
            totalFrames = icecaveFrames;
        } else if (world == 3) {
            
            totalFrames = volcanoFrames;
        } else if (world == 4) {
            
            totalFrames = factoryFrames;
        }
        
        if (lastWorld != world) {
            // For example, with 4 frames, requesting index 3 loads path4.png and records the
            // world, so later requests for that world return null.
            if (frameIndex >= totalFrames - 1) {
                
                lastWorld = world;
            }

            // An index at or past the frame count of a multi-frame world returns null; otherwise
            // frame 0 loads path1.png.
            if (totalFrames > 1 && frameIndex < totalFrames) {
                
                return FrameBuffers.loadFrameBuffer(path + (frameIndex + 1) + ".png");
            } else if (totalFrames <= 1) {
                
                return FrameBuffers.loadFrameBuffer(path + ".png");
            }
        }

        return null;

    }
}
