/*
 * Holds one level's fixed data and its saved progress: result, best time, found treasures and its
 * row in the world's save grid. Static helpers treat an int as five 3-bit rating slots and format
 * millisecond times as minutes, seconds and milliseconds.
 */
package fi.selverel.AlienExplorer;

public final class Level {
    private static String padNumber(long v, int width) {
        String s = String.valueOf(v);
        while (s.length() < width) {
            s = "0" + s;
        }
        return s;
    }

    public String name;
    public int levelNumber;
    public int world;
    public int stage;
    public int treasureCount;
    public int[] items;
    public int result;
    public long time;
    public int treasuresFound;
    public int row;
    /**
     * -1 until the level has a row in its world's save grid.
     */
    public int index;

    public Level() {
        this.index = -1;
    }

    public Level(String name, int levelNumber, int world, int stage, int treasureCount, int[] items) {
        this.index = -1;
        this.name = name;
        this.levelNumber = levelNumber;
        this.world = world;
        this.stage = stage;
        this.treasureCount = treasureCount;
        this.items = items;
    }

    public static boolean isRatingAtLeast(int packed, int slot, int rating) {
        return getRating(packed, slot) >= rating;
    }

    public static int countRatingsAtLeast(int packed, int rating) {
        int count = 0;
        for (int i = 0; i < 5; i++) {
            if (isRatingAtLeast(packed, i, rating)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Slot n is bits 3n to 3n+2; for packed 24 and slot 1, (24 >> 3) & 7 gives 3.
     */
    public static int getRating(int packed, int slot) {
        return (packed >> (slot * 3)) & 7;
    }

    /**
     * Only slots 0 to 4 change, ratings above 4 become 4, and a rating never lowers the stored
     * one, so setRating(0, 1, 3) gives 24.
     */
    public static int setRating(int packed, int slot, int rating) {
        if (slot <= 4) {
            if (rating > 4) {
                rating = 4;
            }
            int existing = getRating(packed, slot);
            if (rating > existing) {
                packed = (packed & ~(7 << (slot * 3))) | (rating << (slot * 3));
            }
        }
        return packed;
    }

    /**
     * 83456 ms gives 1 minute, remainder 23456, 23 seconds and 456, so "1:23.456".
     */
    public static String formatTime(long timeMs) {
        long minutes = timeMs / 1000 / 60;
        long remainder = timeMs - ((minutes * 1000) * 60);
        long seconds = remainder / 1000;
        long fraction = remainder - (seconds * 1000);
        return minutes + ":" + padNumber(seconds, 2) + "." + padNumber(fraction, 3);
    }

    public final boolean isFinalLevel() {
        return this.world == 4 && this.stage >= 14;
    }

    @Override
    public final String toString() {
        return "Level(" + this.levelNumber + ") " + this.world + "-" + this.stage + ". Passed " + this.result + " Treasures " + this.treasuresFound + "/" + this.treasureCount + ".";
    }
}
