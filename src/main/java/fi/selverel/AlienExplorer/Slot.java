package fi.selverel.AlienExplorer;

/**
 * Per-item record keyed by id; the string fields are keys looked up elsewhere, not display text.
 */
public final class Slot {
    int id;

    int count;

    String nameKey;
    String titleKey;
    String descriptionKey;
    String iconKey;

    /**
     * A new slot always starts locked with zero hits and misses.
     */
    boolean unlocked;
    int hits;
    int misses;

    public Slot(final int id, final int count,
                final String nameKey, final String titleKey,
                final String descriptionKey, final String iconKey) {
        this.id = id;
        this.count = count;
        this.nameKey = nameKey;
        this.titleKey = titleKey;
        this.descriptionKey = descriptionKey;
        this.iconKey = iconKey;
        this.unlocked = false;

        this.hits = 0;
        this.misses = 0;
    }

    /**
     * The copy takes only id, hits and unlocked; count, misses and the keys stay at their defaults
     * of 0 or null.
     */
    public Slot(final Slot original) {
        this.id = original.id;
        this.hits = original.hits;
        this.unlocked = original.unlocked;
    }
}
