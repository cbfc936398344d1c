/*
 * Shows quiz games in a list that can be filtered by title. The adapter keeps items, the full list
 * from setListData, apart from the rows ArrayAdapter displays. ComplexFilter searches items on a
 * worker thread, and publishResults replaces the displayed rows with the matches. A tap on a row
 * or on either of its two text views goes to listener.click_item with that row's item and
 * position.
 */
package com.zalnovex.speakenglish.models;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class QuizGameAdapter extends ArrayAdapter<QuizGameObj> {

	
	private LayoutInflater li;
	private int resource;
	
	public Context context;
	/**
	 * items is the full list that the filter always searches, so a narrower query never runs only
	 * on the results of an earlier one.
	 */
	public ArrayList<QuizGameObj> items = null;
	private ArrayList<QuizGameObj> filtered = null;
	private Filter filter;
	public QuizListener listener;

	
	public static abstract class QuizListener {
		public abstract void click_item(QuizGameObj item, int position);
	}

	public QuizGameAdapter(Context context, int layout,
			List<QuizGameObj> items, QuizListener listener) {
		
		super(context, layout, items);
		this.items = new ArrayList<QuizGameObj>();
		this.filtered = new ArrayList<QuizGameObj>();
		setListData(items);
		this.resource = layout;
		this.context = context;
		this.listener = listener;

		this.li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Replaces both lists with data; it does not change the rows ArrayAdapter shows, which only
	 * the filter rewrites.
	 */
	public void setListData(List<QuizGameObj> data) {
		this.items.clear();
		this.filtered.clear();
		this.items.addAll(data);
		this.filtered.addAll(data);
	}

	private static class ViewHolder {
		TextView name;
		TextView desc;
		TextView txtCompleted;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final QuizGameObj item = getItem(position);
		final int pos = position;
		// A new row is inflated and its text views are looked up once, then kept in the tag so
		// recycled rows skip findViewById.
		if (convertView == null) {
			convertView = this.li.inflate(this.resource, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.game_name);
			viewHolder.name.setTypeface(BaseActivity.fontBold);
			viewHolder.name.setClickable(false);

			viewHolder.desc = (TextView) convertView
					.findViewById(R.id.game_desc);
			viewHolder.desc.setTypeface(BaseActivity.font);
			viewHolder.desc.setClickable(false);
			
			viewHolder.txtCompleted = (TextView) convertView
					.findViewById(R.id.game_completed);
			viewHolder.txtCompleted.setTypeface(BaseActivity.fontThink);
			
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (item != null) {			
			viewHolder.name.setText(item.title);
			// A completed quiz shows its score: num_result 7 and q_num 10 give "Your score: 7/10"
			// in dark red. Otherwise the line reads "10 Questions" in grey.
			if (item.isCompleted==1) {
				viewHolder.txtCompleted.setVisibility(View.VISIBLE);
				viewHolder.desc.setText("Your score: "+item.num_result+"/"+item.q_num);
				viewHolder.desc.setTextColor(Color.parseColor("#9D1018"));
			} else {
				viewHolder.txtCompleted.setVisibility(View.GONE);	
				viewHolder.desc.setText(item.q_num+" Questions");
				viewHolder.desc.setTextColor(Color.parseColor("#999999"));
			}
			
			
		}
		// Listeners are set on every bind, not only on inflate, because a recycled row must report
		// its new item and position; listener must be set before any tap.
		viewHolder.name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.click_item(item, pos);

			}
		});
		viewHolder.desc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.click_item(item, pos);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.click_item(item, pos);
			}
		});

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// Returns the quiz's own Id, which hasStableIds promises stays tied to the same quiz.
		QuizGameObj item = getItem(position);
		return item.Id;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public Filter getFilter() {
		if (filter == null)
			filter = new ComplexFilter();

		return filter;
	}

	private class ComplexFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence query) {

			FilterResults filterResults = new FilterResults();
			// Matching ignores case: query "ver" becomes "VER" and finds a title such as "Past
			// Verbs" through "PAST VERBS".
			if (query != null && query.toString().length() > 0) {
				query = query.toString().toUpperCase();

				List<QuizGameObj> filters = new ArrayList<QuizGameObj>();

				for (int i = 0; i < items.size(); i++) {
					QuizGameObj obj = items.get(i);
					if (obj.title.toUpperCase().contains(query)) {
						filters.add(obj);
					}
				}

				filterResults.count = filters.size();
				filterResults.values = filters;

			} else {

				synchronized (this) {
					// An empty or null query returns a copy of the full items list.
					filterResults.values = new ArrayList<QuizGameObj>(items);
					filterResults.count = items.size();
				}
			}

			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Runs on the UI thread; the cleared rows are refilled with the matches, then
			// notifyDataSetInvalidated makes the list redraw.
			filtered = (ArrayList<QuizGameObj>) results.values;
			QuizGameAdapter.this.notifyDataSetChanged();
			QuizGameAdapter.this.clear();

			int count = filtered.size();
			for (int i = 0; i < count; i++) {

				QuizGameAdapter.this.add(filtered.get(i));
			}
			QuizGameAdapter.this.notifyDataSetInvalidated();
		}
	}
}
