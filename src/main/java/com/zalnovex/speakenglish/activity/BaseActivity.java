/*
 * Base activity that app screens can extend to share process-wide state through static fields: the
 * bound AudioService and Mp3Service, two interstitial ad objects and a native ad loader, fonts,
 * screen size, the chosen country and radio, and the liked and completed video ID lists. onCreate
 * measures the screen, starts ad loading, reads the SPEAK_EN SharedPreferences and parses the
 * saved video lists, and onStart binds and starts both services. Null checks on the statics make
 * the ad objects, services and video lists get created once per process rather than once per
 * activity. The static check and add methods keep the in-memory lists and their comma-separated
 * copies in preferences in step. Subclasses react to audio and ad events by overriding the empty
 * call* and loadStartAdsNativeDone hooks.
 */
package com.zalnovex.speakenglish.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zalnovex.speakenglish.models.AppObj;
import com.zalnovex.speakenglish.models.AudioService;
import com.zalnovex.speakenglish.models.Mp3Service;
import com.zalnovex.speakenglish.models.VideoObj;
import com.zalnovex.speakenglish.server.ServerConfigs;
import com.zalnovex.speakenglish.utils.MessageUtil;
import com.zalnovex.speakenglish.utils.StringUtil;
import com.zalnovex.speakenglish.utils.animation.AnimationControl;
import com.zalnovex.speakenglish.views.DialogCountDown;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

public class BaseActivity extends AppCompatActivity {

