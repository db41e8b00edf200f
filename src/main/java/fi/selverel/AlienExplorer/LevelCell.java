/*
 * Rectangle for one level on the level select screen, holding that level and whether it may be
 * selected.
 */
package fi.selverel.AlienExplorer;

final class LevelCell extends Bounds {
    final LevelSelectScreen owner;
    Level level;
    boolean unlocked;

    public LevelCell(LevelSelectScreen levelSelectScreen, int x, int y, int width, int height, Level level, boolean unlocked) {
        super(x, y, width, height);
        this.owner = levelSelectScreen;
        this.level = level;
        this.unlocked = unlocked;
    }
}
