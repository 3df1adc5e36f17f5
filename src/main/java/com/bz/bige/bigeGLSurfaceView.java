package com.bz.bige;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL view: its renderer hands each frame on to the engine.
 */
public class bigeGLSurfaceView extends GLSurfaceView {

	// bzTexture reads the context from here
	public static Context mContext = null;

	public bigeGLSurfaceView(Context context) {
		super(context);
		mContext = context;
		setRenderer(new Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				bigeJNI.nativeOnSurfaceCreated();
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				bigeJNI.nativeOnSurfaceChanged(width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				bigeJNI.nativeOnDrawFrame();
			}
		});
	}
}
