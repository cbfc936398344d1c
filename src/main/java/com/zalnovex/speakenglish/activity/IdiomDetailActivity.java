/*
 * Shows one idiom from a shared static list in a WebView and lets the user step to neighbouring
 * idioms, play the idiom's audio, and download or delete a local copy of it. The starting index
 * arrives as the "index" extra. loadData renders the entry and disables the audio controls until a
 * link in the page is tapped. That tap runs loadAudio, which builds the remote URL and looks for a
 * saved file, and then starts playback. musicListener takes playback callbacks and polls the
 * position through the handler, while downloadDelegate drives the circular progress overlay for
 * DownloadTask. is_initplay, cacheAudio, urlAudio and nameAudio hold the playback state, so
 * loadAudio has to run before play or download can act on the current idiom.
 */
package com.zalnovex.speakenglish.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.models.AudioService;
import com.zalnovex.speakenglish.models.IdiomObj;
import com.zalnovex.speakenglish.models.WordObj;
import com.zalnovex.speakenglish.server.asyntasks.DownloadTask;
import com.zalnovex.speakenglish.server.asyntasks.DownloadTaskDelegate;
import com.zalnovex.speakenglish.utils.StringUtil;
import com.zalnovex.speakenglish.views.CircularSeekBar;
import com.zalnovex.speakenglish.views.DialogMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class IdiomDetailActivity extends BaseActivity {
	/**
	 * Set by IdiomListActivity before it starts this screen; loadData and the prev/next handlers
	 * index into it, so it must be filled by then.
	 */
	public static ArrayList<IdiomObj> arrIdioms;
	private IdiomObj idiomSelect;
	private ImageButton btnPlayAudio;
	private Button btnPre, btnNext;
	private ImageButton btnDownloadAudio;
	/**
	 * Position in arrIdioms of the idiom on screen; the prev/next handlers keep it within 0 to
	 * size-1.
	 */
	private int idiomIndex = 0;
	private WebView webView = null;

	private ProgressBar audio_loading;
	private TextView txtDuration;
	private SeekBar seekbar;
	/**
	 * False until a stream has been started for the current audio; callPlayAudio uses it to choose
	 * between starting playback and pausing/resuming, and loadData and playFinish reset it.
	 */
	private boolean is_initplay = false;

	/**
	 * urlAudio is the remote address and nameAudio its last path segment, used as the local file
	 * name; loadAudio sets both.
	 */
	private String urlAudio = "", nameAudio = "";
	/**
	 * Local copy of the current audio, or null; when set, playback uses its path and the download
	 * button offers deletion instead.
	 */
	private File cacheAudio = null;
	/**
	 * Callbacks from the audio service; onCreate attaches them only if auService already exists.
	 */
	AudioService.AudioServiceListener musicListener = new AudioService.AudioServiceListener() {

		@Override
		public void showloading() {
			btnPlayAudio.setVisibility(View.INVISIBLE);
			audio_loading.setVisibility(View.VISIBLE);
			btnPlayAudio.setVisibility(View.GONE);
			audio_loading.setVisibility(View.VISIBLE);
		}

		@Override
		public void hideloading() {
			btnPlayAudio.setVisibility(View.VISIBLE);
			// Selected marks the button as playing; callPlayAudio and playFinish clear it on pause
			// and at the end.
			btnPlayAudio.setSelected(true);
			audio_loading.setVisibility(View.GONE);
		}

		@Override
		public void playFinish(boolean isFinish) {
			// Clearing the flag makes the next play tap start the stream again from the beginning.
			is_initplay = false;
			txtDuration.setText("00:00");
			seekbar.setProgress(0);
			btnPlayAudio.setSelected(false);
		}

		@Override
		public void updateInfo() {
			try {
				if (auService != null && auService.isPlaying()) {
					// The float cast avoids integer division, which would give 0 until the end:
					// 30000 ms of 120000 ms gives 0.25 * 100 = 25 on the default 0-100 seek bar.
					int progress = (int) ((float) auService.getPosn() / auService.getDur() * 100f);
					txtDuration.setText(StringUtil.timeToString(auService.getPosn()));
					seekbar.setProgress(progress);

					// Reschedules itself every second while audio plays; once isPlaying is false
					// the chain stops posting.
					Runnable refresh = new Runnable() {
						@Override
						public void run() {
							updateInfo();
						}
					};
					handler.postDelayed(refresh, 1000);
				}

			} catch (Exception e) {
			}
		}
	};
	private CircularSeekBar downloadSeekbar = null;
	private RelativeLayout layoutDownload = null;
	private TextView lblPercel = null;
	/**
	 * Kept so the cancel button can stop the transfer; null until callDownload first runs.
	 */
	private DownloadTask downloadTask = null;

	/**
	 * Created on the UI thread, so the refresh runnables run there and may update views.
	 */
	private final Handler handler = new Handler();

	/**
	 * Progress values are shown as percentages, which matches the circular bar's max of 100 set in
	 * onCreate.
	 */
	private DownloadTaskDelegate downloadDelegate = new DownloadTaskDelegate() {
		@Override
		public void onUpdate(int id, int total, int progress) {
			downloadSeekbar.setProgress(progress);
			lblPercel.setText(String.valueOf(progress) + "%");

		}

		@Override
		public void onStart(int id, int total) {
			downloadSeekbar.setVisibility(View.VISIBLE);

		}

		@Override
		public void onSuccess(int id, int total, File file) {
			downloadSeekbar.setVisibility(View.GONE);
			layoutDownload.setVisibility(View.GONE);
			// showAdsCountDown runs here only when numOpen is above 1.
			if (numOpen > 1)
				showAdsCountDown(IdiomDetailActivity.this);
			// Keeping the file makes later plays use it and flips the download button to its
			// delete state.
			cacheAudio = file;
			lblPercel.setText("");
			btnDownloadAudio.setSelected(true);

		}

		@Override
		public void onFailure(int id, int total, String error) {
			downloadSeekbar.setVisibility(View.GONE);
			layoutDownload.setVisibility(View.GONE);
			lblPercel.setText("");

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idiom_detail);
		dialogProgress = msgUtil.initCustomDialogProgress(this, null);

		// Ads
		final AdView bannerAds = (AdView) findViewById(R.id.banner_ads);

		bannerAds.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				// The banner stays hidden until an ad loads, and only shows when numOpen is at
				// least 1.
				if (numOpen >= 1)
					bannerAds.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}

		});

		AdRequest adRequest = new AdRequest.Builder().build();
		bannerAds.loadAd(adRequest);

		Bundle bdl = getIntent().getExtras();
		if (bdl != null) {
			// Without extras the index stays 0.
			this.idiomIndex = bdl.getInt("index");
		}

		ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Playing audio is paused through callPlayAudio before the service is handed
					// an empty URL; exceptions are swallowed so the result and finish below still
					// happen.
					if (auService != null && auService.isPlaying()) {
						callPlayAudio();
						auService.playUrlAudio("");
				}

				auService.cancelPlayer();

				} catch (Exception e) {
				}

				// RESULT_OK tells the list screen to refresh its rows, which picks up the
				// isCompleted changes made in loadData.
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.slide_show_right,
						R.anim.slide_hide_right);

			}
		});

		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With 5 idioms at index 4, the increment gives 5, which is out of range, so it is
				// set back to 4 and nothing reloads.
				idiomIndex++;
				if (idiomIndex < arrIdioms.size())
					loadData();
				else
					idiomIndex = (arrIdioms.size() - 1);
			}
		});

		btnPre = (Button) findViewById(R.id.btnPre);
		btnPre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// At index 0 the decrement gives -1, which is reset to 0 without reloading.
				idiomIndex--;
				if (idiomIndex >= 0)
					loadData();
				else
					idiomIndex = 0;
			}
		});

		txtDuration = (TextView) findViewById(R.id.audio_duration);
		audio_loading = (ProgressBar) findViewById(R.id.audio_progress);
		seekbar = (SeekBar) findViewById(R.id.audio_seekbar);

		btnPlayAudio = (ImageButton) findViewById(R.id.btn_play_audio);
		btnPlayAudio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callPlayAudio();
			}

		});

		btnDownloadAudio = (ImageButton) findViewById(R.id.btn_down_audio);
		btnDownloadAudio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// urlAudio stays empty until a link in the page is tapped, so a download is
				// refused before then.
				if (idiomSelect == null || urlAudio.length() == 0) {
					msgUtil.showToast(IdiomDetailActivity.this,
							"Can not download audio, please try again");
				} else {
					// With no local copy the tap downloads; otherwise it asks before deleting the
					// saved file named nameAudio.
					if (cacheAudio == null)
						callDownload();
					else {
						msgUtil.showDialogMessage(IdiomDetailActivity.this, "Remove audio!",
								"Would you like to remove this audio on your device?", true, true, "Yes, sure",
								"No thanks", new DialogMessage.ProcessDialogMessage() {

							@Override
							public void click_Ok() {
								WordObj.delLocalFile(IdiomDetailActivity.this,
										nameAudio);
								// With no cached file, later plays stream from urlAudio again.
								cacheAudio = null;
								btnDownloadAudio.setSelected(false);
							}

							@Override
							public void click_Cancel() {

							}
						});

					}
				}
			}
		});

		// Ads
		final AdView dbannerAds = (AdView) findViewById(R.id.dbanner_ads);

		dbannerAds.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				if (numOpen >= 1)
					dbannerAds.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}

		});

		AdRequest dadRequest = new AdRequest.Builder().build();
		dbannerAds.loadAd(dadRequest);

		ImageButton cancel = (ImageButton) findViewById(R.id.download_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cancel button sits in layoutDownload, which callDownload shows right before
				// it creates downloadTask.
				downloadTask.cancelDownload(nameAudio);
				downloadSeekbar.setVisibility(View.GONE);
				layoutDownload.setVisibility(View.GONE);
				lblPercel.setText("");
			}
		});

		layoutDownload = (RelativeLayout) findViewById(R.id.layout_download);
		// Hidden until callDownload shows it for a transfer.
		layoutDownload.setVisibility(View.GONE);

		downloadSeekbar = (CircularSeekBar) findViewById(R.id.download_seekbar);
		downloadSeekbar.setMax(100);
		lblPercel = (TextView) findViewById(R.id.dowload_percel);

		webView = (WebView) findViewById(R.id.detail_webview);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String url_get = url.replace("file:///android_asset/", "");
				loadAudio(url_get);

				// Playback starts right away, from the local copy when one exists; the play button
				// then pauses and resumes it.
				is_initplay = true;
				auService.playUrlAudio(cacheAudio != null ? cacheAudio.getPath() : urlAudio);

				return true;
			}

		});

		// auService comes from the base activity; if it is null here, this method never attaches
		// the listener.
		if (auService != null)
			auService.listener = musicListener;

		loadData();

	}

	/**
	 * Shows arrIdioms[idiomIndex], stops any playback, marks the idiom completed and updates
	 * navigation; the audio controls stay disabled until a link tap runs loadAudio, and any
	 * exception is swallowed.
	 */
	private void loadData() {
		try {
			if (idiomIndex < 0 && idiomIndex >= arrIdioms.size())
				return;
			is_initplay = false;
			btnPlayAudio.setVisibility(View.VISIBLE);
			btnPlayAudio.setSelected(false);
			audio_loading.setVisibility(View.GONE);

			if (auService != null)
				auService.cancelPlayer();

			idiomSelect = arrIdioms.get(idiomIndex);
			// The flag is set on the shared object, so the list screen sees it after its adapter
			// is refreshed.
			if (idiomSelect.isCompleted == 0) {
				idiomSelect.isCompleted = 1;
			}

			btnPlayAudio.setEnabled(false);
			btnDownloadAudio.setEnabled(false);
			txtDuration.setEnabled(false);
			seekbar.setVisibility(View.INVISIBLE);

			// Title and content are joined as raw HTML; the asset base URL lets style.css load
			// from the app's assets and makes link URLs begin with the prefix that
			// shouldOverrideUrlLoading strips.
			String htmlCode = "<b style=\"color:#DC9539; font-size:23\">"
					+ idiomSelect.title + "</b><br><br>" + idiomSelect.content;

			webView.loadDataWithBaseURL("file:///android_asset/",
					"<HTML><HEAD><LINK href=\"style.css\" type=\"text/css\" rel=\"stylesheet\"/></HEAD><body>"
							+ htmlCode + "</body></HTML>", "text/html",
							"utf-8", null);

			// At index 0 only Next is enabled, and at the last index only Prev.
			btnPre.setEnabled(idiomIndex != 0);
			btnNext.setEnabled(idiomIndex != arrIdioms.size() - 1);

			numOpenDetail++;

			// With numOpen above 1, the ad countdown shows on every third load, when numOpenDetail
			// is 3, 6, 9 and so on.
			if (numOpen > 1 && numOpenDetail % 3 == 0)
				showAdsCountDown(IdiomDetailActivity.this);

		} catch (Exception e) {
		}
	}

	/**
	 * Enables the audio controls and derives the remote URL, file name and any saved copy from the
	 * tapped link's relative path.
	 */
	private void loadAudio(String fileUrl) {
		btnPlayAudio.setEnabled(true);
		btnDownloadAudio.setEnabled(true);
		txtDuration.setEnabled(true);
		seekbar.setVisibility(View.VISIBLE);

		// Reset first so that a missing local file leaves playback streaming from urlAudio.
		cacheAudio = null;
		nameAudio = "";
		urlAudio = "http://audio.example/" + fileUrl;

		Vector<String> vt = StringUtil.split(fileUrl, "/");
		// The last piece from splitting on "/" is the file name; if the split returns null or
		// nothing, nameAudio stays empty and no local lookup happens.
		if (vt != null && vt.size() > 0)
			nameAudio = vt.lastElement();

		if (nameAudio.length() > 0) {
			cacheAudio = WordObj.checkLocalFile(this, nameAudio);
		}

		// Selected marks the audio as already downloaded.
		btnDownloadAudio.setSelected(cacheAudio != null);
	}

	/**
	 * The first tap starts the stream, from cacheAudio when present; later taps pause or resume
	 * with go, and exceptions such as a null service are swallowed.
	 */
	private void callPlayAudio() {
		try {
			if (!is_initplay) {
				is_initplay = true;
				auService.playUrlAudio(cacheAudio != null ? cacheAudio.getPath() : urlAudio);
			} else {
				if (auService.isPlaying()) {
					auService.pausePlayer();
					btnPlayAudio.setSelected(false);
				} else {
					auService.go();
					btnPlayAudio.setSelected(true);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// 99 is the request code used by callDownload.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && requestCode == 99) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// The download is retried once the user grants storage access.
				callDownload();
			} else {
				msgUtil.showDialogMessage(IdiomDetailActivity.this,
						"Permission Denied",
						"App does not download this file because you have denied permission access SD-CARD.",
						false, true);
				// Permission Denied
			}
		}

	}

	/**
	 * Above API 22 the storage permission is checked at runtime; if it is missing, the permission
	 * is requested (after an explanation dialog if the system asks for one) and
	 * onRequestPermissionsResult calls back in. Otherwise the overlay is shown and a DownloadTask
	 * for the idiom's Id and nameAudio fetches urlAudio.
	 */
	private void callDownload() {

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

				// Should we show an explanation?
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					// Show an explanation to the user *asynchronously* --
					// don't block
					// this thread waiting for the user's response! After the
					// user
					// sees the explanation, try again to request the
					// permission.

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(
							"Permission to access the SD-CARD is required for this app to Download Audio.")
							.setTitle("Permission required");

					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							ActivityCompat.requestPermissions(
									IdiomDetailActivity.this,
									new String[] {
											Manifest.permission.WRITE_EXTERNAL_STORAGE },
											99);

						}
					});

					AlertDialog dialog = builder.create();
					dialog.show();
				} else {
					// No explanation needed, we can request the permission.
					ActivityCompat.requestPermissions(this,
							new String[] {
							Manifest.permission.WRITE_EXTERNAL_STORAGE },
							99);
				}

			} else {
				layoutDownload.setVisibility(View.VISIBLE);
				downloadTask = new DownloadTask(IdiomDetailActivity.this,
						idiomSelect.Id, nameAudio, downloadDelegate);
				downloadTask.execute(urlAudio);
			}
		} else {
			layoutDownload.setVisibility(View.VISIBLE);
			downloadTask = new DownloadTask(IdiomDetailActivity.this,
					idiomSelect.Id, nameAudio, downloadDelegate);
			downloadTask.execute(urlAudio);
		}
	}
}
