package fi.selverel.AlienExplorer;

/**
 * Flight of an icon into its HUD slot: it moves in a straight line, grows to maxScale, then
 * shrinks to the slot size. Times are in ms; InventoryHud.tick advances the fields.
 */
public final class FlyAnimation {

	private static final int DURATION = 500;

	/** Peak scale relative to the larger of the start and end sizes. */
	private static final float POP = 1.5f;

	float posX;

	float posY;

	float velocityX;

	float velocityY;

	/** Size relative to the start size. */
	float scale;

	float scaleSpeed;

	/** 1 while growing, -1 while shrinking. */
	int scaleDirection;

	float maxScale;

	int timeLeft;

	public final void start(int fromX, int fromY, int toX, int toY, int fromW, int fromH, int toW, int toH) {
		posX = fromX;
		posY = fromY;
		velocityX = (toX - fromX) / (float) DURATION;
		velocityY = (toY - fromY) / (float) DURATION;
		// The end size fits the icon into toW x toH without changing its aspect.
		float endScale = Math.min(toW / (float) fromW, toH / (float) fromH);
		// Example: a 32 px icon into a 64x64 slot gives endScale 2, maxScale 3 and scaleSpeed (6 -
		// 1 - 2) / 500 = 0.006 per ms. Growing by 2 takes 333 ms and shrinking by 1 takes 167 ms.
		// Velocities are in pixels per ms.
		maxScale = POP * Math.max(1f, endScale);
		// Growing from 1 to maxScale and shrinking to endScale at one speed takes DURATION.
		scaleSpeed = (2f * maxScale - 1f - endScale) / DURATION;
		scale = 1f;
		scaleDirection = 1;
		timeLeft = DURATION;
	}
}
