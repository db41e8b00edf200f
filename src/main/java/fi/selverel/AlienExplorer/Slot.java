package fi.selverel.AlienExplorer;

/**
 * An achievement keyed by id, with the texts shown for it.
 */
public final class Slot {
    int id;

    int count;

    String name;
    String line1;
    String line2;
    String progressFormat;

    /**
     * A new slot always starts locked with zero hits and reported hits.
     */
    boolean unlocked;
    int hits;
    int reportedHits;

    public Slot(final int id, final int count,
                final String name, final String line1,
                final String line2, final String progressFormat) {
        this.id = id;
        this.count = count;
        this.name = name;
        this.line1 = line1;
        this.line2 = line2;
        this.progressFormat = progressFormat;
        this.unlocked = false;

        this.hits = 0;
        this.reportedHits = 0;
    }

    /**
     * The copy takes only id, hits and unlocked; count, reportedHits and the texts stay at their defaults
     * of 0 or null.
     */
    public Slot(final Slot original) {
        this.id = original.id;
        this.hits = original.hits;
        this.unlocked = original.unlocked;
    }
}
