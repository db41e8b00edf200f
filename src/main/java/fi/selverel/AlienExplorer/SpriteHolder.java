/*
 * Keeps a final reference to the ParticleSystem2 given at construction.
 */
package fi.selverel.AlienExplorer;

final class SpriteHolder {
    final ParticleSystem2 source;
    SpriteHolder(final ParticleSystem2 source) {
        this.source = source;
    }
}
