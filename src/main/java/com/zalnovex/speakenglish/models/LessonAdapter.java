/*
 * Binds LessonAdapter rows to LessonObj items, reusing inflated rows through a ViewHolder kept in
 * each view's tag. Every bind rewrites the thumbnail, title, completed mark and star from the
 * item, so a recycled row never shows an earlier lesson's state. Row ids come from the lesson's
 * Id, and hasStableIds tells the list that an id stays with its lesson when the data changes.
 */
package com.zalnovex.speakenglish.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.activity.BaseActivity;

import java.util.List;

/**
 * Lesson rows: thumbnail, title, a "Completed" mark and a like star (filled and selected when
 * liked). The star reports click_like; the rest of the row reports click_Item.
 */
public class LessonAdapter extends ArrayAdapter<LessonObj> {
	private int resource;
	private LayoutInflater li;
	private ESLListener listener;

	public LessonAdapter(Context context, int resource, List<LessonObj> objects, ESLListener listener) {
		super(context, resource, objects);
		this.resource = resource;
		this.listener = listener;
		li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public static abstract class ESLListener {
		public abstract void click_like(LessonObj item, int position);

		public abstract void click_Item(LessonObj item, int position);
	}

	private static class ViewHolder {
		ImageView thumb;
		TextView title, completed;
		ImageButton like;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LessonObj item = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = li.inflate(resource, parent, false);
			holder = new ViewHolder();
			holder.thumb = (ImageView) convertView.findViewById(R.id.lesson_thumb);
			holder.title = (TextView) convertView.findViewById(R.id.lesson_title);
			holder.title.setTypeface(BaseActivity.font);
			holder.completed = (TextView) convertView.findViewById(R.id.lesson_completed);
			holder.like = (ImageButton) convertView.findViewById(R.id.lesson_like);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The ic_topic placeholder is set explicitly when there is no bitmap, so a recycled row
		// does not keep another lesson's thumbnail.
		if (item.bmThumb != null)
			holder.thumb.setImageBitmap(item.bmThumb);
		else
			holder.thumb.setImageResource(R.mipmap.ic_topic);
		holder.title.setText(item.title);
		// isCompleted and isLiked are int flags, and only the value 1 counts: 0 or any other value
		// shows the lesson as not completed and not liked.
		holder.completed.setVisibility(item.isCompleted == 1 ? View.VISIBLE : View.GONE);
		holder.like.setSelected(item.isLiked == 1);
		holder.like.setImageResource(item.isLiked == 1 ? android.R.drawable.btn_star_big_on
				: android.R.drawable.btn_star_big_off);

		// Listeners are rebound on every bind to capture the current item and position.
		holder.like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The star is its own clickable child, so a tap on it is consumed there and goes
				// to click_like without also firing click_Item on the row.
				listener.click_like(item, position);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.click_Item(item, position);
			}
		});
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// The row id is the lesson's own Id rather than its position, so two lessons with the same
		// Id would get the same row id.
		return getItem(position).Id;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
