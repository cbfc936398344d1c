/*
 * Shows WordObj entries in a ListView. Each row has a styled "word (part)" label and an audio
 * control that switches between a play button, a loading spinner and a wave animation according to
 * the word's statusPlay. Taps on the audio button go to click_playaudio, and taps on the label or
 * the row go to click_Item. The adapter only reads statusPlay, so a new state shows when the row
 * is next bound. items holds the complete list, and ComplexFilter keeps words whose titles start
 * with the query, then refills the displayed list.
 */
package com.zalnovex.speakenglish.models;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnovex.speakenglish.R;

import java.util.ArrayList;
import java.util.List;

public class WordAdapter extends ArrayAdapter<WordObj> {
	public ArrayList<WordObj> items = null;
	private ArrayList<WordObj> filtered = null;
	public int indexSelected = -1;
	private int resource;
	public Context context;
	private LayoutInflater li;
	/**
	 * Resource id of the frame animation that is set as every row's animation background.
	 */
	private int bmAnimation;
	private WordListener listener;
	private Filter filter;

	public WordAdapter(Context context, int textViewResourceId,
			List<WordObj> objects, WordListener listener) {
		// The base adapter gets its own copy, so the clear and add calls made here and during
		// filtering never change the caller's list.
		super(context, textViewResourceId, new ArrayList<WordObj>(objects));
		items = new ArrayList<WordObj>();
		filtered = new ArrayList<WordObj>();
		setListData(objects);
		resource = textViewResourceId;
		this.context = context;
		bmAnimation = R.drawable.wave_animation;
		this.listener = listener;
		li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private static class ViewHolder {
		TextView title;
		RelativeLayout bgRight;
		ImageButton btnAudio;
		ImageView image_animation;
		ProgressBar loading;
	}

	/**
	 * Replaces the complete list and the displayed list together, so the view immediately holds
	 * all of data, unfiltered.
	 */
	public void setListData(List<WordObj> data) {
		items.clear();
		filtered.clear();
		items.addAll(data);
		filtered.addAll(items);
		clear();
		addAll(items);
	}

	/**
	 * Callbacks for row taps; each one receives the tapped word and its position in the displayed
	 * list.
	 */
	public abstract static class WordListener {
		abstract public void click_playaudio(WordObj item, int position);

		abstract public void click_Item(WordObj item, int position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final WordObj item = getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = li.inflate(resource, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.word_title);
			holder.bgRight = (RelativeLayout) convertView
					.findViewById(R.id.bg_right);
			// The right-hand panel is forced visible once, at inflation.
			holder.bgRight.setVisibility(View.VISIBLE);
			holder.btnAudio = (ImageButton) convertView
					.findViewById(R.id.btnAudio);
			holder.image_animation = (ImageView) convertView
					.findViewById(R.id.image_animation);
			holder.loading = (ProgressBar) convertView
					.findViewById(R.id.loading);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (item != null) {

			// Worked example: title "abandon" (7 chars) and kype "verb" give "abandon   (verb)",
			// 16 chars. Chars 0 to 7 get the 1.3x size and the title colour, and chars 7 to 16
			// (the three spaces and "(verb)") get the second colour.
			String s = item.title + "   (" + item.kype + ")";
			SpannableString ss = new SpannableString(s);
			ss.setSpan(new RelativeSizeSpan(1.3f), 0, item.title.length(),
					0); // set size
			ss.setSpan(new ForegroundColorSpan(0xFF033855), 0,
					item.title.length(), 0);// set color for title
			ss.setSpan(new ForegroundColorSpan(0xFFB3AEAD), item.title.length(),
					s.length(), 0);// set color for kype
			holder.title.setText(ss);
			// The audio button can be tapped only when the word has a non-empty audio path.
			if (item.title_audio != null && item.title_audio.length() > 0) {
				holder.btnAudio.setEnabled(true);
			} else {
				holder.btnAudio.setEnabled(false);
			}

		}

		// The background is set again on every bind so each row gets the wave_animation drawable;
		// the cast below needs that resource to be a frame animation.
		holder.image_animation.setBackgroundResource(bmAnimation);
		AnimationDrawable frameAnimation = (AnimationDrawable) holder.image_animation
				.getBackground();

		// statusPlay: 0 stopped, 1 loading, 2 playing
		switch (item.statusPlay) {
		case 0:
			holder.btnAudio.setVisibility(View.VISIBLE);
			holder.image_animation.setVisibility(View.GONE);
			holder.loading.setVisibility(View.GONE);
			frameAnimation.stop();
			break;
		case 1:
			holder.btnAudio.setVisibility(View.GONE);
			holder.image_animation.setVisibility(View.GONE);
			holder.loading.setVisibility(View.VISIBLE);
			frameAnimation.stop();
			break;
		case 2:
			holder.btnAudio.setVisibility(View.GONE);
			holder.image_animation.setVisibility(View.VISIBLE);
			holder.loading.setVisibility(View.GONE);
			frameAnimation.start();
			break;
		// Any other statusPlay value leaves the visibilities as the recycled view last had them.
		default:
			break;
		}
		// Listeners are replaced on every bind so that the captured item and position belong to
		// the row now shown.
		holder.btnAudio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				listener.click_playaudio(item, position);
			}
		});
		holder.title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				listener.click_Item(item, position);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				listener.click_Item(item, position);
			}
		});
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// The row id is the word's Id; together with hasStableIds the ListView relies on it being
		// distinct per word.
		WordObj item = getItem(position);
		return item.Id;
	}

	@Override
	public Filter getFilter() {
		if (filter == null)
			filter = new ComplexFilter();

		return filter;
	}

	private class ComplexFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults flt = new FilterResults();

			if (constraint != null && constraint.toString().length() > 0) {
				String filterString = constraint.toString().toUpperCase();
				ArrayList<WordObj> list = new ArrayList<WordObj>();
				WordObj item = null;
				for (int i = 0; i < WordAdapter.this.items.size(); i++) {
					item = WordAdapter.this.items.get(i);
					if (item.title.toUpperCase().startsWith(filterString))
						list.add(item);
				}
				flt.count = list.size();
				flt.values = list;
			} else {
				synchronized (this) {
					flt.values = new ArrayList<WordObj>(WordAdapter.this.items);
					flt.count = WordAdapter.this.items.size();
				}
			}

			return flt;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults filterResults) {

			// Runs on the UI thread and rebuilds the displayed list in the order of the matches.
			filtered = (ArrayList<WordObj>) filterResults.values;
			notifyDataSetChanged();
			clear();
			int len = filtered.size();
			for (int i = 0; i < len; i++)
				add(filtered.get(i));

			notifyDataSetInvalidated();
		}
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
