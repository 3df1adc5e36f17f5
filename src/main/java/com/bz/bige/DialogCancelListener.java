package com.bz.bige;

import android.opengl.GLSurfaceView;

/**
 * Cancel on a message box: hands the box's id to the engine on the GL thread.
 */
public class DialogCancelListener extends DialogOkListener {

	public DialogCancelListener(GLSurfaceView glView) {
		super(glView);
	}

	@Override
	protected void handOn(int id) {
		bigeJNI.nativeOnMessageBoxCancel(id);
	}
}
