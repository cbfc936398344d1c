/*
 * Fetches the channel list, builds the sliding channel menu from it, loads the first channel's
 * videos and plays the first of them. connectServer posts each request with an id (0 channels, 1 a
 * channel's videos, 2 counters), and parserData turns the answers for ids 0 and 1 into arrChannel
 * or arrVideo. arrVideo and the adapter's items hold the same VideoObj objects; the like, view,
 * completed and downloaded flags are set on those objects before the list redraws. Downloads go
 * through callDownload, which may first ask for storage permission and is called again from
 * onRequestPermissionsResult.
 */
package com.zalnovex.speakenglish.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.models.VideoChannelObj;
import com.zalnovex.speakenglish.models.VideoObj;
import com.zalnovex.speakenglish.models.VideoSmallAdapter;
import com.zalnovex.speakenglish.models.WordObj;
import com.zalnovex.speakenglish.server.ParserJsonData;
import com.zalnovex.speakenglish.server.asyntasks.AsyncTaskBitmap;
import com.zalnovex.speakenglish.server.asyntasks.AsyncTaskBitmapDelegate;
import com.zalnovex.speakenglish.server.asyntasks.AsyncTaskEntry;
import com.zalnovex.speakenglish.server.asyntasks.AsyncTaskEntryDelegate;
import com.zalnovex.speakenglish.server.asyntasks.DownloadTask;
import com.zalnovex.speakenglish.server.asyntasks.DownloadTaskDelegate;
import com.zalnovex.speakenglish.utils.StringUtil;
import com.zalnovex.speakenglish.views.CircularSeekBar;

import java.io.File;
import java.util.ArrayList;

/**
 * Video library: the channels sit in a right-side sliding menu, the chosen channel's videos in the
 * list. Row 0 is the video being watched (played in the VideoView on top) with its like, download
 * and share buttons; the like and completed flags are kept by BaseActivity's video helpers.
 */
public class VideoListActivity extends BaseActivity {
	private TextView title, txtNotfound, lblPercel;
	private EditText edtSearch;
	private ListView mListview;
	private VideoView videoView;
	private RelativeLayout layoutDownload;
	private CircularSeekBar downloadSeekbar;
	private SlidingMenu menu = null;
	/**
	 * Null until the channel answer is parsed; initMenu and the channel taps index into it by row
	 * position.
	 */
	private ArrayList<VideoChannelObj> arrChannel;
	/**
	 * Cleared and refilled by parserData on each channel change, and reordered by playVideo.
	 */
	private ArrayList<VideoObj> arrVideo = new ArrayList<VideoObj>();
	/**
	 * Created once by setListview and reused for later channels; the search watcher ignores typing
	 * while it is null.
	 */
	private VideoSmallAdapter adapter = null;
	/**
	 * Kept in a field so the permission callback can start the same download again and onSuccess
	 * can mark this video downloaded.
	 */
	private VideoObj downVideo = null;

	/**
	 * Progress runs from 0 to 100 to match downloadSeekbar.setMax(100), e.g. progress 42 shows
	 * "42%".
	 */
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
				showAdsCountDown(VideoListActivity.this);
			// Sets the flag on the shared item so its row shows it as downloaded on the redraw.
			downVideo.isDownloaded = true;
			adapter.notifyDataSetChanged();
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
		setContentView(R.layout.activity_video_list);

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

