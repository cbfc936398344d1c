/*
 * Lists the lessons of one subcategory and opens a tapped lesson in a detail screen. onCreate
 * reads the SubCatObj from the intent, loads its lessons from the store, decodes each and loads
 * its thumbnail, then gives the list to a LessonAdapter. The adapter's listener toggles likes, or
 * hands the list to the detail screen through its static arrLesson field along with the tapped
 * index. A RESULT_OK answer on request 19 redraws the list.
 */
package com.zalnovex.speakenglish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.models.LessonAdapter;
import com.zalnovex.speakenglish.models.LessonObj;
import com.zalnovex.speakenglish.models.SubCatObj;

import java.util.ArrayList;

/**
 * Lessons of one subcategory (extra "subobj"), with liking and opening a lesson like FavouriteActivity,
 * but the detail screen gets the whole list so previous/next walk through the subcategory.
 */
public class TalkEngActivity extends BaseActivity {
	private ListView mListview = null;
	private LessonAdapter adapter = null;
	/**
	 * Filled once in onCreate and passed by reference to the detail screens, which step through
	 * this same list starting at the "index" extra.
	 */
	private ArrayList<LessonObj> arrLesson = new ArrayList<LessonObj>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_eng);

		// The subcategory's topic_id, cat_id and Id together pick which stored lessons are loaded
		// below.
		SubCatObj subObj = getIntent().getParcelableExtra("subobj");

		TextView title = (TextView) findViewById(R.id.title);
		title.setTypeface(fontBold);
		title.setText(subObj.name);

		final AdView bannerAds = (AdView) findViewById(R.id.banner_ads);
		bannerAds.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// The banner stays hidden until an ad loads, and even then it shows only once
				// BaseActivity's numOpen is at least 1.
				if (numOpen >= 1)
					bannerAds.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}
		});
		bannerAds.loadAd(new AdRequest.Builder().build());

		ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_show_right, R.anim.slide_hide_right);
			}
		});

		for (LessonObj obj : LessonObj.getAll(subObj.topic_id, subObj.cat_id, subObj.Id)) {
			obj.decodeContent(this);
			obj.loadThumb(this);
			arrLesson.add(obj);
		}

		mListview = (ListView) findViewById(R.id.listview);
		adapter = new LessonAdapter(this, R.layout.item_lesson, arrLesson, new LessonAdapter.ESLListener() {
			@Override
			public void click_like(LessonObj item, int position) {
				// Flips the flag between 1 and 0 and stores the new value, e.g. 1 becomes 0.
				item.isLiked = item.isLiked == 1 ? 0 : 1;
				item.updateLiked(TalkEngActivity.this);
				// Redraws only the tapped row by rebinding the visible child at position minus the
				// first visible position, e.g. position 5 with row 3 first rebinds child 2.
				int first = mListview.getFirstVisiblePosition();
				mListview.getAdapter().getView(position, mListview.getChildAt(position - first), mListview);
			}

			@Override
			public void click_Item(LessonObj item, int position) {
				if (item == null)
					return;
				// Categories 7 to 9 open in the tabbed lesson, the others in the everyday screen.
				if (item.cat_id >= 7 && item.cat_id <= 9) {
					// Static hand-off: the detail screen reads this list when it starts, so it is
					// set before the intent is sent.
					ConverTabActivity.arrLesson = arrLesson;
					intent = new Intent(TalkEngActivity.this, ConverTabActivity.class);
				} else {
					EverydayDetailActivity.arrLesson = arrLesson;
					intent = new Intent(TalkEngActivity.this, EverydayDetailActivity.class);
				}
				intent.putExtra("index", position);
				startActivityForResult(intent, 19);
				overridePendingTransition(R.anim.slide_show_left, R.anim.slide_hide_left);
			}
		});
		mListview.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screens mark the shared LessonObj instances completed, so a redraw shows it.
		if (requestCode == 19 && resultCode == RESULT_OK)
			adapter.notifyDataSetChanged();
	}
}
