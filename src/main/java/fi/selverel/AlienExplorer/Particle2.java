/*
 * Mutable record for one pooled particle; copyFrom copies all six fields except owner, which lets
 * ParticleSystem2 fill a freed slot.
 */
package fi.selverel.AlienExplorer;

final class Particle2 {
	int type;
	float posX;
	float posY;
	int value;
	float age;
	int maxAge;
	final ParticleSystem2 owner;

	Particle2(ParticleSystem2 owner) {
		this.owner = owner;
	}

	public final void copyFrom(Particle2 other) {
		type = other.type;
		posX = other.posX;
		posY = other.posY;
		value = other.value;
		age = other.age;
		maxAge = other.maxAge;
	}
}
