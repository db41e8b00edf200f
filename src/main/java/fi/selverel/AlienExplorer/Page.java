/*
 * Base for a group of same-sized atlas regions: capacity slots, each with a packed position in xs
 * and ys, a UV rectangle in regions and a sprite entry. The atlas packing in LevelSelectScreen
 * reads getWidth and getHeight, writes xs, ys and regions, and files the page under pageIndex;
 * subclasses set the size and supply pixels through createRegion.
 */
package fi.selverel.AlienExplorer;

public abstract class Page {
    protected int width;
    protected int height;
    protected boolean full;
    public int pageIndex;
    public int capacity;
    public int[] xs;
    public int[] ys;
    public UvRect[] regions;
    public com.badlogic.gdx.graphics.g2d.TextureRegion[] sprites;
    public int cursor;

    public Page(int pageIndex, int capacity) {
        this.width = 0;
        this.height = 0;
        this.full = false;
        this.pageIndex = pageIndex;
        this.capacity = capacity;
        this.xs = new int[capacity];
        this.ys = new int[capacity];
        this.regions = new UvRect[capacity];
        this.sprites = new com.badlogic.gdx.graphics.g2d.TextureRegion[capacity];
        this.cursor = 0;
    }

    public abstract com.badlogic.gdx.graphics.Pixmap createRegion(com.badlogic.gdx.graphics.Pixmap.Format source, int index);

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final void setFull() {
        this.full = true;
    }

    public final boolean isFull() {
        return this.full;
    }
}
