/*
 * Owns the four worlds, numbered 1 to 4, and reads and writes their progress. getLevel takes a
 * 1-based world and a 0-based level index and returns null for a world outside 1 to 4. saveLevel
 * writes into the world's ByteGrid and stores the whole grid as a string under the world's
 * preference key, so every save rewrites that key.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.utils.Array;

public final class WorldSet {
    int worldCount;
    Array cache;
    World[] worlds;

    public WorldSet() {
        int i = 4;
        this.worldCount = 4;
        this.worlds = new World[i];
        this.worlds[0] = new World(this, 1);
        this.worlds[1] = new World(this, 2);
        this.worlds[2] = new World(this, 3);
        this.worlds[3] = new World(this, 4);
        this.cache = new Array();
    }

    public final Level getLevel(int world, int index) {
        if (world > 0 && world <= this.worldCount) {
            return (Level) this.worlds[world - 1].levels.get(index);
        }
        return null;
    }

    public final void loadAllWorlds() {
        this.worlds[0].loadWorld();
        this.worlds[1].loadWorld();
        this.worlds[2].loadWorld();
        this.worlds[3].loadWorld();
    }

    public final void saveLevel(Level level) {
        ByteGrid grid;
        World levelWorld = this.worlds[level.world - 1];
        if (levelWorld.data == null) {
            levelWorld.data = new ByteGrid(levelWorld.levels.size, 9);
        }
        // A level without a row rewrites the whole grid: it is resized to the level count if
        // needed, each level gets row i with -1 stored as 255, and every level's index becomes its
        // row.
        if (level == null || level.index < 0) {
            grid = levelWorld.data;
            int count = levelWorld.levels.size;
            if (count != grid.rows) {
                grid.data = new byte[grid.columns * count];
                grid.rows = count;
            }
            for (int i = 0; i < levelWorld.levels.size; ++i) {
                Level stored = (Level) levelWorld.levels.get(i);
                int storedResult = stored.result;
                if (storedResult == -1) {
                    storedResult = 255;
                }
                grid.setValue(i, 0, 2, stored.levelNumber);
                grid.setValue(i, 2, 1, storedResult);
                grid.setValue(i, 3, 4, (int) stored.time);
                grid.setValue(i, 7, 2, stored.treasuresFound);
                stored.index = i;
            }
        } else {
            // A level that already has a row updates only that row.
            int row = level.index;
            grid = levelWorld.data;
            grid.setValue(row, 0, 2, level.levelNumber);
            grid.setValue(row, 2, 1, level.result);
            grid.setValue(row, 3, 4, (int) level.time);
            grid.setValue(row, 7, 2, level.treasuresFound);
        }
        Prefs.putString(levelWorld.worldName, levelWorld.data.toString());
    }
}
