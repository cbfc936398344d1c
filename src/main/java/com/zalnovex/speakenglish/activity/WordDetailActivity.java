/*
 * Shows one word of the shared arrWords list in a WebView, with previous/next navigation, audio
 * playback and an audio download. loadData is the one place that switches words: it stops the
 * player, resets the controls, writes the word's HTML and works out urlAudio, nameAudio and any
 * local copy in cacheAudio. callPlayAudio then plays that local copy or the URL through
 * BaseActivity's auService, whose musicListener drives the play button, seek bar and duration.
 * callDownload saves the audio under nameAudio and sets cacheAudio, so the next first play uses
 * the file.
 */
package com.zalnovex.speakenglish.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.models.AudioService;
import com.zalnovex.speakenglish.models.WordObj;
import com.zalnovex.speakenglish.server.asyntasks.DownloadTask;
import com.zalnovex.speakenglish.server.asyntasks.DownloadTaskDelegate;
import com.zalnovex.speakenglish.utils.StringUtil;
import com.zalnovex.speakenglish.views.CircularSeekBar;
import com.zalnovex.speakenglish.views.DialogMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * One word of arrWords (extra "index") with previous/next, its audio played through auService and
 * downloaded to SPEAK_EN, as IdiomDetailActivity does for idioms.
 */
public class WordDetailActivity extends BaseActivity {
	/** Set by WordListActivity just before this screen starts; the same list instance. */
	public static ArrayList<WordObj> arrWords;
	/**
	 * The word on screen, replaced by loadData each time wordIndex changes.
	 */
	private WordObj wordSelect;
	/**
	 * Position in arrWords; the next and previous buttons keep it between 0 and size - 1.
	 */
	private int wordIndex = 0;
	private TextView title, txtDuration, lblPercel;
	private WebView webView;
	private ImageButton btnPlayAudio, btnDownloadAudio;
	private Button btnPre, btnNext;
	private ProgressBar audio_loading;
	private SeekBar seekbar;
	private CircularSeekBar downloadSeekbar;
	private RelativeLayout layoutDownload;
	/**
	 * False until the current word's first play, so the first tap starts playback and later taps
	 * pause or resume; loadData and playFinish set it back to false.
	 */
	private boolean is_initplay = false;
	private String urlAudio = "", nameAudio = "";
	/**
	 * Local audio file of the current word, or null when none is stored; it decides the play
	 * source and whether the download button offers removal.
	 */
	private File cacheAudio = null;
	/**
	 * Created on the main thread, so the one-second progress updates run there.
	 */
	private final Handler handler = new Handler();

