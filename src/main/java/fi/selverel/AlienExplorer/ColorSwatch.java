/*
 * Fills one rectangle with a flat color, using a single-quad batch on the additive shader that the
 * constructor builds once. render() draws at the origin and folds the inherited transition alpha
 * into the color. draw() places the rectangle from its stored offsets, with y flipped against the
 * screen height. Both bind the shader, set u_color, turn on normal blending only around the one
 * draw, and then end the shader.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

// Colored rectangle UI element
public final class ColorSwatch extends UiComponent implements UiElement {
	/**
	 * x3 is always 0. Only draw() uses x3 and y3. render() draws at the origin.
	 */
	private int x3, y3, width, height;
	Color color;
	private Color alphaColor;
	QuadBatch mesh = null;

	public ColorSwatch() {
	}
	
	public ColorSwatch(int screenY, int swatchWidth, int swatchHeight, int colorValue) {
		Color mColor = new Color(colorValue);
		x3 = 0;
		y3 = screenY;
		width = swatchWidth;
		height = swatchHeight;
		color = mColor;
		if(mesh != null) {
			mesh.dispose();
			mesh = null;
		}
		mesh = new QuadBatch(1, RenderManager.shaderAdditive);
		// The quad runs width across and height in the negative y direction from its origin.
		mesh.addQuad(0, 0, width, -height);
		mesh.flush(false);
		alphaColor = new Color();
	}

	@Override
	public void setTint(Color col) {
		color = col;
	}
	
	@Override
	public void render() {
		ShaderProgram mShader = mesh.shader;
		updateTransition();
		mShader.bind();
		// A partial alpha is written into the scratch alphaColor, so the color object, which
		// setTint() may share, is never modified.
		if(alpha != 1f) {
			alphaColor.set(color);
			alphaColor.a = color.a * alpha;
			mShader.setUniformf("u_color", alphaColor);
		} else {
			mShader.setUniformf("u_color", color);
		}
		FrameTimer.enableNormalBlend();
		mesh.drawSimple(0, 0);
		FrameTimer.disableBlend();
		mShader.end();
	}

	@Override
	public void draw(int screenHeight) {
		ShaderProgram mShader = mesh.shader;
		mShader.bind();
		mShader.setUniformf("u_color", color);
		FrameTimer.enableNormalBlend();
		mesh.drawSimple(x3, screenHeight - y3 - height);
		FrameTimer.disableBlend();
		mShader.end();
	}
}
