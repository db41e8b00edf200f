/*
 * Returns 1 - (1 - t)^(2·power); t = 0.5 with power 1 gives 0.75, and t = 1 gives 1.
 */
package fi.selverel.AlienExplorer;

/**
 * Power ease-out curve. {@code power=1} is quadratic.
 */
public final class PowOutEase implements FloatCurve {
    private float power;

    public PowOutEase(float power) {
        this.power = power;
    }

    @Override
    public final float apply(float t) {
        return power == 1.0f ? 1.0f - (1.0f - t) * (1.0f - t) : 1.0f - (float) Math.pow(1.0f - t, 2.0f * power);
    }
}
