/*
 * Runs BigeMain by hand without asserting anything: it creates, starts and resumes the activity,
 * prints what the view and bzOesRoot report under Robolectric's defaults, then pauses, stops and
 * destroys it.
 */
package com.bz.bige;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the program under Robolectric (not part of the suite):
 * mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void run() {
		// Unlike setup, which the other tests use, this chain leaves out the postCreate and
		// visible steps.
		ActivityController<BigeMain> controller = Robolectric.buildActivity(BigeMain.class).create().start().resume();
		BigeMain main = controller.get();
		System.out.println("content view: " + Started.glView(main).getClass().getName());

		bzOesRoot root = main.getOesRoot();
		System.out.println("device: " + root.getDeviceName() + " / " + root.getDeviceModel());
		System.out.println("OS version: " + root.getAndroidOsVersion());
		System.out.println("country code: " + root.getCountryCode());
		System.out.println("tablet: " + root.isTablet());
		System.out.println("UUID: " + root.getUUID());

		controller.pause().stop().destroy();
	}
}
