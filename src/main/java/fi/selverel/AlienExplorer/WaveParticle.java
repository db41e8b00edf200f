/*
 * Per-slot state read by WaveEffect.update. phase picks the timer direction, life counts down
 * toward 0 against maxLife, and position holds world coordinates.
 */
package fi.selverel.AlienExplorer;

public final class WaveParticle {
    final WaveEffect owner;

    int phase;

    float life;
    float maxLife;

    float scale;

    com.badlogic.gdx.math.Vector3 position;

    public WaveParticle(final WaveEffect owner) {
        this.owner = owner;

        position = new com.badlogic.gdx.math.Vector3();

        life = 0;
        maxLife = 1;
        scale = 1;
    }
}