	/**
	 * These are defaults only until the first onCreate overwrites them with the real display size
	 * in pixels.
	 */
	public static int SCREEN_HEIGHT = 800;
	public static int SCREEN_WIDTH = 480;
	public static boolean IS_REPEAT = false;
	public static boolean IS_NEW = false;
	public static boolean IS_SHOW_RATING = true;
	public static int menuIdSelected = 2;
	public static Typeface font, fontThink, fontBold;
	public static Mp3Service mp3Service;
	public static Intent mp3Intent;
	public static AudioService auService;
	public static Intent playIntent;
	public static Intent floatingIntent;
	public static InterstitialAd mFullAdmob;
	// Country Selected
	public static String countryName_selected;
	public static int countryID_selected, radio_id_selected = -1;
	public static boolean isShowTranslate, isMute, isTranslated;
	public static int numOpen = 1;
	public static int numOpenDetail = 1;
	/**
	 * These are loaded from preferences once per process in onCreate. checkVideoLiked and the add
	 * methods iterate over them, so they must not be used before the first onCreate.
	 */
	public static ArrayList<Integer> arrVideoIDLiked, arrVideoIDCompleted;
	public static ArrayList<AppObj> arrAppShare;
	public static StartAppAd mFullStartapp;
	public static StartAppNativeAd startAppNativeAd;
	protected DisplayMetrics dm;
	/**
	 * Stores the AudioService from the binder only if none is set yet, so the first bound instance
	 * stays in the static field for all activities.
	 */
	private ServiceConnection musicConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (auService == null)
				auService = ((AudioService.MusicBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};
	private ServiceConnection mp3Connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (mp3Service == null)
				mp3Service = ((Mp3Service.MusicBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};
	/**
	 * Forwards AudioService events to the overridable call* hooks, so a subclass overrides only
	 * the events it needs.
	 */
	AudioService.AudioServiceListener musicListener = new AudioService.AudioServiceListener() {

		@Override
		public void showloading() {
			callShowLoading();
		}

		@Override
		public void playFinish(boolean isSuccess) {
			callFinishAudio(isSuccess);
		}

		@Override
		public void updateInfo() {
			callUpdateInfo();
		}

		@Override
		public void hideloading() {
			callHideLoading();
		}
	};
	protected Intent intent;
	protected ServerConfigs urlUtil;
	protected MessageUtil msgUtil = null;
	protected AnimationControl animationManager;
	protected String version;
	protected float DENSITY = 0;
	// Overlay operation waiting for the permission
	private static int pendingOperation;
	protected static Dialog dialogProgress;
	/**
	 * Set in the first onCreate and read by the static isNetworkAvailable, which needs it
	 * non-null.
	 */
	static ConnectivityManager cm;

	@Override
	protected void onStart() {
		super.onStart();
		// Because playIntent is static, binding happens only in the first activity to start, and
		// later activities reuse the static auService. Calling startService as well as binding
		// keeps the service running after that activity unbinds, since a started service lives
		// until it is stopped.
		if (playIntent == null) {
			playIntent = new Intent(this, AudioService.class);
			bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
			startService(playIntent);
		}
		if (mp3Intent == null) {
			mp3Intent = new Intent(this, Mp3Service.class);
			bindService(mp3Intent, mp3Connection, Context.BIND_AUTO_CREATE);
			startService(mp3Intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Screen W/H
		dm = new DisplayMetrics();
		// Display metrics are read before super.onCreate and feed SCREEN_WIDTH, SCREEN_HEIGHT and
		// DENSITY further down.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Start new App
		StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", false);
		StartAppAd.disableSplash();
		// Start Full
		if (mFullStartapp == null) {
			mFullStartapp = new StartAppAd(this);
			mFullStartapp.loadAd(StartAppAd.AdMode.AUTOMATIC);
		}
		// Start Native
		if (startAppNativeAd == null)
			startAppNativeAd = new StartAppNativeAd(this);
		// Native ads are requested again whenever the shared loader holds none, for example after
		// an earlier request failed.
		if (startAppNativeAd.getNativeAds().size() == 0)
			loadStartAppNative();
		// Admob Full
		if (mFullAdmob == null) {
			mFullAdmob = new InterstitialAd(this);
			mFullAdmob.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			// On close, closeAds requests the next interstitial so that showAds can find one
			// loaded later. The load and failure callbacks only defer to the base class.
			AdListener admob_listener = new AdListener() {
				@Override
				public void onAdClosed() {
					closeAds();
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
				}

				@Override
				public void onAdFailedToLoad(int i) {
					super.onAdFailedToLoad(i);
				}
			};
			mFullAdmob.setAdListener(admob_listener);

			// Begin loading your interstitial.
			requestNewInterstitial();
		}

		SCREEN_HEIGHT = dm.heightPixels;
		SCREEN_WIDTH = dm.widthPixels;
		DENSITY = dm.density;

		// Check Wifi/Network
		if (cm == null)
			cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		version = "1.35";
		super.onCreate(savedInstanceState);

		// Construct Cls
		urlUtil = new ServerConfigs();
		msgUtil = new MessageUtil();
		animationManager = new AnimationControl();
		font = Typeface.createFromAsset(getAssets(),
				"fonts/helvetica-neue-regular.ttf");
		fontThink = Typeface.createFromAsset(getAssets(),
				"fonts/helvetica-neue-light.ttf");
		fontBold = Typeface.createFromAsset(getAssets(),
				"fonts/helvetica-neue-bold.ttf");
		// Init Set Data
		SharedPreferences settings = getSharedPreferences("SPEAK_EN",
				Context.MODE_PRIVATE);
		// Country, radio and translate settings are read again on every onCreate, so a value saved
		// by another screen is picked up when a new activity is created.
		countryName_selected = settings.getString("country_name",
				"United Kingdom");
		countryID_selected = settings.getInt("country_id", 12);
		radio_id_selected = settings.getInt("radio_id", -1);
		isShowTranslate = settings.getBoolean("isTranslate", false);

		// Each saved entry must be an integer, since Integer.parseInt throws on anything else.
		// addVideoLiked writes them in the form "3,7".
		if (arrVideoIDLiked == null) {
			arrVideoIDLiked = new ArrayList<>();
			String strARR = settings.getString("video_liked", "");
			if (strARR != null && strARR.length() > 0) {
				Collection<String> arr_collection = StringUtil.split(strARR, ",");
				Iterator<String> it = arr_collection.iterator();
				while (it.hasNext()) {
					String str = it.next();
					arrVideoIDLiked.add(Integer.parseInt(str));
				}
			}
		}

		if (arrVideoIDCompleted == null) {
			arrVideoIDCompleted = new ArrayList<>();
			String strARR = settings.getString("video_completed", "");
			if (strARR != null && strARR.length() > 0) {
				Collection<String> arr_collection = StringUtil.split(strARR, ",");
				Iterator<String> it = arr_collection.iterator();
				while (it.hasNext()) {
					String str = it.next();
					arrVideoIDCompleted.add(Integer.parseInt(str));
				}
			}
		}
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();

		mFullAdmob.loadAd(adRequest);
	}

	/**
	 * A subclass that overrides this must call super, or the interstitial is not reloaded after it
	 * closes.
	 */
	protected void closeAds() {
		requestNewInterstitial();
	}

	public void showAdsCountDown(Context context) {
		// showAds runs only from the dialog's finish callback, so the ad appears after the
		// countdown rather than at once.
		msgUtil.showDialogCountDown(context, 3,
				new DialogCountDown.ProcessDialogCountDown() {

					@Override
					public void countdown_finish() {
						showAds();
					}
				});
	}

	private void showAds() {
		// Tries ad sources in order: a loaded AdMob interstitial, then a ready StartApp full ad,
		// else StartApp's static showAd. Posting the work to the UI thread keeps ad display there
		// whatever thread calls this method.
		runOnUiThread(new Runnable() {
			public void run() {
				if (mFullAdmob.isLoaded())
					mFullAdmob.show();
				else if (mFullStartapp.isReady())
					mFullStartapp.showAd();
				else
					StartAppAd.showAd(getApplicationContext());
			}
		});
	}

	protected void loadStartAppNative() {
		AdEventListener listener = new AdEventListener() {
			@Override
			public void onReceiveAd(Ad arg0) {
				// Once the ad was loaded, you can access its information
				loadStartAdsNativeDone();
			}

			@Override
			public void onFailedToReceiveAd(Ad arg0) {
				// Native Ad failed to receive ad
			}
		};
		// Asks for ten native ads with their bitmaps downloaded automatically. Success calls the
		// loadStartAdsNativeDone hook. Failure does nothing, so the next onCreate tries again
		// while the list is still empty.
		NativeAdPreferences nPrefs = new NativeAdPreferences()
				.setAdsNumber(10) // load 10 ads
				.setAutoBitmapDownload(true) // retrieve images objects
				.setPrimaryImageSize(1);
		startAppNativeAd.loadAd(nPrefs, listener);
	}

	protected void loadStartAdsNativeDone() {
		// Overriding
	}

	/**
	 * Linear scan of the shared list; it returns false for an empty list.
	 */
	public static boolean checkVideoLiked(int video_id) {
		boolean result = false;
		Iterator<Integer> it = arrVideoIDLiked.iterator();
		while (it.hasNext()) {
			int id = it.next();
			if (id == video_id) {
				result = true;
				break;
			}

		}
		return result;
	}

	public static void addVideoLiked(Context c, VideoObj video) {
		SharedPreferences settings = c.getSharedPreferences("SPEAK_EN",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		StringBuffer strBuffer = new StringBuffer();
		// An isLiked of 1 adds the ID if it is absent, and any other value removes it, so this
		// method adds no duplicates. remove(Integer.valueOf) removes by value, whereas remove(int)
		// would remove by index.
		if (video.isLiked == 1) {
			if (!checkVideoLiked(video.Id))
				arrVideoIDLiked.add(video.Id);
		} else {
			if (checkVideoLiked(video.Id))
				arrVideoIDLiked.remove(Integer.valueOf(video.Id));
		}
		// Convert Array to String
		Iterator<Integer> it = arrVideoIDLiked.iterator();
		while (it.hasNext()) {
			int id = it.next();
			strBuffer.append(id);
			strBuffer.append(",");
		}

		String result = strBuffer.toString();
		if (result.length() > 0 && result.endsWith(","))
			result = result.substring(0, result.length() - 1);
		editor.putString("video_liked", result);
		// commit writes synchronously and blocks until the preferences are saved.
		editor.commit();
	}

	// Video Completed
	public static boolean checkVideoCompleted(int video_id) {
		boolean result = false;
		Iterator<Integer> it = arrVideoIDCompleted.iterator();
		while (it.hasNext()) {
			int id = it.next();
			if (id == video_id) {
				result = true;
				break;
			}

		}
		return result;
	}

	public static void addVideoCompleted(Context c, VideoObj video) {
		// Completion is only ever added here, never removed. Preferences are written only when a
		// new ID goes in, using the same comma format as video_liked.
		if (video.isCompleted == 1 && !checkVideoCompleted(video.Id)) {
			arrVideoIDCompleted.add(video.Id);
			SharedPreferences settings = c.getSharedPreferences("SPEAK_EN", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			StringBuffer strBuffer = new StringBuffer();

			Iterator<Integer> it = arrVideoIDCompleted.iterator();
			while (it.hasNext()) {
				int id = it.next();
				strBuffer.append(id);
				strBuffer.append(",");
			}

			String result = strBuffer.toString();
			if (!result.isEmpty() && result.endsWith(","))
				result = result.substring(0, result.length() - 1);
			editor.putString("video_completed", result);
			editor.commit();
		}
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		View view = getCurrentFocus();
		// Focus is captured before dispatch, so the keyboard check applies only when an EditText
		// held focus as the touch began.
		boolean ret = super.dispatchTouchEvent(event);

		if (view instanceof EditText) {
			View w = getCurrentFocus();
			if (w == null)
				return ret;
			int scrcoords[] = new int[2];
			w.getLocationOnScreen(scrcoords);
			// Converts raw screen coordinates into the coordinate space of the focused view's
			// parent. For a view drawn at screen x 100 with left 20, a touch at raw x 50 gives x =
			// 50 + 20 - 100 = -30, which is left of the view, so on ACTION_UP the keyboard is
			// hidden.
			float x = event.getRawX() + w.getLeft() - scrcoords[0];
			float y = event.getRawY() + w.getTop() - scrcoords[1];

			if (event.getAction() == MotionEvent.ACTION_UP
					&& (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w
					.getBottom())) {

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
						.getWindowToken(), 0);
			}
		}
		return ret;
	}

	public void openApp(String pname, String playstore_url) {
		if (pname.length() > 0) {
			Intent launchIntent = getApplicationContext().getPackageManager()
					.getLaunchIntentForPackage(pname);
			if (launchIntent == null) {
				launchIntent = new Intent(Intent.ACTION_VIEW);
				launchIntent.setData(Uri.parse("market://details?id=" + pname));
			}
			try {
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(launchIntent);
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(playstore_url)));
			}
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playstore_url));
			startActivity(intent);
		}
	}

	/**
	 * Only connected networks whose type name is WIFI or MOBILE count, so other connection types
	 * yield false. cm must already have been set by an onCreate.
	 */
	public static boolean isNetworkAvailable() {
		boolean result = false;
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		boolean wifi_conn = false;
		boolean mobile_conn = false;
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					wifi_conn = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					mobile_conn = true;
		}
		if (wifi_conn || mobile_conn)
			result = true;
		return result;
	}

