/*
 * Checks under Robolectric that starting BigeMain makes the GL view the content view, stores the
 * activity as that view's context, and makes both helper objects. It then runs the activity
 * through pause, resume, stop and destroy, passing as long as no callback throws.
 */
package com.bz.bige;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.bz.bige.billing.bzStoreKitManagerAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BigeMainTest {

	@Test
	public void startMakesTheViewAndThePartsAndPassesTheLifecycleOn() {
		ActivityController<BigeMain> controller = Robolectric.buildActivity(BigeMain.class).setup();
		BigeMain main = controller.get();

		ViewGroup content = main.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof bigeGLSurfaceView);
		assertSame(main, bigeGLSurfaceView.mContext);
		assertNotNull(main.getOesRoot());
		assertTrue(main.getStoreKitManager() instanceof bzStoreKitManagerAndroid);

		controller.pause().resume().pause().stop().destroy();
	}
}