	AudioService.AudioServiceListener musicListener = new AudioService.AudioServiceListener() {
		@Override
		public void showloading() {
			btnPlayAudio.setVisibility(View.GONE);
			audio_loading.setVisibility(View.VISIBLE);
		}

		@Override
		public void hideloading() {
			btnPlayAudio.setVisibility(View.VISIBLE);
			// The selected state marks the button as playing.
			btnPlayAudio.setSelected(true);
			audio_loading.setVisibility(View.GONE);
		}

		@Override
		public void playFinish(boolean isFinish) {
			// After the end, the next tap calls playUrlAudio again instead of resuming.
			is_initplay = false;
			txtDuration.setText("00:00");
			seekbar.setProgress(0);
			btnPlayAudio.setSelected(false);
		}

		@Override
		public void updateInfo() {
			if (auService != null && auService.isPlaying()) {
				txtDuration.setText(StringUtil.timeToString(auService.getPosn()));
				// Progress is a percentage of the duration, e.g. a position of 15000 with a
				// duration of 60000 gives 25.
				seekbar.setProgress((int) ((float) auService.getPosn() / auService.getDur() * 100f));
				// Reschedules itself every second while playing, so it stops after pause or finish.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateInfo();
					}
				}, 1000);
			}
		}
	};

	private DownloadTaskDelegate downloadDelegate = new DownloadTaskDelegate() {
		@Override
		public void onStart(int id, int total) {
			downloadSeekbar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onUpdate(int id, int total, int progress) {
			downloadSeekbar.setProgress(progress);
			lblPercel.setText(progress + "%");
		}

		@Override
		public void onSuccess(int id, int total, File file) {
			layoutDownload.setVisibility(View.GONE);
			lblPercel.setText("");
			// A countdown ad follows a finished download only when numOpen is above 1.
			if (numOpen > 1)
				showAdsCountDown(WordDetailActivity.this);
			// The saved file becomes the source for the next first play and turns the download
			// button into removal.
			cacheAudio = file;
			btnDownloadAudio.setSelected(true);
		}

		@Override
		public void onFailure(int id, int total, String error) {
			layoutDownload.setVisibility(View.GONE);
			lblPercel.setText("");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word_detail);

		final AdView bannerAds = (AdView) findViewById(R.id.banner_ads);
		bannerAds.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (numOpen >= 1)
					bannerAds.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}
		});
		bannerAds.loadAd(new AdRequest.Builder().build());

		wordIndex = getIntent().getIntExtra("index", 0);

		title = (TextView) findViewById(R.id.title);
		title.setTypeface(fontBold);

		ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops the audio before the screen closes.
				if (auService != null)
					auService.cancelPlayer();
				// RESULT_OK makes the word list redraw its rows.
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.slide_show_right, R.anim.slide_hide_right);
			}
		});

		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops at the last word, where loadData also disables the button.
				if (wordIndex < arrWords.size() - 1) {
					wordIndex++;
					loadData();
				}
			}
		});

		btnPre = (Button) findViewById(R.id.btnPre);
		btnPre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wordIndex > 0) {
					wordIndex--;
					loadData();
				}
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
				// Without a local copy a tap downloads; with one, it asks before deleting the file
				// named nameAudio.
				if (cacheAudio == null)
					callDownload();
				else
					msgUtil.showDialogMessage(WordDetailActivity.this, "Remove audio!",
							"Would you like to remove this audio on your device?", true, true, "Yes, sure",
							"No thanks", new DialogMessage.ProcessDialogMessage() {
								@Override
								public void click_Ok() {
									WordObj.delLocalFile(WordDetailActivity.this, nameAudio);
									cacheAudio = null;
									btnDownloadAudio.setSelected(false);
								}

								@Override
								public void click_Cancel() {
								}
							});
			}
		});

		ImageButton cancel = (ImageButton) findViewById(R.id.download_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutDownload.setVisibility(View.GONE);
				lblPercel.setText("");
			}
		});

		layoutDownload = (RelativeLayout) findViewById(R.id.layout_download);
		layoutDownload.setVisibility(View.GONE);
		downloadSeekbar = (CircularSeekBar) findViewById(R.id.download_seekbar);
		downloadSeekbar.setMax(100);
		lblPercel = (TextView) findViewById(R.id.dowload_percel);

		webView = (WebView) findViewById(R.id.detail_webview);

		// The listener is set before the first play so loading and progress callbacks reach this
		// screen's controls.
		if (auService != null)
			auService.listener = musicListener;

		loadData();
	}

	private void loadData() {
		// Stops any audio from the previous word before the controls are reset.
		if (auService != null)
			auService.cancelPlayer();
		is_initplay = false;
		btnPlayAudio.setVisibility(View.VISIBLE);
		btnPlayAudio.setSelected(false);
		audio_loading.setVisibility(View.GONE);
		txtDuration.setText("00:00");
		seekbar.setProgress(0);

		wordSelect = arrWords.get(wordIndex);
		title.setText(wordSelect.title);
		// The asset base URL lets the page load style.css; the word's title, kype, sumary and
		// content go into the HTML unchanged.
		webView.loadDataWithBaseURL("file:///android_asset/",
				"<HTML><HEAD><LINK href=\"style.css\" type=\"text/css\" rel=\"stylesheet\"/></HEAD><body>"
						+ "<b style=\"color:#DC9539; font-size:23\">" + wordSelect.title + "</b> <i>(" + wordSelect.kype
						+ ")</i><br><br><b>" + wordSelect.sumary + "</b><br><br>" + wordSelect.content
						+ "</body></HTML>", "text/html", "utf-8", null);

		// e.g. "a/b/c.mp3" gives the file name "c.mp3", looked up under SPEAK_EN.
		urlAudio = "http://audio.example/" + wordSelect.title_audio;
		nameAudio = "";
		Vector<String> vt = StringUtil.split(wordSelect.title_audio, "/");
		// A null or empty split leaves nameAudio empty, and an empty nameAudio disables both audio
		// buttons below.
		if (vt != null && vt.size() > 0)
			nameAudio = vt.lastElement();
		cacheAudio = WordObj.checkLocalFile(this, nameAudio);
		boolean hasAudio = nameAudio.length() > 0;
		btnPlayAudio.setEnabled(hasAudio);
		btnDownloadAudio.setEnabled(hasAudio);
		btnDownloadAudio.setSelected(cacheAudio != null);

		btnPre.setEnabled(wordIndex > 0);
		btnNext.setEnabled(wordIndex < arrWords.size() - 1);

		// Counts word views; with numOpen above 1, every third one shows a countdown ad, e.g. the
		// 3rd, 6th and 9th.
		numOpenDetail++;
		if (numOpen > 1 && numOpenDetail % 3 == 0)
			showAdsCountDown(this);
	}

	/** The first tap plays the local copy if any, else the URL; later taps pause and resume. */
	private void callPlayAudio() {
		if (auService == null)
			return;
		if (!is_initplay) {
			is_initplay = true;
			auService.playUrlAudio(cacheAudio != null ? cacheAudio.getPath() : urlAudio);
		} else if (auService.isPlaying()) {
			auService.pausePlayer();
			btnPlayAudio.setSelected(false);
		} else {
			auService.go();
			btnPlayAudio.setSelected(true);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 99 is the code callDownload asks with; a grant starts the download again, and a refusal
		// only explains why nothing was saved.
		if (requestCode == 99) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				callDownload();
			else
				msgUtil.showDialogMessage(this, "Permission Denied",
						"App does not download this file because you have denied permission access SD-CARD.", false, true);
		}
	}

	private void callDownload() {
		// Runtime permission applies from API 23, above LOLLIPOP_MR1; without it the request is
		// made and the download waits for onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99);
			return;
		}
		layoutDownload.setVisibility(View.VISIBLE);
		// Saved under nameAudio, the same name loadData looks up, so a later visit to this word
		// finds the file.
		new DownloadTask(this, wordSelect.Id, nameAudio, downloadDelegate).execute(urlAudio);
	}
}
