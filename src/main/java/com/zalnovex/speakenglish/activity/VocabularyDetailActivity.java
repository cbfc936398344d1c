/*
 * Shows one topic's words and plays each word's audio inside its row. onCreate finds the topic by
 * the "vkey" id, sums ncount over the topics before it to get its range of stored words, and
 * decodes that slice into arrWords. An audio tap marks the row through setStatusPlay, and the
 * service listener then updates it while loading, playing and finishing. A word tap hands arrWords
 * to WordDetailActivity through its static field, and a RESULT_OK answer on request 29 redraws the
 * list.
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
import com.zalnovex.speakenglish.models.AudioService;
import com.zalnovex.speakenglish.models.Topic;
import com.zalnovex.speakenglish.models.WordAdapter;
import com.zalnovex.speakenglish.models.WordObj;

import java.util.ArrayList;

/**
 * The words of one vocabulary topic (extra "vkey" = topic id) in word rows with audio; a tap
 * opens WordDetailActivity.
 */
public class VocabularyDetailActivity extends BaseActivity {
	private ListView mListview = null;
	private WordAdapter adapter = null;
	private ArrayList<WordObj> arrWords = new ArrayList<WordObj>();
	/**
	 * Row whose audio was last started; -1 until the first play, so setStatusPlay does nothing
	 * before then.
	 */
	private int indexObjSelect = -1;

	/** Row playback state: 1 loading, 2 playing, 0 stopped (as in WordListActivity). */
	AudioService.AudioServiceListener auListener = new AudioService.AudioServiceListener() {
		@Override
		public void showloading() {
			setStatusPlay(1);
		}

		@Override
		public void hideloading() {
			// Loading has finished, so playback has started and the row shows playing.
			setStatusPlay(2);
		}

		@Override
		public void updateInfo() {
		}

		@Override
		public void playFinish(boolean isFinished) {
			setStatusPlay(0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vocabulary_detail);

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

		int vkey = getIntent().getIntExtra("vkey", 0);
		TextView title = (TextView) findViewById(R.id.title);
		title.setTypeface(fontBold);
		// The words are stored in topic order: a topic's ncount words follow those of the topics
		// before it (both in Id order).
		int first = 0, last = 0;
		// e.g. with topics of 20, 15 and 30 words and vkey matching the second, first ends at 20
		// and last at 35, giving words 20 to 34.
		for (Topic topic : Topic.getAll()) {
			if (topic.topic_id == vkey) {
				topic.decodeContent();
				title.setText(topic.name);
				last = first + topic.ncount;
				break;
			}
			first += topic.ncount;
		}

		ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			}
		});

		// subList includes first and excludes last.
		for (WordObj word : WordObj.getAll().subList(first, last)) {
			word.decodeContent();
			arrWords.add(word);
		}

		mListview = (ListView) findViewById(R.id.listview);
		adapter = new WordAdapter(this, R.layout.item_word, arrWords, new WordAdapter.WordListener() {
			@Override
			public void click_playaudio(WordObj obj, int position) {
				// Resets the previous row to stopped before marking the new row as loading.
				setStatusPlay(0);
				indexObjSelect = position;
				setStatusPlay(1);
				// The detail screen takes the service listener over, so it is set again on each play.
				auService.listener = auListener;
				auService.playUrlAudio("http://audio.example/" + obj.title_audio);
			}

			@Override
			public void click_Item(WordObj obj, int position) {
				// Stops the row indicator before the detail screen takes over the audio service.
				setStatusPlay(0);
				// Static hand-off of this same list; WordDetailActivity starts at the "index"
				// extra within it.
				WordDetailActivity.arrWords = arrWords;
				intent = new Intent(VocabularyDetailActivity.this, WordDetailActivity.class);
				intent.putExtra("index", position);
				startActivityForResult(intent, 29);
				overridePendingTransition(R.anim.slide_show_left, R.anim.slide_hide_left);
			}
		});
		mListview.setAdapter(adapter);
	}

	/** Sets the selected row's statusPlay and redraws only that row. */
	private void setStatusPlay(int status) {
		// Ignores calls made before any row was chosen or with an index outside the list.
		if (indexObjSelect < 0 || indexObjSelect >= arrWords.size())
			return;
		arrWords.get(indexObjSelect).statusPlay = status;
		// Rebinds only the visible child for the row, e.g. row 8 with row 5 first visible is child
		// 3.
		int first = mListview.getFirstVisiblePosition();
		mListview.getAdapter().getView(indexObjSelect, mListview.getChildAt(indexObjSelect - first), mListview);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 29 && resultCode == RESULT_OK)
			adapter.notifyDataSetChanged();
	}
}
