/*
 * Lists apps fetched from the server. onCreate requests the list through AsyncTaskEntry behind a
 * progress dialog, parserData turns the reply into AppObj items, and reloadListview shows them.
 * Each icon is read from a local cache file when one exists; otherwise AsyncTaskBitmap downloads
 * it. downloadBitmapDelegate then stores the bitmap on the matching item, redraws only that row
 * and saves the file for the next visit. Tapping a row opens that app's link.
 */
package com.zalnovex.speakenglish.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.models.AppObj;
import com.zalnovex.speakenglish.models.MoreAppAdapter;
import com.zalnovex.speakenglish.server.ParserJsonData;
import com.zalnovex.speakenglish.server.asyntasks.AsyncTaskBitmap;
import com.zalnovex.speakenglish.server.asyntasks.AsyncTaskBitmapDelegate;
import com.zalnovex.speakenglish.server.asyntasks.AsyncTaskEntry;
import com.zalnovex.speakenglish.server.asyntasks.AsyncTaskEntryDelegate;
import com.zalnovex.speakenglish.utils.ProcessBitmap;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class MoreAppActivity extends BaseActivity {

	ListView listview = null;
	List<AppObj> arrApps = null;
	MoreAppAdapter adapter = null;
	Dialog dialogProgress = null;

	AsyncTaskEntry asynEntryTask = null;
	AsyncTaskBitmap asynBitmapTask = null;
	/**
	 * idAsyn carries the app ID passed to connectGetImage. cellIndex is always 0 here, so the row
	 * is found by searching arrApps instead.
	 */
	AsyncTaskBitmapDelegate downloadBitmapDelegate = new AsyncTaskBitmapDelegate() {
		@Override
		public void onStart(int idAsyn, int cellIndex) {
		}

		@Override
		public void onSuccess(int idAsyn, int cellIndex, Bitmap bitmap,
				String iconName) {
			try {
				int index = 0;
				// The position in arrApps is also the row position, because reloadListview builds
				// the adapter from a copy of this list in the same order.
				for (AppObj app : arrApps) {
					if (app.appID == idAsyn) {
						app.appIcon = bitmap;
						updateOnlyCell(index);
						break;
					}
					index++;
				}
				// Saved under iconName, the same name checkImageOnLocal looks for on the next
				// load.
				new ProcessBitmap().saveImage(MoreAppActivity.this, iconName,
						bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int idAsyn, int cellIndex, String message) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moreapp);

		listview = (ListView) findViewById(R.id.more_listView);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AppObj app = adapter.getItem(position);
				openApp("", app.appLink);
			}
		});

		ImageButton btnBack = (ImageButton) findViewById(R.id.more_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			}
		});

		connectServer(0);
	}

	@Override
	public void onDestroy() {
		// A reply arriving after this would dismiss the dialog of a closed screen.
		if (asynEntryTask != null)
			asynEntryTask.cancel(true);
		if (dialogProgress != null)
			dialogProgress.dismiss();
		super.onDestroy();
	}

	private void connectServer(final int requestID) {
		dialogProgress = msgUtil.initCustomDialogProgress(this,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (asynEntryTask != null) {
							asynEntryTask.cancel(true);
						}
					}
				});
		// The user cannot cancel the dialog, so it closes only through the callbacks below or
		// through onDestroy.
		dialogProgress.setCancelable(false);

		AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {
			@Override
			public void onStart(int idAsyn) {
				dialogProgress.show();
			}

			@Override
			public void onSuccess(int idAsyn, String result) {
				Log.d("RESULT", result);
				// The list is parsed and shown before the dialog closes. The request ID 0 chosen
				// in onCreate selects the app-list case in parserData.
				parserData(idAsyn, result);
				dialogProgress.dismiss();
			}

			@Override
			public void onFailure(int idAsyn, String result) {
				dialogProgress.dismiss();
				msgUtil.showToast(MoreAppActivity.this, result);
			}
		};
		asynEntryTask = new AsyncTaskEntry(delegate);

		String url = urlUtil.loadapp();
		asynEntryTask.executeGet(requestID, url, "");
	}

	private void parserData(int requestID, String dataJson) {
		try {
			ParserJsonData parUtil = new ParserJsonData();
			switch (requestID) {
			// Only request 0 is handled. A null or empty parse result leaves arrApps and the list
			// unchanged.
			case 0:
				List<AppObj> arrAppIn = parUtil
						.parserApp(MoreAppActivity.this, dataJson);

				if (arrAppIn != null && arrAppIn.size() > 0) {
					arrApps = new ArrayList<AppObj>();
					ProcessBitmap procBit = new ProcessBitmap();
					for (int i = 0; i < arrAppIn.size(); i++) {
						AppObj app = arrAppIn.get(i);
						arrApps.add(app);

						// use the cached icon if present, otherwise download it
						String iconLink = "appthumb" + app.appID + "_"
								+ app.appID + ".png";
						// iconLink is the cache name used for both lookup and saving; for example,
						// appID 5 gives appthumb5_5.png.
						File imageFile = procBit.checkImageOnLocal(this,
								iconLink);
						if (imageFile != null) {
							app.appIcon = BitmapFactory.decodeFile(imageFile
									.getPath());
						} else {
							connectGetImage(app.appID, iconLink, 0,
									app.appLinkIcon);
						}

					}
					// Runs once after the loop; icons still downloading fill in their rows later
					// through updateOnlyCell.
					reloadListview();
				}
				break;
			default:
				break;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The adapter gets its own copy of arrApps, but the AppObj items are shared, so an icon set on
	 * an item later shows when its row is redrawn.
	 */
	public void reloadListview() {
		adapter = new MoreAppAdapter(MoreAppActivity.this, R.layout.item_app,
				new ArrayList<AppObj>(arrApps));
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Each call starts a new download task and keeps only the latest one in asynBitmapTask.
	 */
	private void connectGetImage(int appid, String iconName, int cellIndex,
			String urlToConnect) {
		asynBitmapTask = new AsyncTaskBitmap(downloadBitmapDelegate);
		asynBitmapTask.excuteBitmap(appid, cellIndex, urlToConnect, "",
				iconName);
	}

	/**
	 * Redraws one row by passing its current child view back to getView. With cellIndex 7 and
	 * first visible position 4, the child at 3 is rebound; a row off screen has no child, so
	 * nothing visible changes.
	 */
	private void updateOnlyCell(int cellIndex) {
		int firstVisiblePosition = listview.getFirstVisiblePosition();
		View view = listview.getChildAt(cellIndex - firstVisiblePosition);
		listview.getAdapter().getView(cellIndex, view, listview);
	}
}
