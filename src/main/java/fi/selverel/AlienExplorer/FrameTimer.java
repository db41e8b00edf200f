/*
 * Static frame-timing and GL helpers shared by the game. update takes each frame's delta and keeps
 * the last two deltas. Their mean drives one-update flags that mark every half, one and two
 * seconds of accumulated time, and pause makes the next delta be skipped. updateSmoothing keeps a
 * separate five-value moving mean. A two-second deadline can be started and polled, and small
 * wrappers set GL blend modes or read the maximum texture size.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.IntBuffer;

public final class FrameTimer {
    public static int frameCount = 0;
    /**
     * Absolute time in System.currentTimeMillis units, set only by startDeadline.
     */
    public static long deadlineMillis;

    public static boolean tick;
    public static boolean everySecond;
    public static boolean everyTwoSeconds;

    private static com.badlogic.gdx.math.WindowedMean smoother;
    private static float smoothedDelta;

    private static float accumulator;
    private static float halfSecondCount;
    private static int secondCount;

    public static int counter = 0;

    /**
     * The two most recent deltas. sampleIndex names the one the next delta overwrites, so they are
     * written alternately.
     */
    private static float firstSample = 0;
    private static float secondSample = 0;
    private static int sampleIndex = 0;
    /**
     * Set by pause. The next update leaves both samples untouched and clears the flag.
     */
    private static boolean skipNext = false;

    private static final int GL_MAX_TEXTURE_SIZE = 3379;
    private static final int GL_BLEND = 3042;
    private static final int GL_ONE = 1;
    private static final int GL_SRC_ALPHA = 770;
    private static final int GL_ONE_MINUS_SRC_ALPHA = 771;

    /**
     * Must run before updateSmoothing or reset, which use smoother without a null check.
     */
    public static void init() {
        smoother = new com.badlogic.gdx.math.WindowedMean(5);
    }

    public static void update(final float delta) {
        // After pause, one delta is not sampled, but the accumulator still grows by the mean of
        // the two older samples.
        if (!skipNext) {
            if (sampleIndex == 0) {
                firstSample = delta;
                sampleIndex = 1;
            } else {
                secondSample = delta;
                sampleIndex = 0;
            }
        } else {
            skipNext = false;
        }

        // Check if half second has been reached since last reset
        accumulator += FrameTimer.averageDelta();
        // With both samples at 0.25 s, the accumulator reaches 0.5 on every second update. So tick
        // is set every second call, everySecond every fourth and everyTwoSeconds every eighth. Any
        // excess over 0.5 is dropped by the reset, so ticks fall later rather than catching up.
        if (accumulator >= 0.5f) {
            // Tick!
            tick = true;
            everySecond = false;
            everyTwoSeconds = false;

            // Reset after half second
            accumulator = 0;

            // Add one every half second
            halfSecondCount++;

            // Check if second has been reached
            if (halfSecondCount >= 2) {
                // reset the counter
                halfSecondCount = 0.0f;
                everySecond = true;

                ++secondCount;

                // check if two seconds have been reached
                if (secondCount >= 2) {
                    secondCount = 0;
                    everyTwoSeconds = true;
                }
            }
        } else {
            // All three flags are cleared on any update that doesn't reach 0.5, so each flag stays
            // true for exactly one update.
            everySecond = false;
            everyTwoSeconds = false;
            tick = false;
        }
    }

    public static void sleep(final long millis) {
        try {
            // An interrupt ends the sleep early. The exception is caught, and nothing reaches the
            // caller.
            Thread.sleep(millis);
        } catch (final InterruptedException e) {

        }
    }

    public final static void startDeadline() {
        // The deadline is 2000 ms from now. isDeadlineActive stays true through that millisecond,
        // because it compares with >=.
        deadlineMillis = System.currentTimeMillis() + 2000;
    }

    public static void updateSmoothing(final float delta) {
        // Each call adds one delta to the five-value window and caches the window's mean for
        // getSmoothedDelta.
        smoother.addValue(delta);
        smoothedDelta = smoother.getMean();
    }

    public final static boolean isDeadlineActive() {
        return FrameTimer.deadlineMillis >= System.currentTimeMillis();
    }

    /**
     * Until update has run twice, one sample is still 0, so the first mean is half the first
     * delta: a delta of 0.016 gives 0.008.
     */
    public static float averageDelta() {
        return (firstSample + secondSample) / 2.0f;
    }

    public static void pause() {
        skipNext = true;
    }

    public static void reset() {
        // Clears only the window. smoothedDelta keeps its last value until the next
        // updateSmoothing.
        smoother.clear();
    }

    public static float getSmoothedDelta() {
        return smoothedDelta;
    }

    public final static int maxTextureSize() {
        // This query writes a single int. The 16-int buffer just leaves room, and get() reads the
        // first entry.
        final IntBuffer maxSize = BufferUtils.newIntBuffer(16);
        Gdx.gl.glGetIntegerv(GL_MAX_TEXTURE_SIZE, maxSize);
        return maxSize.get();
    }

    /**
     * Additive: result = src * srcAlpha + dst, so overlapping draws brighten.
     */
    public final static void enableAdditiveBlend() {
        Gdx.gl.glEnable(GL_BLEND);
        Gdx.gl.glBlendFunc(GL_SRC_ALPHA, GL_ONE);
    }

    /**
     * For colours already multiplied by alpha: result = src + dst * (1 - srcAlpha).
     */
    public final static void enablePremultipliedBlend() {
        Gdx.gl.glEnable(GL_BLEND);
        Gdx.gl.glBlendFunc(GL_ONE, GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Standard alpha blending: result = src * srcAlpha + dst * (1 - srcAlpha).
     */
    public final static void enableNormalBlend() {
        Gdx.gl.glEnable(GL_BLEND);
        Gdx.gl.glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
    }

    public final static void disableBlend() {
        Gdx.gl.glDisable(GL_BLEND);
    }

    /**
     * Requests the garbage collector to run.
     */
    public static void requestGc() {
        System.gc();
    }
}
