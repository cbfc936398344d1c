/*
 * Shows every stored vocabulary topic as a row with its thumbnail and name, and opens
 * VocabularyDetailActivity for the tapped one. onCreate copies the topics, decodes each and loads
 * its thumbnail before the list is built, so getView only reads name and bmThumb. The topic_id
 * passed as "vkey" is what the detail screen uses to find the topic's words.
 */
package com.zalnovex.speakenglish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.models.Topic;

import java.util.ArrayList;

/**
 * Vocabulary topics from the database (thumb and name rows); a tap opens the topic's words.
 */
public class VocabularyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vocabulary);

		TextView title = (TextView) findViewById(R.id.title);
		title.setTypeface(fontBold);

		ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			}
		});

		// Final so the click listener can map a row position back to its topic.
		final ArrayList<Topic> arrTopic = new ArrayList<Topic>(Topic.getAll());
		for (Topic topic : arrTopic) {
			// decodeContent first: the thumbnail is looked up by the decoded name.
			topic.decodeContent();
			topic.loadTopicThumb(this);
		}

		ListView listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(new ArrayAdapter<Topic>(this, R.layout.item_app, arrTopic) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when the list passes one, and inflates item_app only for
				// new rows.
				if (convertView == null)
					convertView = getLayoutInflater().inflate(R.layout.item_app, parent, false);
				TextView name = (TextView) convertView.findViewById(R.id.item_app_name);
				name.setTypeface(font);
				name.setText(getItem(position).name);
				((ImageView) convertView.findViewById(R.id.item_app_icon)).setImageBitmap(getItem(position).bmThumb);
				return convertView;
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intent = new Intent(VocabularyActivity.this, VocabularyDetailActivity.class);
				// VocabularyDetailActivity reads this id with 0 as its default.
				intent.putExtra("vkey", arrTopic.get(position).topic_id);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			}
		});
	}
}
