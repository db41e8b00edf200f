/*
 * Device stand-in for the Robolectric host: what Robolectric lacks of a phone, and nothing else.
 * - GPU: Mesa's software renderer under Xvfb, reached through a hidden LWJGL3/GLFW window whose context is
 *   current on the main thread; Gdx.gl/Gdx.gl20 are libGDX's Lwjgl3GL20 from onSurfaceCreated on, and both
 *   shader stages get "#version 100" prepended (the game's sources are GLES 2).
 * - Display: Robolectric creates no GL surface, so this does the GL thread's part on the main thread:
 *   AndroidGraphics.onSurfaceCreated, onSurfaceChanged, then onDrawFrame once per frame, idling the main
 *   looper between frames (about 60 frames a second of real and Robolectric time).
 * - Touch screen, back key and accelerometer: MotionEvents and KeyEvents to libGDX's AndroidInput, sensor
 *   events through Robolectric's sensor manager.
 * - Screen: glReadPixels of the frame, written as PNG.
 * - What a phone has installed: a decoder for the game's tracks (Robolectric's MediaPlayer plays only what it
 *   is told about; each track plays for 60 s), a web browser that takes http and https links, and Play Games'
 *   achievements screen. Starting an activity that nothing takes fails, as on a phone.
 */
package device;

import static org.lwjgl.glfw.GLFW.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.BufferUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;

public final class Device<T extends AndroidApplication> {
	public static final int WIDTH = 480, HEIGHT = 800;
	private static final long FRAME_MS = 16;

	private static long window;

	public final ActivityController<T> controller;
	public final T activity;
	private final AndroidGraphics graphics;
	private final GL10 gl10;
	private final Sensor accelerometer;
	private long lastFrame;

	/** Starts the activity as Android does, then brings up its GL surface and draws the first frame. */
	public static <T extends AndroidApplication> Device<T> start(Class<T> activityClass) {
		return new Device<>(activityClass);
	}

	private Device(Class<T> activityClass) {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
		links.addDataScheme("http");
		links.addDataScheme("https");
		installed("device.browser", links);
		installed("device.playgames", new IntentFilter("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		controller = Robolectric.buildActivity(activityClass).setup();
		activity = controller.get();
		graphics = (AndroidGraphics) activity.getGraphics();
		gl10 = makeCurrent();
		graphics.onSurfaceCreated(gl10, currentConfig());
		installGl();
		graphics.onSurfaceChanged(gl10, WIDTH, HEIGHT);
		frames(1);
	}

	/** An app the phone has installed: an activity that takes the intents the filter matches. */
	private static void installed(String name, IntentFilter filter) {
		ComponentName main = new ComponentName(name, name + ".Main");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addActivityIfNotPresent(main);
		packages.addIntentFilterForActivity(main, filter);
	}

	private static GL10 makeCurrent() {
		if (window == 0) {
			if (!glfwInit()) throw new IllegalStateException("GLFW: no display (run under xvfb-run)");
			glfwDefaultWindowHints();
			glfwWindowHint(GLFW_VISIBLE, GLFW_FALSE);
			glfwWindowHint(GLFW_RESIZABLE, GLFW_FALSE);
			glfwWindowHint(GLFW_DEPTH_BITS, 16);
			window = glfwCreateWindow(WIDTH, HEIGHT, "device", 0, 0);
			if (window == 0) throw new IllegalStateException("GLFW: no GL context");
		}
		glfwMakeContextCurrent(window);
		GL.createCapabilities();
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) -> {
			switch (method.getName()) {
				case "glGetString": {
					String s = GL11.glGetString((Integer) args[0]);
					// libGDX parses the version as GLES ("OpenGL ES 2.0 ...").
					return (Integer) args[0] == GL10.GL_VERSION ? "OpenGL ES 2.0 (" + s + ")" : s;
				}
				case "glViewport":
					GL11.glViewport((Integer) args[0], (Integer) args[1], (Integer) args[2], (Integer) args[3]);
					return null;
				// Every other GL10 call is dropped and returns null, where Android's GL10 would
				// run it. The game's drawing goes through Gdx.gl20, which installGl sets.
				default:
					return null;
			}
		});
	}

