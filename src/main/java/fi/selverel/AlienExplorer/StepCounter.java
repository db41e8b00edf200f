/*
 * Steps through grid positions. advance() returns the current row position and then moves a value
 * along the row by stepValue. Once steps items have been used, it resets the value to startValue
 * and moves the row position by positionStep.
 */
package fi.selverel.AlienExplorer;

// Helper to stack items into rows/columns with growing spacing
public final class StepCounter {

	int steps;
	float startValue;
	float currentValue;
	float position;
	float stepValue;
	float positionStep;

	int stepIndex;

	public StepCounter(int nb, float value, float y, float valueStep, float stepY) {
		steps = nb;
		startValue = value;
		currentValue = value;
		position = y;
		stepValue = valueStep;
		positionStep = stepY;
		stepIndex = 1;
	}

	public float advance(boolean inPercent) {
		// The position is captured before advancing, so the first call returns the starting
		// position.
		float oldPos = position;

		if(inPercent) {
			// In percent mode, 540 on a 1080-pixel-high screen is returned as 50.
			oldPos = 100f * position / RenderManager.getScreenHeight();
		}

		if(steps > 1) {
			stepIndex++;
			currentValue += stepValue;
			if(stepIndex > steps) {
				stepIndex = 1;
				currentValue = startValue;
				position += positionStep;
			}
		} else {
			// With one step per row, every call moves to the next row.
			position += positionStep;
		}

		return oldPos;
	}

	public void reset() {
		currentValue = RenderManager.getScreenWidth() * 0.5f;
	}

	public void move(float stepY) {
		position += stepY;
	}

	public float getPercent() {
		return 100f * currentValue / RenderManager.getScreenWidth();
	}
}
