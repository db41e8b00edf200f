/*
 * Device stand-in: Android's EGL implementation (com.google.android.gles_jni.EGLImpl), whose natives do not
 * exist on a JVM. It comes before android-all on the test classpath. It answers one GLES 2 capable config,
 * with the sizes of libGDX's default AndroidApplicationConfiguration (RGB565, 16-bit depth, no stencil);
 * the GL context itself is the device stand-in's GLFW window (device.Device).
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Answers every EGL call with success and hands back one shared display, config, context and
 * surface, never reaching a native driver, so nothing created here needs freeing.
 */
public class EGLImpl implements EGL10 {
	private static final EGLDisplay DISPLAY = new EGLDisplayImpl(1);
	private static final EGLConfig CONFIG = new EGLConfigImpl(1);
	private static final EGLContext CONTEXT = new EGLContextImpl(1);
	private static final EGLSurface SURFACE = new EGLSurfaceImpl(1);

	private static int attrib(int attribute) {
		switch (attribute) {
			case EGL_RED_SIZE: return 5;
			case EGL_GREEN_SIZE: return 6;
			case EGL_BLUE_SIZE: return 5;
			case EGL_DEPTH_SIZE: return 16;
			case EGL_RENDERABLE_TYPE: return 4; // EGL_OPENGL_ES2_BIT
			default: return 0;
		}
	}

	/**
	 * The requested attributes are ignored and exactly one config is always reported, whereas real
	 * EGL returns only the configs that match them.
	 */
	public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] num) {
		if (configs != null && size > 0) configs[0] = CONFIG;
		if (num != null) num[0] = 1;
		return true;
	}

	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] num) {
		return eglChooseConfig(display, null, configs, size, num);
	}

	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		value[0] = attrib(attribute);
		return true;
	}

	public EGLDisplay eglGetDisplay(Object nativeDisplay) { return DISPLAY; }
	public EGLDisplay eglGetCurrentDisplay() { return DISPLAY; }
	public EGLContext eglGetCurrentContext() { return CONTEXT; }
	public EGLSurface eglGetCurrentSurface(int readdraw) { return SURFACE; }
	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) { return CONTEXT; }
	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) { return SURFACE; }
	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) { return SURFACE; }
	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) { return SURFACE; }

	public boolean eglInitialize(EGLDisplay display, int[] version) {
		if (version != null) { version[0] = 1; version[1] = 4; }
		return true;
	}

	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { value[0] = 0; return true; }
	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { value[0] = 0; return true; }
	public boolean eglReleaseThread() { return true; }
	public int eglGetError() { return EGL_SUCCESS; }
	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }
	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }
	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { return true; }
	public String eglQueryString(EGLDisplay display, int name) { return ""; }
	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return true; }
	public boolean eglTerminate(EGLDisplay display) { return true; }
	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) { return true; }
	public boolean eglWaitGL() { return true; }
	public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