	private static EGLConfig currentConfig() {
		EGL10 egl = (EGL10) EGLContext.getEGL();
		EGLConfig[] configs = new EGLConfig[1];
		egl.eglChooseConfig(egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY), null, configs, 1, new int[1]);
		return configs[0];
	}

	private void installGl() {
		try {
			Constructor<?> c = Class.forName("com.badlogic.gdx.backends.lwjgl3.Lwjgl3GL20").getDeclaredConstructor();
			c.setAccessible(true);
			GL20 gl = (GL20) c.newInstance();
			Field f = AndroidGraphics.class.getDeclaredField("gl20");
			f.setAccessible(true);
			f.set(graphics, gl);
			Gdx.gl = gl;
			Gdx.gl20 = gl;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		ShaderProgram.prependVertexCode = "#version 100\n";
		ShaderProgram.prependFragmentCode = "#version 100\n";
	}

	/** Runs n frames: main looper work due by then, then one onDrawFrame, about 60 a second. */
	public Device<T> frames(int n) {
		for (int i = 0; i < n; i++) {
			long wait = lastFrame + FRAME_MS - System.currentTimeMillis();
			if (wait > 0) {
				try { Thread.sleep(wait); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
			lastFrame = System.currentTimeMillis();
			graphics.onDrawFrame(gl10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return this;
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		((View.OnTouchListener) activity.getInput()).onTouch(graphics.getView(), event);
		event.recycle();
	}

	/** A finger down and up at display pixel (x, y), top-left origin, as on a phone. */
	public Device<T> tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(2);
		touch(MotionEvent.ACTION_UP, x, y);
		return frames(2);
	}

	/** A finger drawn from (x1, y1) to (x2, y2) over about a third of a second. */
	public Device<T> drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		frames(1);
		int steps = 20;
		for (int i = 1; i <= steps; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
			frames(1);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		return frames(2);
	}

	/** The back key, pressed and released. */
	public Device<T> back() {
		View view = graphics.getView();
		View.OnKeyListener keys = (View.OnKeyListener) activity.getInput();
		keys.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frames(1);
		keys.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return frames(2);
	}

	/** The phone tilted: accelerometer x and y in m/s^2 (z makes up the rest of 1 g). */
	public Device<T> tilt(float x, float y) {
		float z = (float) Math.sqrt(Math.max(0, 9.81 * 9.81 - x * x - y * y));
		SensorManager sensors = (SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(
			SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {x, y, z})
				.setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		return frames(1);
	}

	/**
	 * The activity goes to the background. Android's GL thread (a real thread here) runs the game's pause;
	 * this waits until it has.
	 */
	public Device<T> pause() {
		controller.pause().stop();
		CountDownLatch paused = new CountDownLatch(1);
		((GLSurfaceView) graphics.getView()).queueEvent(paused::countDown);
		try {
			paused.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return this;
	}

	/** The activity comes back to the foreground. */
	public Device<T> resume() {
		controller.restart().resume();
		return frames(2);
	}

	/** The activity goes to the background and comes back, as when the user switches apps. */
	public Device<T> pauseAndResume() {
		return pause().frames(1).resume();
	}

	/** The screen as it shows now, as a PNG under target/ (the file is returned). */
	public File shot(String name) {
		ByteBuffer pixels = BufferUtils.newByteBuffer(WIDTH * HEIGHT * 4);
		GL11.glReadPixels(0, 0, WIDTH, HEIGHT, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
		Pixmap pixmap = new Pixmap(WIDTH, HEIGHT, Pixmap.Format.RGBA8888);
		ByteBuffer out = pixmap.getPixels();
		byte[] row = new byte[WIDTH * 4];
		for (int y = 0; y < HEIGHT; y++) {
			pixels.position((HEIGHT - 1 - y) * WIDTH * 4);
			pixels.get(row);
			for (int i = 3; i < row.length; i += 4) row[i] = (byte) 255;
			out.position(y * WIDTH * 4);
			out.put(row);
		}
		out.position(0);
		File file = new File("target/" + name + ".png").getAbsoluteFile();
		PixmapIO.writePNG(new FileHandle(file), pixmap);
		pixmap.dispose();
		return file;
	}

	/** The colour at display pixel (x, y), top-left origin, as RGBA8888. */
	public int pixel(int x, int y) {
		ByteBuffer p = BufferUtils.newByteBuffer(4);
		GL11.glReadPixels(x, HEIGHT - 1 - y, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, p);
		return (p.get(0) & 255) << 24 | (p.get(1) & 255) << 16 | (p.get(2) & 255) << 8 | 255;
	}

	/**
	 * Plays a script: commands separated by ';': frames N, tap X Y, drag X1 Y1 X2 Y2, back, tilt X Y,
	 * pause (pause and resume the activity), shot NAME. After each command it prints the activities the game
	 * started meanwhile.
	 */
	public Device<T> play(String script) {
		for (String command : script.split(";")) {
			String[] w = command.trim().split("\\s+");
			if (w[0].isEmpty()) continue;
			System.out.println("play: " + command.trim());
			switch (w[0]) {
				case "frames": frames(Integer.parseInt(w[1])); break;
				case "tap": tap(f(w[1]), f(w[2])); break;
				case "drag": drag(f(w[1]), f(w[2]), f(w[3]), f(w[4])); break;
				case "back": back(); break;
				case "tilt": tilt(f(w[1]), f(w[2])); break;
				case "pause": pauseAndResume(); break;
				case "shot": System.out.println("play: wrote " + shot(w[1])); break;
				default: throw new IllegalArgumentException("unknown command: " + command);
			}
			for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
				System.out.println("play: started " + started.getAction() + (started.getData() == null ? "" : " " + started.getData()));
			}
		}
		return this;
	}

	private static float f(String s) {
		return Float.parseFloat(s);
	}
}
