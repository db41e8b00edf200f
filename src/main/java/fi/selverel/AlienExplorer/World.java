/*
 * Loads one world's saved progress into its Level objects. loadWorld reads the preference string
 * as a 9-column ByteGrid and, for each row, finds the level with the same level number by linear
 * search; rows with no match are skipped, and levels with no row keep their current index. The
 * grid stays in data so WorldSet.saveLevel can rewrite rows in place.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

/**
 * One world: its levels and their saved results, stored in preferences under
 * {@code "world" + number}.
 */
final class World {
    final WorldSet owner;
    int worldNumber;
    String worldName;
    Array levels;
    ByteGrid data;

    public World(WorldSet worldSet, int number) {
        this.owner = worldSet;
        this.data = null;
        this.worldNumber = number;
        this.worldName = "world" + number;
        this.levels = new Array();
    }

    public final void loadWorld() {
        String saved = Prefs.getString(this.worldName);
        this.data = new ByteGrid(saved, 9);
        // Each row: level number (2 bytes), result (1), time (4), treasures (2).
        for (int i = 0; i < this.data.rows; ++i) {
            int levelNumber = this.data.getInt(i, 0, 2);
            int storedResult = this.data.getInt(i, 2, 1);
            int time = this.data.getInt(i, 3, 4);
            int treasures = this.data.getInt(i, 7, 2);
            Iterator iterator = this.levels.iterator();
            Level level;
            do {
                if (!iterator.hasNext()) {
                    level = null;
                    break;
                }
                level = (Level) iterator.next();
            } while (level.levelNumber != levelNumber);
            // 255 marks a skipped level and becomes -1.
            int result = storedResult == 255 ? -1 : storedResult;
            if (level != null) {
                level.result = result;
                level.time = time;
                level.treasuresFound = treasures;
                level.index = i;
            }
        }
    }
}
