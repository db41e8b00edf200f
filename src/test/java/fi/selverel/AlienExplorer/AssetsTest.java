package fi.selverel.AlienExplorer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import device.Device;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shaders and files the game opens exist in the form its loaders read. */
@RunWith(RobolectricTestRunner.class)
public class AssetsTest {

	/** Different colours on a 12x20 grid over the screen. */
	private static int colours(Device<AndroidLauncher> d) {
		Set<Integer> seen = new HashSet<>();
		// Takes one sample at the centre of every 40 px cell: 20, 60, 100 and so on.
		for (int y = 20; y < Device.HEIGHT; y += 40) {
			for (int x = 20; x < Device.WIDTH; x += 40) {
				seen.add(d.pixel(x, y));
			}
		}
		return seen.size();
	}

	/**
	 * Starting the game builds every shader through ShaderProgramCache/ShaderCompiler on the device GPU;
	 * each one compiled and linked, and the file-based ones declare what the code sets on them
	 * (pedantic is off, so a misnamed uniform would be dropped silently).
	 */
	@Test
	public void everyShaderCompilesAndDeclaresWhatTheCodeSets() {
		MenuTestSupport.start();
		ShaderProgram particle = GameContext.instance.particles.shader;
		// The failure messages use the index in this array, so a new shader can go anywhere as
		// long as the message is read against this list.
		ShaderProgram[] all = { RenderManager.gameBatch.getShader(), RenderManager.shaderMask, RenderManager.shaderSolid,
				RenderManager.shaderAlpha, RenderManager.shaderAdditive, RenderManager.shaderLava, RenderManager.shaderGlow,
				RenderManager.shaderPlayerShadow, RenderManager.shaderHealth, RenderManager.shaderLit, RenderManager.shaderGrey,
				RenderManager.shaderTint, RenderManager.shaderOutline, RenderManager.shaderWarp, RenderManager.shaderWarpBw,
				RenderManager.shaderWarpBoth, RenderManager.shaderAlphaBlend, RenderManager.shaderUiProjection, particle };
		for (int i = 0; i < all.length; i++) {
			assertNotNull("shader " + i, all[i]);
			// The compile log goes into the message so a failure shows the driver's error.
			assertTrue("shader " + i + ": " + all[i].getLog(), all[i].isCompiled());
		}
		for (String u : new String[] { "timer", "str", "position", "u_texture" }) {
			assertUniform(RenderManager.shaderWarp, u);
			assertUniform(RenderManager.shaderWarpBoth, u);
		}
		assertUniform(RenderManager.shaderWarpBw, "u_bw");
		assertUniform(RenderManager.shaderWarpBoth, "u_bw");
		for (String u : new String[] { "u_alpha", "u_fadestart", "u_fadeend", "u_texture" }) {
			assertUniform(RenderManager.shaderUiProjection, u);
			assertUniform(RenderManager.shaderAlphaBlend, u);
		}
		assertUniform(RenderManager.shaderUiProjection, "u_projTrans");
		assertUniform(RenderManager.shaderAlphaBlend, "u_Matrix");
		assertUniform(particle, "u_projTrans");
		assertUniform(particle, "u_texture");
		// A missing attribute has location -1.
		assertTrue("particle a_size", particle.getAttributeLocation("a_size") >= 0);
		assertUniform(RenderManager.shaderHealth, "u_texture");
		assertUniform(RenderManager.shaderLava, "u_texture");
	}

	private static void assertUniform(ShaderProgram shader, String name) {
		// With pedantic off, a missing uniform returns -1 instead of throwing.
		assertTrue(name, shader.fetchUniformLocation(name, false) >= 0);
	}

	/**
	 * ui/list names a group for each button slot the menu reads, with sizes and existing images;
	 * the menu and a level then draw the placeholders (not a blank screen).
	 */
	@Test
	public void uiListResolvesAndMenuAndLevelAreDrawn() {
		Device<AndroidLauncher> d = MenuTestSupport.start();
		// The button slots RenderManager fills from ui/list: each got a sized tile in the UI atlas.
		int[] slots = { 18, 19, 20, 21, 22, 23, 24, 28, 29, 30, 31, 32, 37 };
		for (int slot : slots) {
			assertTrue("ui/list slot " + slot, RenderManager.uiAtlas.getGroupWidth(slot) > 0);
			assertTrue("ui/list slot " + slot, RenderManager.uiAtlas.getGroupHeight(slot) > 0);
		}
		// At least 8 distinct colours separates a drawn screen from a blank or single-colour one.
		assertTrue("menu drawn", colours(d) >= 8);
		// The first cell of the level list, as in LevelEndTest. 120 frames let the level load.
		d.tap(240, 220).frames(120);
		assertNotNull("a level runs", GameContext.instance.gameScreen.activeScreen);
		assertTrue("level drawn", colours(d) >= 8);
	}
}
