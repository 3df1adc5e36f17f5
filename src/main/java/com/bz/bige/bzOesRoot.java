/*
 * Gives callers of an Activity and its GLSurfaceView access to device facts, free memory,
 * vibration, URL opening, locale codes, tablet detection, modal dialogs and blocking HTTP helpers.
 * showMessageBox returns an id at once and builds the dialog later on the main looper, so ids wait
 * in a queue shared between the calling thread and the posted runnables. The HTTP methods run on
 * the calling thread and signal failure by returning "" or false instead of throwing.
 */
package com.bz.bige;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Vector;

public class bzOesRoot {

	private GLSurfaceView mGLView = null;

	private Activity mActivity = null;
	private ActivityManager.MemoryInfo mInfo = null;
	private ActivityManager mActivityManager = null;

	// for showMessageBox
	private int messageBoxId = 0;
	/**
	 * Holds ids handed out but not yet taken by their runnables; main-looper runnables run in post
	 * order, so taking element 0 pairs each dialog with the id its call returned.
	 */
	private Vector<Integer> messageBoxIdList = new Vector<Integer>();

	public bzOesRoot(Activity activity, GLSurfaceView glView) {
		mActivity = activity;
		mGLView = glView;
		mActivityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		mInfo = new ActivityManager.MemoryInfo();
	}

	public String getNetworkOperatorName() {
		TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		// Only CDMA and GSM phones report an operator name; any other phone type, such as none or
		// SIP, yields "".
		switch (telephonyManager.getPhoneType()) {
			case TelephonyManager.PHONE_TYPE_CDMA:
			case TelephonyManager.PHONE_TYPE_GSM:
				return telephonyManager.getNetworkOperatorName();
			default:
				return "";
		}
	}

	public String getDeviceName() {
		return Build.DEVICE;
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	public void vibrate() {
		Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 300 ms.
		vibrator.vibrate(300);
	}

	public long getAvailMem() {
		// Refreshes the single shared mInfo on every call; availMem is in bytes.
		mActivityManager.getMemoryInfo(mInfo);
		return mInfo.availMem;
	}

	public void openUrl(String url) {
		if (mActivity == null) {
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			mActivity.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Example: two quick calls return 1 and 2, and their runnables later dequeue 1 and then 2, so
	 * each dialog's listeners carry the id its caller received. type becomes the dialog title.
	 */
	public int showMessageBox(final String type, final String msg, final String btnOk, final String btnCancel) {
		messageBoxId++;
		messageBoxIdList.add(messageBoxId);

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				int id;
				// If the queue is already empty, falls back to the latest id issued.
				if (messageBoxIdList.size() == 0) {
					id = messageBoxId;
				} else {
					id = messageBoxIdList.elementAt(0);
					messageBoxIdList.removeElementAt(0);
				}
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
				alertDialogBuilder.setMessage(msg);
				DialogOkListener okListener = new DialogOkListener(mGLView);
				okListener.mId = id;
				alertDialogBuilder.setPositiveButton(btnOk, okListener);
				// A null btnCancel still adds a negative button; only an empty string leaves it
				// out.
				if (btnCancel == null || btnCancel.equals("") == false) {
					DialogCancelListener cancelListener = new DialogCancelListener(mGLView);
					cancelListener.mId = id;
					alertDialogBuilder.setNegativeButton(btnCancel, cancelListener);
				}
				// Not cancelable, so back or an outside touch cannot dismiss it; only a button
				// closes it.
				alertDialogBuilder.setCancelable(false);

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.setTitle(type);
				alertDialog.show();
			}
		});

		return messageBoxId;
	}


