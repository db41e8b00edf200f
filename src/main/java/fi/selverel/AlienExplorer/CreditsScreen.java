/*
 * Shows a static credits page whose text is laid out once, in the constructor, into a
 * BitmapFontCache, stacked downward from near the top. It also adds one button that opens an
 * external page. Each frame, render draws the cached text with the view matrix shifted by the
 * current tween, then lets the container draw the button. The tween given to setTransition moves
 * the text here, is also passed to the children, and is dropped once it reports finished.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;

/**
 * "Credits" screen component displaying the game version, the team, and a
 * Facebook link.
 */
public final class CreditsScreen extends UiContainer implements UiElement,
		SettingsListener {
	private Tween transition = null;
	private SpriteBatch batch;
	private BitmapFontCache textRenderer;
	private TextButton facebookButton;

	public CreditsScreen() {
		super(RenderManager.getScreenWidth(), RenderManager.getScreenHeight());
		BitmapFont font = RenderManager.fontTiny;
		batch = RenderManager.gameBatch;
		textRenderer = new BitmapFontCache(font);
		float centerX = RenderManager.getScreenWidth() / 2.0f;
		// Text starts 12% of the screen height below the top: with a height of 1000 the first line
		// sits at y 880, and each later step subtracts one or more font line heights.
		float nextY = RenderManager.getScreenHeight() - 0.12f
				* RenderManager.getScreenHeight();
		final float lineHeight = font.getData().lineHeight;
		Util.drawText(textRenderer, "Alien Explorer", centerX, nextY, GameSettings.highlightColor);
		nextY -= lineHeight;
		Util.drawText(textRenderer, "Version " + GameSettings.versionTag, centerX, nextY,
				GameSettings.highlightColor);
		// Gaps of two or three line heights separate the groups of lines.
		nextY -= lineHeight * 3.0f;
		Util.drawText(textRenderer, "Studio team", centerX, nextY, GameSettings.highlightColor);
		nextY -= lineHeight;
		Util.drawText(textRenderer, "Alex Doe", centerX, nextY, GameSettings.whiteColor);
		nextY -= lineHeight;
		Util.drawText(textRenderer, "Sam Roe", centerX, nextY, GameSettings.whiteColor);
		nextY -= lineHeight;
		Util.drawText(textRenderer, "Kim Poe", centerX, nextY, GameSettings.whiteColor);
		nextY -= lineHeight * 2.0f;
		Util.drawText(textRenderer, "Music", centerX, nextY, GameSettings.highlightColor);
		nextY -= lineHeight;
		Util.drawText(textRenderer, "Lee Moe", centerX, nextY, GameSettings.whiteColor);
		nextY -= lineHeight * 2.0f;
		Util.drawText(textRenderer, "Uses LibGDX", centerX, nextY, GameSettings.highlightColor);
		nextY -= lineHeight * 3.0f;
		Util.drawText(textRenderer, "Thanks to our", centerX, nextY, GameSettings.highlightColor);
		nextY -= lineHeight;
		Util.drawText(textRenderer, "friends and families", centerX, nextY, GameSettings.highlightColor);
		// The link caption is drawn one line above the top bar height times 1.08. The button sits
		// one icon height lower, and its y is given as a whole percent.
		float facebookY = RenderManager.screenHeight
				- RenderManager.getTopBarHeight() * 1.08f;
		Util.drawText(textRenderer, "Find Us on Facebook", centerX, RenderManager.screenHeight
				- facebookY + lineHeight, GameSettings.highlightColor);
		facebookY = facebookY - RenderManager.uiAtlas
				.getGroupHeight(84);
		// With a screen height of 1000, a top bar of 100 and an icon group 80 high, facebookY is
		// 1000 - 108 - 80 = 812, so the vertical position passed is (int) 81.2 = 81 percent.
		facebookButton = new TextButton(RenderManager.uiAtlas,
				84, 50.0f,
				(int) ((facebookY / RenderManager.screenHeight) * 100.0f));
		addChild(facebookButton);
		// Called after addChild so the container pushes this listener to the button it already
		// holds.
		setListener(this);
	}

	@Override
	public final void setTransition(Tween trans) {
		transition = trans;
		super.setTransition(trans);
	}

	@Override
	public final void onClick(UiComponent component) {
		if (component == facebookButton) {
			// open Facebook link, falling back to the web page
			if (!Gdx.net.openURI("fb://page/0000000000")) {
				// Reached only when openURI reported that the app link could not be opened.
				Gdx.net.openURI("https://www.facebook.com/ExampleStudio-0000000000/");
			}
		}
	}

	@Override
	public final void onValueChanged(UiComponent component, int value,
			boolean finished) {
	}

	@Override
	public final void render() {
		// The shared RenderManager.identityMatrix serves as scratch space; set() overwrites it
		// with the view matrix before the tween offset is added.
		Matrix4 modelViewMatrix = RenderManager.identityMatrix;
		modelViewMatrix.set(RenderManager.viewMatrix);
		if (transition != null) {
			modelViewMatrix.translate(transition.getOffsetX(null),
					transition.getOffsetY(null), 0);
			// The offset for this frame is already applied, so clearing the tween afterwards still
			// lets its last frame use the final offset.
			if (transition.isFinished()) {
				transition = null;
			}
		}
		batch.setProjectionMatrix(modelViewMatrix);
		batch.begin();
		textRenderer.draw(batch);
		batch.end();
		// Drawn after the text so the button appears over it.
		super.render();
	}
}
