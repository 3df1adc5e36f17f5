package com.bz.bige;

import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import com.bz.engine.ShadowBigeJNI;

import org.robolectric.Robolectric;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Test helper: a BigeMain started under Robolectric, and work run on its GL thread as the engine runs it. */
public final class Started {

	private Started() {
	}

	/** Starts BigeMain with an engine that has received nothing yet. */
	public static BigeMain main() {
		ShadowBigeJNI.calls.clear();
		return Robolectric.buildActivity(BigeMain.class).setup().get();
	}

	public static GLSurfaceView glView(BigeMain main) {
		return (GLSurfaceView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Runs the work on the GL thread after every event queued before it, and waits for it. */
	public static void onGLThread(BigeMain main, final Runnable work) {
		final CountDownLatch done = new CountDownLatch(1);
		final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		glView(main).queueEvent(new Runnable() {
			public void run() {
				try {
					work.run();
				} catch (Throwable t) {
					failure.set(t);
				}
				done.countDown();
			}
		});
		try {
			assertTrue("GL thread did not answer", done.await(20, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		if (failure.get() != null) {
			throw new AssertionError(failure.get());
		}
	}

	/** Waits for the events already queued on the GL thread. */
	public static void drainGLThread(BigeMain main) {
		onGLThread(main, new Runnable() {
			public void run() {
			}
		});
	}
}