	public String getCountryCode() {
		Locale locale = mActivity.getResources().getConfiguration().locale;
		// Locale.equals matches language and country exactly, so zh_CN gives "zh-Hans", while
		// zh_TW falls through to "zh"; ja_JP also falls through but still yields "ja".
		if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
			return "zh-Hans";
		} else if (locale.equals(Locale.JAPANESE)) {
			return "ja";
		}
		return locale.getLanguage();
	}

	public int getAndroidOsVersion() {
		return Build.VERSION.SDK_INT;
	}

	private boolean isHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	private boolean isTablet(Context context) {
		// Screen size constants rise from small to xlarge, so >= LARGE accepts both large and
		// xlarge screens.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public boolean isTablet() {
		// Always false below Honeycomb, whatever the screen size.
		return isHoneycomb() && isTablet(mActivity);
	}

	public String connectHttpServerAndReceiveStringViaGet(String getUrl) {

		try {
			URL url = new URL(getUrl);
			// Firebase Performance wraps the connection so the request is recorded; the cast needs
			// an http or https URL.
			HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			urlConnection.setRequestMethod("GET");

			// Only the connect timeout is set here; no read timeout is set.
			urlConnection.setConnectTimeout(10000);
			urlConnection.setUseCaches(false);

			InputStream in = urlConnection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in), 8 * 1024);
			StringBuffer sb = new StringBuffer();
			String line = null;
			// readLine drops line endings; each is re-added as "\n", and trim then removes the
			// last one along with outer whitespace.
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			reader.close();
			urlConnection.disconnect();
			return sb.toString().trim();

		} catch (Exception e) {
			// Bad URLs, I/O errors and error statuses (getInputStream throws for 4xx and 5xx) all
			// end here and return "".
			Log.e("bzOesRoot", e.toString());
			e.printStackTrace();
		}

		return "";
	}

	public boolean downloadFileFromUrlWrapper(String downloadUrl, String savefilename) {
		try {
			Log.d("bzOesRoot", "from" + downloadUrl);

			URL u = new URL(downloadUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(u.openConnection());
			urlConnection.setConnectTimeout(10000);
			urlConnection.setUseCaches(false);

			// Only status 200 writes a file; any other code, or an exception, leads to the false
			// return below.
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// Saved under the app's internal files directory; FileOutputStream replaces any
				// file of the same name.
				File path = new File(mActivity.getApplicationContext().getFilesDir() + "/" + savefilename);
				FileOutputStream fos = new FileOutputStream(path);
				InputStream inputstream = urlConnection.getInputStream();
				byte[] buffer = new byte[1024];
				int bufferLength;
				int readsize = 0;
				// read returns -1 at end of stream, which stops the loop; readsize is used only
				// for the log.
				while ((bufferLength = inputstream.read(buffer)) > 0) {
					fos.write(buffer, 0, bufferLength);
					readsize += bufferLength;
				}
				fos.close();
				inputstream.close();
				urlConnection.disconnect();
				Log.d("bzOesRoot", "downloaded " + readsize);
				return true;
			} else {
				urlConnection.disconnect();
			}
		} catch (Exception e) {
			Log.e("bzOesRoot", e.toString());
			e.printStackTrace();
		}
		Log.e("bzOesRoot", "downloaded fail " + downloadUrl);
		return false;
	}

	/**
	 * With isGetResult false, the response stream is still opened so the request completes, then
	 * closed, and "" is returned.
	 */
	public String connectHttpServerAndReceiveStringViaPost(String postUrl, String postStr, boolean isGetResult) {
		try {
			URL url = new URL(postUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);

			urlConnection.setConnectTimeout(10000);
			urlConnection.setUseCaches(false);

			OutputStream out = urlConnection.getOutputStream();
			// The body is encoded as UTF-8 to match the charset declared in Content-Type.
			out.write(postStr.getBytes("UTF-8"));
			out.flush();
			out.close();

			InputStream in = urlConnection.getInputStream();

			if (isGetResult) {

				BufferedReader reader = new BufferedReader(new InputStreamReader(in), 8 * 1024);
				StringBuffer sb = new StringBuffer();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				reader.close();
				urlConnection.disconnect();
				return sb.toString().trim();
			}
			in.close();
			urlConnection.disconnect();

		} catch (Exception e) {
			Log.e("bzOesRoot", e.toString());
			e.printStackTrace();
		}

		return "";
	}

	public void setFps(int fps) {
	}

	public String getUUID() {
		// Delegates to Installation.id with the application context, not the Activity.
		return Installation.id(mActivity.getApplicationContext());
	}

	public String getDeviceID() {
		return "noop";
	}

	public String getPhoneNumber() {
		return "";
	}
}
