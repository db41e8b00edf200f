/*
 * Device stand-in: Android's GL binding (com.google.android.gles_jni.GLImpl), whose natives do not exist on
 * a JVM; EGLContextImpl creates one. GL calls go to the device stand-in's GPU (device.Device), so this holds
 * nothing. It comes before android-all on the test classpath.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

public class GLImpl implements GL {
}