	/**
	 * On API 22 and below the overlay permission is not checked and the service starts at once.
	 * Newer versions need canDrawOverlays; without it, op is saved in the static pendingOperation
	 * and the settings screen opens with request code 1000, which onActivityResult handles.
	 * floatingIntent must be set beforehand, because a null one throws inside the try and is only
	 * printed.
	 */
	public void showFloatingView(int op) {
		try {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
				floatingIntent.putExtra("operation", op);
				startService(floatingIntent);
			} else {
				if (Settings.canDrawOverlays(this)) {
					floatingIntent.putExtra("operation", op);
					startService(floatingIntent);
				} else {
					pendingOperation = op;
					startActivityForResult(
							new Intent(
									Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
									Uri.parse("package:" + getPackageName())),
							1000);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not used. Instead the permission is read again, and the saved operation
		// runs only if it was granted.
		if (requestCode == 1000) {

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
				if (Settings.canDrawOverlays(this)) {
					floatingIntent.putExtra("operation", pendingOperation);
					startService(floatingIntent);
				}
			}
		}
	}

	/**
	 * Returns null if the asset cannot be opened or decoded.
	 */
	public static Bitmap getBitmapFromAssets(AssetManager amanager, String fileName) {
		try {
			InputStream istr = amanager.open(fileName);
			Bitmap bmp = BitmapFactory.decodeStream(istr);
			istr.close();
			return bmp;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Builds a path under SPEAK_EN on external storage if its root exists, else under the app's
	 * files directory. The name uses the time in milliseconds, e.g. "you_1700000000042.mp3". mkdir
	 * creates just that one folder level.
	 */
	public static String getRecordFile(Context mContext) {
		Calendar cal = Calendar.getInstance();
		String fileName_id = String.valueOf(cal.getTimeInMillis());
		String fileName = "you_" + fileName_id + ".mp3";
		String path;
		File file = null;
		if (Environment.getExternalStorageDirectory().exists()) {
			File folder = new File(Environment.getExternalStorageDirectory() + "/SPEAK_EN");
			if (!folder.exists()) {
				folder.mkdir();
			}
			path = "/SPEAK_EN/";
			file = new File(Environment.getExternalStorageDirectory() + path + fileName);
		} else {
			File folder = new File(mContext.getFilesDir().getAbsolutePath() + "/SPEAK_EN");
			if (!folder.exists()) {
				folder.mkdir();
			}
			path = "/SPEAK_EN/";
			file = new File(mContext.getFilesDir().getAbsolutePath() + path + fileName);
		}
		// Only the folder is made, so no file exists at the returned path until the caller writes
		// to it.
		return file.getPath();
	}

	/**
	 * Moves sourcePath into the same SPEAK_EN folder as newName plus the time in milliseconds,
	 * e.g. "lesson" becomes "lesson_1700000000042.mp3".
	 */
	public static void replaceFileName(Context mContext, File sourcePath, String newName) {
		Calendar cal = Calendar.getInstance();
		String fileName_id = String.valueOf(cal.getTimeInMillis());
		String destinationFileName = newName + "_" + fileName_id + ".mp3";

		String path;
		File file = null;
		if (Environment.getExternalStorageDirectory().exists()) {
			File folder = new File(Environment.getExternalStorageDirectory() + "/SPEAK_EN");
			if (!folder.exists()) {
				folder.mkdir();
			}
			path = "/SPEAK_EN/";
			file = new File(Environment.getExternalStorageDirectory() + path + destinationFileName);
		} else {
			File folder = new File(mContext.getFilesDir().getAbsolutePath() + "/SPEAK_EN");
			if (!folder.exists()) {
				folder.mkdir();
			}
			path = "/SPEAK_EN/";
			file = new File(mContext.getFilesDir().getAbsolutePath() + path + destinationFileName);
		}
		sourcePath.renameTo(file);
	}

	// Func Event callback ========================================================
	@Override
	public void onResume() {
		// These are pass-through overrides; a subclass that overrides onResume, onPause, onStop or
		// onDestroy must still call super, as Android requires.
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// Func Service ======================================================
	public void addToUILog(String msg) {
		// Logs at info level and shows a toast. msgUtil is set in onCreate, so this must not run
		// before it.
		Log.i("Chartboost:", msg);
		msgUtil.showToast(this, msg);
	}

	// Audio Service
	protected void callHideLoading() {
	}

	/**
	 * These empty hooks are reached through musicListener. Subclasses override them to show
	 * loading, refresh playback info, or react to audio finishing with success or failure.
	 */
	protected void callShowLoading() {
	}

	protected void callUpdateInfo() {
	}

	protected void callFinishAudio(boolean isSuccess) {
	}
}
