/*
 * Draws a fixed grid of equal tiles from one atlas as a dimmed background, with blending off. The
 * grid is built once into a QuadBatch and drawn with the glow shader in a single call.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * Background component tiling images from the given TileAtlas.
 * 
 */
public final class TiledBackground implements UiElement {
	QuadBatch tiles;
	boolean built = false;
	public int frameIndex;
	private int screenWidth;
	private int screenHeight;
	private int tileWidth;
	private int tileHeight;
	private TileAtlas sheet;
	int columns;
	int rows;
	private boolean visible = true;
	float alpha = 1.0f;

	/**
	 * Prepares the tile quads for the background.
	 */
	public TiledBackground(int screenWidth, int screenHeight, int tileWidth,
			int tileHeight, TileAtlas sheet) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.sheet = sheet;
		// The grid covers the screen with spare tiles: with width 800 and tile 64, (int)(12.5 + 1)
		// + 2 = 15 columns.
		columns = (int) ((float) screenWidth / (float) tileWidth + 1.0f) + 2;
		rows = (int) ((float) screenHeight / (float) tileHeight + 1.0f) + 2;
		buildTiles();
	}

	final void buildTiles() {
		// Guarded by built, so the quads are made only once.
		if (!built) {
			tiles = new QuadBatch(columns * rows, false,
					true, false);
			float rowOffset = 0.0f;
			for (int j = 0; j < rows; ++j) {
				float columnOffset = 0.0f;
				for (int i = 0; i < columns; ++i) {
					// Tiles run right and up from (0, 0), one quad per cell.
					tiles.addQuad(columnOffset, rowOffset, tileWidth, tileHeight);
					columnOffset += tileWidth;
				}
				rowOffset += tileHeight;
			}
			built = true;
		}
	}

	@Override
	public final void setTransition(Tween trans) {

	}

	@Override
	public final void render() {
		if (visible) {
			sheet.upload();
			if (!built) {
				this.buildTiles();
			}
			if (tiles != null) {
				// Only the RGB channels of the tint are scaled, by alpha * 0.7 (0.7 at alpha 1);
				// the shared fullWhiteColor is overwritten each frame.
				FrameTimer.disableBlend();
				// use normal tint with custom lowered alpha
				GameSettings.fullWhiteColor
						.set(GameSettings.whiteColor);
				float transparency = alpha
						* 0.7f;
				GameSettings.fullWhiteColor.r *= transparency;
				GameSettings.fullWhiteColor.g *= transparency;
				GameSettings.fullWhiteColor.b *= transparency;
				ShaderProgram shader = RenderManager.shaderGlow;
				shader.bind();
				shader.setUniformf("u_color",
						GameSettings.fullWhiteColor);
				tiles.drawWithShader(shader, 0.0f, 0.0f);
				// Clears the bound program so later drawing does not keep the glow shader.
				Gdx.gl.glUseProgram(0);
			}
		}
	}
}
