package fi.selverel.AlienExplorer;

/**
 * Manages spark particles that orbit their sprites.
 */
public final class SparkEmitter {

	int kind;

	int limit;

	int index;

	/** Number of sparks currently in the pool. */
	int count;

	/** Rotation offset in degrees for the second pair of sparks. */
	float originY;

	/** Rotation offset in degrees for the first pair of sparks. */
	float originX;

	/** Half size of the first pair of sparks. */
	float radiusA;

	/** Half size of the second pair of sparks. */
	float radiusB;

	/** Sound instance released on reset. */
	SoundInstance target = null;

	float spin = 0.0F;

	/** Pool of all sparks. */
	Spark[] sparks = new Spark[400];

	Spark[] activeSparks = new Spark[400];

	Spark[] spareSparks = new Spark[20];

	/**
	 * Creates an empty SparkEmitter.
	 */
	public SparkEmitter() {
		this.reset();
	}

	/**
	 * Adds a quad to the batch for a spark at the given angle on an ellipse around the center.
	 */
	private static int sparkRect(final QuadBatch batch, final int centerX, final int centerY, final int angle, final float radX, final float radY, final float halfSize) {
		// The cos and sin offsets place the spark on an ellipse with radii radX and radY. The quad
		// is then centered on that point.
		int xx = (int) ((float) Math.cos(Math.toRadians(angle)) * radX);
		int yy = (int) ((float) Math.sin(Math.toRadians(angle)) * radY);
		xx += centerX;
		yy += centerY;
		return batch.addFlippedQuad(xx - halfSize, yy + halfSize, xx + halfSize, yy - halfSize);
	}

	/**
	 * Resets the emitter to empty state and releases the sound instance.
	 */
	public final void reset() {
		this.kind = 0;
		this.limit = 0;
		this.index = 0;
		this.count = 0;
		this.originY = 0.0F;
		this.originX = 0.0F;
		if (this.target != null) {
			SoundEffectManager.releaseInstance(this.target);
			this.target = null;
		}
	}

	/**
	 * Adds a spark for the given sprite.
	 */
	public final void addSpark(final CopyableState s) {
		// The pool is capped at 400. Extra calls are dropped silently. Spark objects are reused
		// after reset, because reset only zeroes count.
		if (this.count < this.sparks.length) {
			if (this.sparks[this.count] == null) {
				this.sparks[this.count] = new Spark(this);
			}
			Spark spark = this.sparks[this.count];
			spark.sprite = s;
			spark.active = false;
			spark.frame = 1;
			// Each new spark is placed 40 degrees after the previous one, so every 9 sparks the
			// angles repeat.
			spark.angle = this.count * 40 % 360;
			++this.count;
		}
	}

	/**
	 * Draws the four quads of a spark around the given world position.
	 */
	final void drawSpark(final Camera camera, final QuadBatch batch, final Spark spark, final float worldX, final float worldY) {
		// Two pairs are drawn at opposite angles. The first pair is on a wide flat ellipse (0.4 by
		// 0.2 cells), and the second pair on a tall one. Both radii are taken from cell width.
		int angleA = (int) (this.originX + spark.angle);
		int angleB = (int) (this.originY + spark.angle);
		int centerX = camera.toScreenX(worldX);
		int centerY = camera.toScreenY(worldY);
		float radX = RenderManager.getCellWidth() * 0.4F;
		float radY = RenderManager.getCellWidth() * 0.2F;
		float halfSize = this.radiusA;
		batch.setQuadUV(sparkRect(batch, centerX, centerY, angleA, radX, radY, halfSize), RenderManager.gameAtlases[4].getFirstRegion(8011), (byte) 0);
		batch.setQuadUV(sparkRect(batch, centerX, centerY, angleA + 180, radX, radY, halfSize), RenderManager.gameAtlases[4].getFirstRegion(8011), (byte) 0);
		radX = RenderManager.getCellWidth() * 0.2F;
		radY = RenderManager.getCellWidth() * 0.4F;
		halfSize = this.radiusB;
		batch.setQuadUV(sparkRect(batch, centerX, centerY, angleB, radX, radY, halfSize), RenderManager.gameAtlases[4].getFirstRegion(8012), (byte) 0);
		batch.setQuadUV(sparkRect(batch, centerX, centerY, angleB + 180, radX, radY, halfSize), RenderManager.gameAtlases[4].getFirstRegion(8012), (byte) 0);
	}
}
