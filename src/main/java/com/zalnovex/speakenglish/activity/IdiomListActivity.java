/*
 * Lists idioms with live search and opens the detail screen for a tapped row. The list lives in a
 * static field, so it survives the activity being recreated. On first open it is empty:
 * connectServer posts to the server, parserData fills the list in place, and setListview attaches
 * the adapter. A row tap hands the same list to IdiomDetailActivity and passes the row's position
 * in the full list, and a RESULT_OK return refreshes the adapter.
 */
package com.zalnovex.speakenglish.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.models.IdiomAdapter;
import com.zalnovex.speakenglish.models.IdiomObj;
import com.zalnovex.speakenglish.server.ParserJsonData;
import com.zalnovex.speakenglish.server.asyntasks.AsyncTaskEntry;
import com.zalnovex.speakenglish.server.asyntasks.AsyncTaskEntryDelegate;
import com.zalnovex.speakenglish.views.MyListView;

import java.util.ArrayList;
import java.util.List;

public class IdiomListActivity extends BaseActivity {
	private MyListView mListview = null;
	/**
	 * Static, so the list loaded once is reused by later instances; an empty list triggers a new
	 * load.
	 */
	private static ArrayList<IdiomObj> arrIdioms;
	private IdiomAdapter adapter = null;
	private EditText edtSearch = null;
	private TextView txtNotfound = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_idiom_list);

		// Ads
		final AdView bannerAds = (AdView) findViewById(R.id.banner_ads);

		bannerAds.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				if (numOpen >= 1)
					bannerAds.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}

		});

		AdRequest adRequest = new AdRequest.Builder().build();
		bannerAds.loadAd(adRequest);

		ImageButton btnClose = (ImageButton) findViewById(R.id.btnCloseIdiom);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			}
		});

		edtSearch = (EditText) findViewById(R.id.edtSearchIdiom);
		edtSearch.setTypeface(font);
		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning false leaves the keyboard action to default handling.
				return false;
			}

		});
		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// No adapter yet when the list could not be loaded
				if (adapter == null)
					return;
				// Filtering runs asynchronously; the callback shows the list when rows remain and
				// a not-found message otherwise.
				adapter.getFilter().filter(s, new Filter.FilterListener() {
					@Override
					public void onFilterComplete(int count) {
						if (count > 0) {
							mListview.setVisibility(View.VISIBLE);
							txtNotfound.setText("");
						} else {
							mListview.setVisibility(View.GONE);
							txtNotfound.setText("No results for \""
									+ edtSearch.getText() + "\"");
						}
					}
				});

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		txtNotfound = (TextView) findViewById(R.id.notfound);
		// Visible but empty until a search finds nothing.
		txtNotfound.setVisibility(View.VISIBLE);

		mListview = (MyListView) findViewById(R.id.listview);
		mListview.setVisibility(View.VISIBLE);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				IdiomDetailActivity.arrIdioms = IdiomListActivity.arrIdioms;
				intent = new Intent(IdiomListActivity.this,
						IdiomDetailActivity.class);
				// Filtered positions differ from full-list positions, so indexOf maps the tapped
				// item back to the full list, which the detail screen's prev/next walk through.
				intent.putExtra("index", arrIdioms.indexOf(adapter.getItem(position)));
				// Request code 29 is matched in onActivityResult.
				startActivityForResult(intent, 29);
				overridePendingTransition(R.anim.slide_show_left,
						R.anim.slide_hide_left);
			}
		});

		if (arrIdioms != null && arrIdioms.size() != 0) {
			setListview();
		} else {
			arrIdioms = new ArrayList<IdiomObj>();
			connectServer(0);

		}
	}

	private void setListview() {
		// The adapter copies arrIdioms once; its search rewrites only that copy.
		if (adapter == null) {
			adapter = new IdiomAdapter(this, R.layout.item_word, arrIdioms);
		}

		// The first call attaches the adapter; later calls only notify it.
		if (mListview.getAdapter() == null) {
			mListview.setAdapter(adapter);
		} else
			adapter.notifyDataSetChanged();

		if (arrIdioms.size() > 0)
			mListview.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Redraws rows so idioms marked completed in the detail screen show their new state.
		if (requestCode == 29 && resultCode == RESULT_OK) {
			adapter.notifyDataSetChanged();
		}

	}

	// ====================Connect Api===================//
	Dialog dialogProgress = null;
	AsyncTaskEntry asynEntryTask = null;


	/**
	 * Offline, it shows a message and hides the list without a request. Otherwise it posts to the
	 * idiom endpoint, and private_code passes through to the delegate to choose the parser. The
	 * non-cancelable progress dialog shows on start and is dismissed on both success and failure.
	 */
	private void connectServer(int private_code) {
		if (!isNetworkAvailable()) {
			msgUtil.showDialogMessage(this,
					"You're offline",
					"Please connect internet to load data in first time.",
					false, true);

			mListview.setVisibility(View.GONE);
			return;
		}

		dialogProgress = msgUtil.initCustomDialogProgress(this,
				"Loading", null);
		dialogProgress.setCancelable(false);

		AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {

			@Override
			public void onStart(int private_code) {
				dialogProgress.show();
			}

			@Override
			public void onSuccess(int private_code, String result) {
				// A result of "-1" signals a server-side failure.
				if (!result.equalsIgnoreCase("-1")) {
					parserData(private_code, result);

				} else {
					mListview.setVisibility(View.GONE);
					msgUtil.showDialogMessage(IdiomListActivity.this, "OOOppp!",
							"Something went wrong on server, please try again.",
							false, true);
				}
				dialogProgress.dismiss();
			}

			@Override
			public void onFailure(int private_code, String error) {
				dialogProgress.dismiss();
				mListview.setVisibility(View.GONE);
				msgUtil.showToast(IdiomListActivity.this, error);
			}
		};

		String url = urlUtil.getAllIdiom();

		StringBuffer sbData = new StringBuffer();
		// The body is form-encoded and begins with "&".
		sbData.append("&").append("key_api").append("=")
		.append("YOUR_API_KEY");

		asynEntryTask = new AsyncTaskEntry(delegate);
		asynEntryTask.executePost(private_code, url, sbData.toString());
	}

	/**
	 * Only code 0 is parsed; a parse exception shows the same message as a server failure and
	 * leaves the list as it was before the failing call.
	 */
	private void parserData(int private_code, String result) {
		try {
			ParserJsonData parser = new ParserJsonData();
			if (private_code == 0) {
				List<IdiomObj> ls = parser
						.parserIdiom(IdiomListActivity.this, result);
				// The list is filled in place so the detail screen keeps a reference to the
				// same list.
				arrIdioms.clear();
				arrIdioms.addAll(ls);
				setListview();
			}

		} catch (Exception e) {
			e.printStackTrace();
			msgUtil.showDialogMessage(IdiomListActivity.this, "OOOppp!",
					"Something went wrong on server, please try again.",
					false, true);
		}
	}

}
