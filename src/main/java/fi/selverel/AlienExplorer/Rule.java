package fi.selverel.AlienExplorer;

/**
 * Copy rule between grid areas, stored with one-based coordinates so zero means unset.
 */
public final class Rule implements Combinable {

    /** Rule ID, stored negated. */
    short ruleId;

    /** Source top-left x, one-based. */
    short srcX;

    /** Source top-left y, one-based. */
    short srcY;

    /** Source bottom-right x, one-based. */
    short srcW;

    /** Source bottom-right y, one-based. */
    short srcH;

    /** Destination x of the start of the copy. */
    short dstX;

    /** Destination y of the start of the copy. */
    short dstY;

    /** Destination bottom-right x. */
    short dstW;

    /** Destination bottom-right y. */
    short dstH;

    /** Initial destination x. */
    short dstOriginX;

    /** Rule value. */
    short value;

    /** Base value from which it gets increased. */
    int base;

    /** Limit value towards which increasing. */
    int limit;

    short cachedStep;

    byte mode;

    /** Whether a bottom-right source corner was given. */
    boolean hasSecondSrc;

    /** Whether enabled. */
    boolean enabled;

    /** Destination x offset, when the destination coordinate is active. */
    int offset;

    /** Rule kind. */
    byte kind;

    /** Execution times. */
    short execTimes;

    /** Name or info text. */
    String name;

    boolean applied;

    /** Whether the rule was given the abort option. */
    boolean flagP;

    public Rule() {
    }

    /**
     * Constructor of a new rule.
     *
     * @param id
     *            ID of the rule.
     * @param src
     *            Coordinate of the copy source, top-left.
     * @param src2
     *            Coordinate of the copy source, bottom-right.
     * @param dst
     *            Coordinate of the copy destination, top-left.
     * @param dst2
     *            Coordinate of the copy destination, bottom-right.
     * @param val
     *            Rule value.
     * @param base
     *            Base value from which to increment to limit.
     * @param limit
     *            Limit to which the value will amplify.
     * @param exe
     *            Execution times.
     * @param kind
     *            Rule kind.
     * @param isEnabled
     *            Whether enabled at start.
     * @param name
     *            Name/info string.
     */
    public Rule(final short id, final Coord src, final Coord src2,
                final Coord dst, final Coord dst2, final short val, final int base,
                final int limit, final short exe, final byte kind,
                final boolean isEnabled, final String name) {
        // The identifier is negated on storage, so a positive id is held as a negative value.
        ruleId = (short) (id * -1);
        value = val;
        this.base = base;
        this.limit = limit;
        enabled = isEnabled;
        this.kind = kind;
        execTimes = exe;
        this.name = name;
        hasSecondSrc = false;

        // The destination offset is taken from the x coordinate only when dst is active.
        if (dst.active) {
            offset = dst.coordX;
        } else {
            offset = 0;
        }

        // A negative source coordinate leaves the source fields at their defaults of zero.
        if (src.coordX >= 0 && src.coordY >= 0) {
            srcX = (short) (src.coordX + 1);
            srcY = (short) (src.coordY + 1);

            if (src2 != null) {
                srcW = (short) (src2.coordX + 1);
                srcH = (short) (src2.coordY + 1);
                hasSecondSrc = true;
            } else {
                srcW = srcX;
                srcH = srcY;
            }
        }

        // Negative destination coordinates are stored unshifted, so they stay negative and are not
        // one-based.
        if (dst.coordX >= 0 && dst.coordY >= 0) {
            dstX = (short) (dst.coordX + 1);
            dstY = (short) (dst.coordY + 1);
        } else {
            dstX = (short) dst.coordX;
            dstY = (short) dst.coordY;
        }

        // Without a second destination corner the area collapses to the single top-left cell.
        if (dst2 != null) {
            dstW = (short) (dst2.coordX + 1);
            dstH = (short) (dst2.coordY + 1);
        } else {
            dstW = dstX;
            dstH = dstY;
        }

        dstOriginX = dstX;
        mode = 1;

        // -1 marks no step cached yet.
        cachedStep = -1;
    }

    /**
     * Returns the clamped amplified value.
     *
     * @param step
     *            Current running step.
     * @param rule
     *            Rule.
     * @return Clamped amplified value.
     */
    public static int clampedValue(final int step, final Rule rule) {
        // A negative limit ignores step and yields -base raised to at least limit; a positive
        // limit yields base plus step capped at limit, for example base 2, step 5, limit 6 gives
        // 6; zero yields base.
        int result;

        if (rule.limit < 0) {
            result = -rule.base;

            if (result < rule.limit) {
                result = rule.limit;
            }
        } else if (rule.limit > 0) {
            result = rule.base + step;

            if (result > rule.limit) {
                result = rule.limit;
            }
        } else {
            result = rule.base;
        }
        return result;
    }

    @Override
    public void combineWith(final Combinable other) {
        // Combining overwrites other with this rule's fields; other must be a Rule.
        this.copyTo((Rule) other);
    }

    /**
     * Copies this to the destination.
     *
     * @param dst
     *            Destination rule.
     */
    public void copyTo(final Rule dst) {
        // The applied flag is not copied.
        dst.ruleId = this.ruleId;
        dst.srcX = this.srcX;
        dst.srcY = this.srcY;
        dst.srcW = this.srcW;
        dst.srcH = this.srcH;
        dst.dstX = this.dstX;
        dst.dstY = this.dstY;
        dst.dstW = this.dstW;
        dst.dstH = this.dstH;
        dst.value = this.value;
        dst.base = this.base;
        dst.limit = this.limit;
        dst.dstOriginX = this.dstOriginX;
        dst.cachedStep = this.cachedStep;
        dst.mode = this.mode;
        dst.hasSecondSrc = this.hasSecondSrc;
        dst.enabled = this.enabled;
        dst.offset = this.offset;
        dst.kind = this.kind;
        dst.execTimes = this.execTimes;
        dst.name = this.name;
        dst.flagP = this.flagP;
    }

    /**
     * Returns whether this rule is an internal marker.
     *
     * @return Whether an internal marker.
     */
    public boolean isMarker() {
        // Values from -31999 to -30000 mark internal markers.
        return this.value <= -30000 && this.value > -32000;
    }

    @Override
    public String toString() {
        String dump = "Rule " + this.ruleId + " src " + this.srcX + ","
                + this.srcY + "x" + this.srcW + "," + this.srcH;
        dump += " dst " + this.dstX + "," + this.dstY + "x" + this.dstW + ","
                + this.dstH;
        dump += " value " + this.value + " enabled " + this.enabled
                + " exetimes " + this.execTimes;

        return dump;
    }
}
