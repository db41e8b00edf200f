/*
 * Preallocates fixed pools of 300 particles, 200 sparks, 50 debris and 100 trails, and never grows
 * them. Of these, addParticle, removeParticle, update and the type-9 queries use particles alone,
 * whose live entries occupy indices 0 to count-1. update ages each live particle at a rate set by
 * its type and removes it once it reaches that type's limit; type 9 is neither aged nor removed
 * there, and getActiveValue and isActive search for it. init rebuilds both QuadBatch buffers and,
 * when hints are disabled, a ring mesh, all sized from baseSize.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.math.Matrix4;

import java.util.Random;

public final class ParticleSystem2 {
	private SpriteHolder[] trails;
	QuadBatch frontBuffer = null;
	QuadBatch backBuffer = null;
	int frame;
	private Random random;
	public int count;
	int index;
	private int lastCount;
	Particle2[] particles;
	float spread;
	float halfSize;
	private float glowSize;
	float ringWidth;
	float baseSize;
	private float hitRadius;
	private int variant;
	Particle2[] sparks;
	Particle2[] debris;
	private float centerRadius;
	float unit;
	SparkEmitter owner;
	public int offsetX = 0;
	public int offsetY = 0;
	RenderQueue mesh;

	public ParticleSystem2(Random random, SparkEmitter owner) {
		this.random = random;
		this.owner = owner;
		particles = new Particle2[300];
		sparks = new Particle2[200];
		debris = new Particle2[50];
		trails = new SpriteHolder[100];

		for (int i = 0; i < particles.length; i++) {
			particles[i] = new Particle2(this);
		}

		for (int i = 0; i < sparks.length; i++) {
			sparks[i] = new Particle2(this);
		}

		for (int i = 0; i < debris.length; i++) {
			debris[i] = new Particle2(this);
		}

		for (int i = 0; i < trails.length; i++) {
			trails[i] = new SpriteHolder(this);
		}

		count = 0;
		lastCount = 0;
	}

	/**
	 * Scans from the newest entry down and returns the first type-9 value; 0 means none found, and
	 * cannot be told apart from a type-9 particle holding 0 (addParticle starts value at 1).
	 */
	public final int getActiveValue() {
		for (int i = count - 1; i >= 0; i--) {
			Particle2 particle = particles[i];
			if (particle.type == 9) {
				return particle.value;
			}
		}
		return 0;
	}

	public final boolean isActive() {
		for (int i = count - 1; i >= 0; i--) {
			if (particles[i].type == 9) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds are dropped silently once 300 particles are live. Because maxAge starts at 0, a type 8
	 * added here is removed on its first update unless maxAge is set afterwards; a type 7
	 * likewise, since its age counts down from 0.
	 */
	public final void addParticle(int type, float posX, float posY) {
		if (count < particles.length) {
			particles[count].type = type;
			particles[count].posX = posX;
			particles[count].posY = posY;
			particles[count].maxAge = 0;
			particles[count].value = 1;
			particles[count].age = 0;
			count++;
		}
	}

	/**
	 * Swap-remove: the last live particle is copied over the slot, so order is not kept. Expects
	 * index < count; with one or zero live particles, count simply becomes 0.
	 */
	final void removeParticle(int index) {
		if (count > 1) {
			particles[index].copyFrom(particles[count - 1]);
			count--;
		} else {
			count = 0;
		}
	}

	/**
	 * Disposes the previous buffers and ring mesh before replacing them so repeated calls do not
	 * leak them.
	 * baseSize must be set first, as every derived size comes from it; with baseSize 40, spread is
	 * 46, halfSize 20, glowSize 16 and hitRadius 9.6.
	 */
	public final void init(int renderMode) {
		// Both buffers are sized to the 300-slot particle pool.
		int particleCount = particles.length;
		this.variant = renderMode;
		if (frontBuffer != null) {
			frontBuffer.dispose();
		}
		if (backBuffer != null) {
			backBuffer.dispose();
		}
		frontBuffer = new QuadBatch(particleCount, true, false, false);
		backBuffer = new QuadBatch(particleCount, true, false, false);
		spread = 2.3f * baseSize / 2;
		halfSize = baseSize / 2;
		glowSize = 0.4f * baseSize;
		ringWidth = 0.25f * baseSize;
		hitRadius = glowSize * 0.6f;
		centerRadius = baseSize / 2;
		// With hints enabled, the ring mesh from any earlier call is kept as it was.
		if (!GameSettings.hintsEnabled) {
			// Thin ring: an outer and an inner vertex every 7.2 degrees, joined by triangles.
			if (mesh != null) {
				mesh.mesh.dispose();
			}
			mesh = new RenderQueue();
			RenderQueue builder = mesh;
			float halfVal = baseSize / 2;
			for (float theta = 0; theta < 360; theta += 7.2f) {
				double outerAngle = Math.toRadians(theta);
				// Each inner vertex sits half a step (3.6 degrees) past its outer one, at 95% of
				// the radius; y is negated in both.
				double innerAngle = Math.toRadians(3.6f + theta);
				float outerX = (float) (halfVal * Math.cos(outerAngle));
				float outerY = -(float) (Math.sin(outerAngle) * halfVal);
				float innerX = (float) (halfVal * 0.95 * Math.cos(innerAngle));
				float innerY = -(float) (Math.sin(innerAngle) * (halfVal * 0.95));
				builder.enqueuePoint(outerX, outerY);
				builder.enqueuePoint(innerX, innerY);
			}
			int base = 0;
			// Each pass adds two triangles joining outer/inner pair k to pair k+1; base ends at 98
			// after 49 passes, and the last six indices close the ring back onto vertices 0 and 1.
			for (int i = 0; i < 50 - 1; i++) {
				builder.enqueueIndex(base);
				builder.enqueueIndex(base + 1);
				builder.enqueueIndex(base + 2);
				builder.enqueueIndex(base + 2);
				builder.enqueueIndex(base + 1);
				builder.enqueueIndex(base + 3);
				base += 2;
			}
			builder.enqueueIndex(base);
			builder.enqueueIndex(base + 1);
			builder.enqueueIndex(0);
			builder.enqueueIndex(0);
			builder.enqueueIndex(base + 1);
			builder.enqueueIndex(1);
			// The queues are copied into plain arrays, indices narrowed to short and points
			// flattened into x,y pairs, before the mesh is created; the queues are then cleared.
			short[] indexArray = new short[builder.indexQueue.size];
			float[] pointArray = new float[builder.pointQueue.size * 2];
			for (int i = 0; i < builder.indexQueue.size; i++) {
				indexArray[i] = (short) (int) builder.indexQueue.get(i);
			}
			int p = 0;
			for (int i = 0; i < builder.pointQueue.size; i++) {
				QueuedPoint point = (QueuedPoint) builder.pointQueue.get(i);
				pointArray[p++] = point.x;
				pointArray[p++] = point.y;
			}
			builder.mesh = new Mesh(true, builder.pointQueue.size, builder.indexQueue.size, new VertexAttribute(1, 2, "a_position"));
			builder.indexQueue.clear();
			builder.pointQueue.clear();
			builder.mesh.setIndices(indexArray);
			builder.mesh.setVertices(pointArray);
			// Identity transform; the ring draws with the additive shader.
			builder.transform = new Matrix4();
			builder.shader = RenderManager.shaderAdditive;
		}
	}

	/**
	 * Walks from the end so that the particle removeParticle swaps in has already been visited and
	 * none is skipped. Example: types 2, 15 and 16 gain 0.008 per delta unit and last 750 units;
	 * type 3 gains 0.02 until age 4 and 0.005 after, reaching 7 after 800 units.
	 */
	public final void update(float delta) {
		for (int i = count - 1; i >= 0; i--) {
			Particle2 particle = particles[i];
			if (particle.type == 2 || particle.type == 15 || particle.type == 16) {
				particle.age += delta * 0.008f;
				if (particle.age >= 6) {
					removeParticle(i);
				}
			} else if (particle.type == 3) {
				if (particle.age >= 4) {
					particle.age += delta * 0.005f;
				} else {
					particle.age += delta * 0.02f;
				}
				if (particle.age >= 7) {
					removeParticle(i);
				}
			} else if (particle.type == 4) {
				particle.age += delta * 0.01f;
				if (particle.age >= 5) {
					removeParticle(i);
				}
			} else if (particle.type == 13) {
				particle.age += delta * 0.01f;
				if (particle.age >= 5) {
					removeParticle(i);
				}
			} else if (particle.type == 10) {
				particle.age += delta * 0.015f;
				if (particle.age >= 5) {
					removeParticle(i);
				}
			} else if (particle.type == 6) {
				particle.age += delta * 0.0025f;
				if (particle.age >= 1) {
					removeParticle(i);
				}
			} else if (particle.type == 7) {
				// Type 7 counts down, so it needs a positive starting age to survive its first
				// update.
				particle.age -= delta * 0.0025f;
				if (particle.age <= 0) {
					removeParticle(i);
				}
			} else if (particle.type == 8) {
				// Type 8 ages by raw delta against its own maxAge rather than a fixed limit.
				particle.age += delta;
				if (particle.age >= particle.maxAge) {
					removeParticle(i);
				}
			} else if (particle.type == 12) {
				particle.age += delta * 0.005f;
				if (particle.age >= 5) {
					removeParticle(i);
				}
			}
		}
	}
}
