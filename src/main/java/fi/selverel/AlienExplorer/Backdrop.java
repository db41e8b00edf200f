/*
 * Holds a two-quad additive QuadBatch with both quads added at zero coordinates, an opaque black
 * background colour and the screen size read at construction.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.graphics.Color;

public final class Backdrop {
	QuadBatch shape = new QuadBatch(2,
			RenderManager.shaderAdditive);
	Color backgroundColor;
	float screenWidth;
	float screenHeight;

	public Backdrop() {
		shape.addQuad(0.0F, 0.0F, 0.0F, 0.0F);
		shape.addQuad(0.0F, 0.0F, 0.0F, 0.0F);
		backgroundColor = new Color(0.0F, 0.0F, 0.0F,
				1.0F);
		screenWidth = RenderManager.getScreenWidth();
		screenHeight = RenderManager.getScreenHeight();
	}
}
