package fi.selverel.AlienExplorer;

/**
 * Ease-in back curve with overshoot factor 1.3.
 */
public final class BackInEase implements FloatCurve {
    private float s;

    public BackInEase() {
        s = 1.3f;
    }

    @Override
    public final float apply(float t) {
        // At t=0 this is 0 and at t=1 it is 1; with s=1.3 it dips below zero first, e.g. t=0.5
        // gives 0.25*(1.15-1.3)=-0.0375.
        return t * t * ((s + 1.0f) * t - s);
    }
}