		title = (TextView) findViewById(R.id.title);
		title.setTypeface(fontBold);

		ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops the video before the screen closes.
				videoView.stopPlayback();
				finish();
				overridePendingTransition(R.anim.slide_show_right, R.anim.slide_hide_right);
			}
		});

		ImageButton btnChannel = (ImageButton) findViewById(R.id.btnChannel);
		btnChannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu exists only after the channel list has loaded; before that, the button
				// does nothing.
				if (menu != null) {
					menu.setMode(SlidingMenu.RIGHT);
					menu.toggle();
				}
			}
		});

		videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setVisibility(View.GONE);

		layoutDownload = (RelativeLayout) findViewById(R.id.layout_download);
		layoutDownload.setVisibility(View.GONE);
		downloadSeekbar = (CircularSeekBar) findViewById(R.id.download_seekbar);
		downloadSeekbar.setMax(100);
		lblPercel = (TextView) findViewById(R.id.dowload_percel);
		ImageButton cancel = (ImageButton) findViewById(R.id.download_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutDownload.setVisibility(View.GONE);
				lblPercel.setText("");
			}
		});

		txtNotfound = (TextView) findViewById(R.id.notfound);
		mListview = (ListView) findViewById(R.id.listview);
		edtSearch = (EditText) findViewById(R.id.edtSearchVideo);
		edtSearch.setTypeface(font);
		edtSearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				// Typing before the first video list arrives is ignored.
				if (adapter == null)
					return;
				// Android filters run off the main thread and report back to this listener, which
				// hides the list when nothing matches, e.g. typing xyz with no match shows No
				// results for "xyz".
				adapter.getFilter().filter(cs, new Filter.FilterListener() {
					@Override
					public void onFilterComplete(int count) {
						mListview.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
						txtNotfound.setText(count > 0 ? "" : "No results for \"" + edtSearch.getText() + "\"");
					}
				});
			}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			public void afterTextChanged(Editable arg0) {
			}
		});

		// 0 = channels, then 1 = the first channel's videos.
		connectServer(0, urlUtil.getChannelVideo(), "&key_api=YOUR_API_KEY&type_os=ANDROID");
	}

	/**
	 * Builds the right-side menu from arrChannel; parserData calls it only once the channel answer
	 * holds at least one channel.
	 */
	private void initMenu() {
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.RIGHT);
		// The behind offset is how much of the content stays in view while the menu is open.
		menu.setBehindOffset((int) getResources().getDimension(R.dimen.menu_offset));
		menu.setFadeDegree(0.5f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu_channel);

		ArrayList<String> names = new ArrayList<String>();
		for (VideoChannelObj channel : arrChannel)
			names.add(channel.name);
		// The channel list is part of the menu layout set above, so it is looked up from the
		// menu's root view.
		ListView channelView = (ListView) menu.getRootView().findViewById(R.id.channel_list);
		channelView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		channelView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Menu rows follow arrChannel order, so the row position picks the channel.
				selectChannel(arrChannel.get(position));
				menu.toggle();
			}
		});
	}

	/**
	 * Shows the channel name as the title and requests its videos with id 1, which shows the
	 * loading dialog and leads to parserData replacing arrVideo.
	 */
	private void selectChannel(VideoChannelObj channel) {
		title.setText(channel.name);
		connectServer(1, urlUtil.getVideo(), "&key_api=YOUR_API_KEY&type_os=ANDROID&channel_id=" + channel.Id);
	}

	/**
	 * Creates the adapter on the first call and otherwise hands it the new list, then redraws and
	 * shows the list, which an earlier empty search may have hidden.
	 */
	private void setListview() {
		if (adapter == null) {
			adapter = new VideoSmallAdapter(this, R.layout.item_video, arrVideo, new VideoSmallAdapter.VideoSmallListener() {
				@Override
				public void click_item(VideoObj item, int position) {
					playVideo(item);
				}

				@Override
				public void click_like(VideoObj item, int position) {
					item.isLiked = item.isLiked == 1 ? 0 : 1;
					// The like count follows the flag: liking adds 1 and unliking takes 1 away,
					// e.g. 10 becomes 11 and then 10 again.
					item.num_like += item.isLiked == 1 ? 1 : -1;
					// Stored through BaseActivity so checkVideoLiked restores the flag on the next
					// load.
					addVideoLiked(VideoListActivity.this, item);
					// Request id 2 sends the like or dislike without a dialog, and its answer is
					// ignored.
					connectServer(2, item.isLiked == 1 ? urlUtil.likeVideo() : urlUtil.disLikeVideo(),
							"&key_api=YOUR_API_KEY&id=" + item.Id);
					adapter.notifyDataSetChanged();
				}

				@Override
				public void click_down(VideoObj item, int position) {
					// A video that is already downloaded is not fetched again.
					if (!item.isDownloaded) {
						downVideo = item;
						callDownload();
					}
				}

				@Override
				public void click_share(VideoObj item, int position) {
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("text/plain");
					share.putExtra(Intent.EXTRA_SUBJECT, item.title);
					// The shared text is the title and the mp4 link on separate lines.
					share.putExtra(Intent.EXTRA_TEXT, item.title + "\n" + item.mp4);
					startActivity(Intent.createChooser(share, "Share video"));
				}

				@Override
				public void click_startAds(VideoObj item, int position) {
				}
			});
			mListview.setAdapter(adapter);
		}
		adapter.setListData(arrVideo);
		adapter.notifyDataSetChanged();
		mListview.setVisibility(View.VISIBLE);
	}

	/** The tapped video moves to row 0 and plays (its downloaded copy if any); a view is counted. */
	private void playVideo(VideoObj item) {
		// The item moves in arrVideo and in the adapter's items alike, so row 0 of the shown list
		// is the video being played.
		arrVideo.remove(item);
		arrVideo.add(0, item);
		adapter.items.remove(item);
		adapter.items.add(0, item);

		// A downloaded copy is looked up by the file name taken from the mp4 link; without one,
		// the video streams from mp4.
		File local = WordObj.checkLocalFile(this, fileName(item));
		videoView.setVisibility(View.VISIBLE);
		videoView.setVideoPath(local != null ? local.getPath() : item.mp4);
		videoView.start();

		// Marks the video watched on the item and in the local store, then counts a view with
		// request id 2.
		item.isCompleted = 1;
		item.num_view++;
		addVideoCompleted(this, item);
		connectServer(2, urlUtil.addViewVideo(), "&key_api=YOUR_API_KEY&id=" + item.Id);
		adapter.notifyDataSetChanged();
		// Scrolls back to the top so the playing video's row is in view.
		mListview.setSelection(0);
	}

	/** The local file name is the last "/" segment of the mp4 link. */
	private String fileName(VideoObj item) {
		// e.g. "x/y/a1.mp4" gives "a1.mp4".
		return StringUtil.split(item.mp4, "/").lastElement();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 99 is the code callDownload asks with; a grant starts the download of downVideo again,
		// and a refusal only explains why nothing was saved.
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
		// The file is saved under the link's file name, the same name checkLocalFile looks for
		// when the list is loaded later.
		new DownloadTask(this, downVideo.Id, fileName(downVideo), downloadDelegate).execute(downVideo.mp4);
	}

	/**************************** CONNECT SERVER ********************************/
	// 0 channels, 1 videos of a channel, 2 view/like/dislike counts (answer ignored).
	private void connectServer(int idReq, String url, String body) {
		if (!isNetworkAvailable()) {
			// Only the user-started requests 0 and 1 report being offline; counter requests give
			// up without a message.
			if (idReq < 2)
				msgUtil.showDialogMessage(this, "You're offline", "Please check connection on your device.", false, true);
			return;
		}
		// Only the video list request shows a loading dialog that cannot be cancelled.
		if (idReq == 1) {
			dialogProgress = msgUtil.initCustomDialogProgress(this, "Loading", null);
			dialogProgress.setCancelable(false);
		}
		new AsyncTaskEntry(new AsyncTaskEntryDelegate() {
			@Override
			public void onStart(int id) {
				if (id == 1)
					dialogProgress.show();
			}

			@Override
			public void onSuccess(int id, String result) {
				if (id == 1)
					dialogProgress.dismiss();
				if (id == 2)
					return;
				// A body of "-1" is the server's error answer and gets a dialog instead of
				// parsing.
				if (result.equalsIgnoreCase("-1"))
					msgUtil.showDialogMessage(VideoListActivity.this, "OOOppp!", "Something went wrong on server, please try again.", false, true);
				else
					parserData(id, result);
			}

			@Override
			public void onFailure(int id, String result) {
				if (id == 1)
					dialogProgress.dismiss();
				if (id < 2)
					msgUtil.showToast(VideoListActivity.this, result);
			}
		}).executePost(idReq, url, body);
	}

	/**
	 * Parse errors are caught and only printed.
	 */
	private void parserData(int idReq, String json) {
		try {
			ParserJsonData parser = new ParserJsonData();
			if (idReq == 0) {
				arrChannel = parser.parserChannel(this, json);
				// With no channels, no menu is built and no videos are requested.
				if (arrChannel.size() > 0) {
					initMenu();
					selectChannel(arrChannel.get(0));
				}
			} else {
				arrVideo.clear();
				for (VideoObj video : parser.parserVideo(this, json)) {
					// Each parsed video gets its like and completed flags from the local store,
					// and its downloaded flag from whether its file exists.
					video.isLiked = checkVideoLiked(video.Id) ? 1 : 0;
					video.isCompleted = checkVideoCompleted(video.Id) ? 1 : 0;
					video.isDownloaded = WordObj.checkLocalFile(this, fileName(video)) != null;
					arrVideo.add(video);
				}
				// The adapter is set up before thumbnails load so each thumbnail callback has an
				// adapter to redraw.
				setListview();
				for (int i = 0; i < arrVideo.size(); i++)
					loadThumb(arrVideo.get(i), i);
				// Row 0 is the video being watched.
				if (arrVideo.size() > 0)
					playVideo(arrVideo.get(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the thumbnail in the background and redraws the whole list when it arrives, while a
	 * failure leaves the row without a picture; the name passed is "video" plus the Id plus
	 * ".png", e.g. video 12 gives "video12.png".
	 */
	private void loadThumb(final VideoObj video, int index) {
		new AsyncTaskBitmap(new AsyncTaskBitmapDelegate() {
			@Override
			public void onStart(int requestCode, int position) {
			}

			@Override
			public void onSuccess(int requestCode, int position, Bitmap bitmap, String name) {
				video.videoThumb = bitmap;
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int requestCode, int position, String msg) {
			}
		}).excuteBitmap(video.Id, index, video.image, "", "video" + video.Id + ".png");
	}
}
