/*
 * Pins down what bzOesRoot reports and does, each time through a BigeMain started by Started.main.
 * The cases cover device fields, the operator name from the telephony shadow, a language code from
 * the locale, free memory, vibration, URL intents, message boxes whose answers reach the engine's
 * recorded native calls, HTTP calls against a LocalServer, and the install id. After each
 * setQualifiers call the values are read from a newly started BigeMain.
 */
package com.bz.bige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;

import com.bz.engine.ShadowBigeJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BzOesRootTest {

	@Test
	public void deviceInfo() {
		ShadowBuild.setDevice("bige_device");
		ShadowBuild.setModel("Bige Model");
		bzOesRoot root = Started.main().getOesRoot();
		assertEquals("bige_device", root.getDeviceName());
		assertEquals("Bige Model", root.getDeviceModel());
		assertEquals(35, root.getAndroidOsVersion());
		// Robolectric's default qualifiers give a normal-size screen, which must not count as a
		// tablet; both large and xlarge must.
		assertFalse(root.isTablet());

		RuntimeEnvironment.setQualifiers("large");
		assertTrue(Started.main().getOesRoot().isTablet());
		RuntimeEnvironment.setQualifiers("xlarge");
		assertTrue(Started.main().getOesRoot().isTablet());
	}

	@Test
	public void networkOperatorNameOnlyOnGsmAndCdmaPhones() {
		BigeMain main = Started.main();
		TelephonyManager telephony = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		// The name is set once and only the phone type changes, so the empty result for SIP comes
		// from the type alone.
		shadowOf(telephony).setNetworkOperatorName("Bige Tel");

		shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		assertEquals("Bige Tel", main.getOesRoot().getNetworkOperatorName());
		shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
		assertEquals("Bige Tel", main.getOesRoot().getNetworkOperatorName());
		shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_SIP);
		assertEquals("", main.getOesRoot().getNetworkOperatorName());
	}

	@Test
	public void countryCode() {
		RuntimeEnvironment.setQualifiers("zh-rCN");
		// Simplified Chinese in China is expected as the script-tagged zh-Hans, while Japanese and
		// French give just the language.
		assertEquals("zh-Hans", Started.main().getOesRoot().getCountryCode());
		RuntimeEnvironment.setQualifiers("ja-rJP");
		assertEquals("ja", Started.main().getOesRoot().getCountryCode());
		RuntimeEnvironment.setQualifiers("fr-rFR");
		assertEquals("fr", Started.main().getOesRoot().getCountryCode());
	}

	@Test
	public void availMemIsWhatTheSystemReports() {
		BigeMain main = Started.main();
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// Any distinctive value works here; the check shows getAvailMem passes availMem through
		// unchanged.
		info.availMem = 123456789L;
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
		assertEquals(123456789L, main.getOesRoot().getAvailMem());
	}

	@Test
	public void vibrateFor300ms() {
		BigeMain main = Started.main();
		main.getOesRoot().vibrate();
		Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void openUrlStartsAViewIntent() {
		BigeMain main = Started.main();
		main.getOesRoot().openUrl("https://example.com/news");
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://example.com/news"), intent.getData());
	}

	@Test
	public void messageBoxReportsOkAndCancelWithItsId() {
		BigeMain main = Started.main();
		bzOesRoot root = main.getOesRoot();

		// Both are asked for before the main thread builds the first dialog.
		assertEquals(1, root.showMessageBox("Title", "Message", "OK", ""));
		// On a fresh root the ids count up from 1 in call order. They are returned at once,
		// although the dialogs are only built once the main looper is idled.
		assertEquals(2, root.showMessageBox("Title2", "Message2", "Yes", "No"));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog first = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("Title", shadowOf(first).getTitle().toString());
		assertEquals("Message", shadowOf(first).getMessage().toString());
		assertEquals("OK", first.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// An empty cancel label leaves the negative button hidden, so the first box offers OK
		// only.
		assertEquals(View.GONE, first.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		// Back is expected not to dismiss the box, so the engine can learn the answer only through
		// a button.
		first.onBackPressed();
		assertTrue(first.isShowing());

		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Message2", shadowOf(second).getMessage().toString());
		assertEquals("No", second.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		// Cancel on the second box is clicked before OK on the first. The recorded calls show the
		// engine gets them in click order, each with its own box's id, once the GL thread has run
		// its queued events.
		second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Started.drainGLThread(main);
		assertEquals(Arrays.asList(Arrays.asList("nativeOnMessageBoxCancel", 2), Arrays.asList("nativeOnMessageBoxOk", 1)),
				ShadowBigeJNI.calls);
	}

	@Test
	public void httpGetReturnsTheTrimmedBody() throws Exception {
		bzOesRoot root = Started.main().getOesRoot();
		String url;
		try (LocalServer server = new LocalServer(200, "  first\nsecond  \n\n")) {
			url = server.url("/get?a=1");
			// Leading and trailing spaces and blank lines are trimmed, while the inner line break
			// is kept.
			assertEquals("first\nsecond", root.connectHttpServerAndReceiveStringViaGet(url));
		}
		// Once the server is closed the same URL fails, and the GET is expected to give an empty
		// string rather than throw.
		assertEquals("", root.connectHttpServerAndReceiveStringViaGet(url));
	}

	@Test
	public void httpPostSendsTheFormAndReturnsTheBodyWhenAsked() throws Exception {
		bzOesRoot root = Started.main().getOesRoot();
		try (LocalServer server = new LocalServer(200, "ok body\n")) {
			// The form text, non-ASCII included, must arrive as UTF-8 unchanged. The last argument
			// decides whether the answer body comes back or an empty string does.
			assertEquals("ok body", root.connectHttpServerAndReceiveStringViaPost(server.url("/post"), "a=1&b=日本", true));
			assertEquals("", root.connectHttpServerAndReceiveStringViaPost(server.url("/post"), "c=2", false));
			assertEquals(Arrays.asList("a=1&b=日本", "c=2"), server.received);
		}
	}

	@Test
	public void downloadWritesTheBodyOnlyOn200() throws Exception {
		BigeMain main = Started.main();
		try (LocalServer ok = new LocalServer(200, "file body"); LocalServer missing = new LocalServer(404, "gone")) {
			assertTrue(main.getOesRoot().downloadFileFromUrlWrapper(ok.url("/f"), "saved.txt"));
			assertEquals("file body", new String(Files.readAllBytes(new File(main.getFilesDir(), "saved.txt").toPath()), "UTF-8"));

			// A 404 gives false and leaves no file behind, not even an empty one.
			assertFalse(main.getOesRoot().downloadFileFromUrlWrapper(missing.url("/f"), "absent.txt"));
			assertFalse(new File(main.getFilesDir(), "absent.txt").exists());
		}
	}

	@Test
	public void uuidIsMadeOnceAndReadBackAfterARestart() {
		String id = Started.main().getOesRoot().getUUID();
		// fromString throws if the id is not in UUID form, which fails the test.
		UUID.fromString(id);
		// A second started activity and Installation.id itself must both read back the same id.
		assertEquals(id, Started.main().getOesRoot().getUUID());
		assertEquals(id, Installation.id(RuntimeEnvironment.getApplication()));
	}
}
