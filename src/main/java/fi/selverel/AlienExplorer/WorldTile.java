/*
 * Loads a tile's frames from a per-world texture path chosen by the current atlas index, using the
 * base path for atlas 1 and for any unlisted value. Pages holding more than one frame load files
 * numbered from 1, so frame 0 of a 3-frame page loads path1.png, while single-frame pages load the
 * bare path with .png added.
 */
package fi.selverel.AlienExplorer;

public final class WorldTile extends Page {

    private String basePath;
    private String icecavePath;
    private String volcanoPath;
    private String factoryPath;

    public WorldTile(int index, String texturePath, String icecavePath, String volcanoPath, String factoryPath,
            int capacity, int width, int height) {
        super(index, capacity);

        this.width = width;
        this.height = height;

        basePath = texturePath;
        this.icecavePath = icecavePath;
        this.volcanoPath = volcanoPath;
        this.factoryPath = factoryPath;

        setFull();
    }

    @Override
    public final com.badlogic.gdx.graphics.Pixmap createRegion(com.badlogic.gdx.graphics.Pixmap.Format format, int frameIndex) {

        String path = basePath;
        int world = RenderManager.currentAtlas;

        if (world == 2) {
            
            path = icecavePath;
        } else if (world == 3) {
            
            path = volcanoPath;
        } else if (world == 4) {
            
            path = factoryPath;
        }

        return (capacity > 1) ? FrameBuffers.loadFrameBuffer(path + (frameIndex + 1) + ".png") :
                FrameBuffers.loadFrameBuffer(path + ".png");

    }
}
