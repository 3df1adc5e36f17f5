package com.bz.bige;

import android.content.DialogInterface;
import android.opengl.GLSurfaceView;

/**
 * OK on a message box: hands the box's id to the engine on the GL thread.
 */
public class DialogOkListener implements DialogInterface.OnClickListener {
	private GLSurfaceView mGLView;
	public int mId;

	public DialogOkListener(GLSurfaceView glView) {
		mGLView = glView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final int id = mId;
		mGLView.queueEvent(new Runnable() {
			public void run() {
				handOn(id);
			}
		});
	}

	// called on the GL thread
	protected void handOn(int id) {
		bigeJNI.nativeOnMessageBoxOk(id);
	}
}
