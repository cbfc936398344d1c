/*
 * Binds VideoObj rows into a ListView. Position 0 is drawn as a header block with title, view
 * count, like/download/share buttons and an optional start-ad strip, and every other position as a
 * compact video row with thumbnail, duration and counters. Every tap goes to a VideoSmallListener
 * together with the row's item and position, so the adapter itself changes no data. The full list
 * lives in items, set by setListData. ComplexFilter searches items and refills the adapter's
 * displayed list with the matches, so after a filter runs getView and getItem see only the
 * filtered set.
 */
package com.zalnovex.speakenglish.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.activity.BaseActivity;
import com.zalnovex.speakenglish.utils.CircleImage;
import com.zalnovex.speakenglish.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoSmallAdapter extends ArrayAdapter<VideoObj> {
	/**
	 * The unfiltered source that every filter pass searches; setListData replaces it wholesale,
	 * and filtering never changes it.
	 */
	public ArrayList<VideoObj> items = null;
	/**
	 * The last published filter result; setListData fills it and publishResults swaps it.
	 */
	private ArrayList<VideoObj> filtered = null;
	private int resource;
	public Context context;
	private LayoutInflater li;
	public VideoSmallListener listener;
	/**
	 * Created lazily by getFilter and then reused, so one filter instance serves every query.
	 */
	private Filter filter;

	/**
	 * Caches the child views of an inflated row in the row's tag, so recycled rows skip
	 * findViewById. It holds both the header and the video-row views because one inflated view can
	 * be shown as either.
	 */
	private static class ViewHolder {
		// large item //
		TextView title;
		TextView duration;
		TextView txtCompleted;
		ImageView imgThumb;
		Button btnLike, btnView;
		RelativeLayout item_video_layout, item_0_layout;

		// start ads
		RelativeLayout startAd_layout;
		ImageView startAdIcon;
		TextView startAdName;

		TextView name0;
		Button view0;
		ImageButton like0, down0, share0;
	}

	/**
	 * The list given here goes to the base adapter as the displayed data, while setListData copies
	 * it into items and filtered; later filtering works from items.
	 */
	public VideoSmallAdapter(Context context, int textViewResourceId,
			List<VideoObj> objects, VideoSmallListener listener) {
		super(context, textViewResourceId, objects);
		items = new ArrayList<VideoObj>();
		filtered = new ArrayList<VideoObj>();
		setListData(objects);
		resource = textViewResourceId;
		this.context = context;
		this.listener = listener;
		li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Rebuilds items and filtered as copies of data. It neither touches the base adapter's
	 * displayed list nor notifies the view, so what getView shows changes only when a filter
	 * publishes or the base list is updated.
	 */
	public void setListData(List<VideoObj> data) {
		items.clear();
		filtered.clear();
		items.addAll(data);
		filtered.addAll(items);
	}

	/**
	 * Receives every tap in the list; each callback gets the tapped row's item and its position in
	 * the displayed list.
	 */
	public abstract static class VideoSmallListener {
		abstract public void click_down(VideoObj item, int position);

		abstract public void click_item(VideoObj item, int position);

		abstract public void click_like(VideoObj item, int position);

		abstract public void click_share(VideoObj item, int position);

		abstract public void click_startAds(VideoObj item, int position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final VideoObj item = getItem(position);
		ViewHolder holder = null;
		// New rows are inflated without being attached to the parent, because the ListView
		// attaches them itself; the holder is built once per inflated view.
		if (convertView == null) {
			convertView = li.inflate(resource, parent, false);
			holder = new ViewHolder();
			holder.item_video_layout = (RelativeLayout) convertView
					.findViewById(R.id.video_small_layout);
			holder.title = (TextView) convertView
					.findViewById(R.id.item_video_name);
			// Fonts are set only at inflation, because recycled views keep them.
			holder.title.setTypeface(BaseActivity.fontBold);
			holder.duration = (TextView) convertView
					.findViewById(R.id.video_duration);
			holder.duration.setTypeface(BaseActivity.font);
			holder.txtCompleted = (TextView) convertView
					.findViewById(R.id.video_completed);
			holder.txtCompleted.setTypeface(BaseActivity.fontThink);
			holder.imgThumb = (ImageView) convertView
					.findViewById(R.id.item_video_imgthumb);
			holder.btnLike = (Button) convertView
					.findViewById(R.id.item_video_btnLike);
			holder.btnView = (Button) convertView
					.findViewById(R.id.item_video_btnView);

			holder.item_0_layout = (RelativeLayout) convertView
					.findViewById(R.id.video_small_index0);
			// start ads
			holder.startAd_layout = (RelativeLayout) convertView
					.findViewById(R.id.startAd_Layout);
			holder.startAdIcon = (ImageView) convertView
					.findViewById(R.id.startAd_icon);
			holder.startAdName = (TextView) convertView
					.findViewById(R.id.startAd_name);

			holder.name0 = (TextView) convertView.findViewById(R.id.name0);
			holder.view0 = (Button) convertView.findViewById(R.id.view0);
			holder.like0 = (ImageButton) convertView.findViewById(R.id.like0);
			holder.share0 = (ImageButton) convertView.findViewById(R.id.share0);
			holder.down0 = (ImageButton) convertView.findViewById(R.id.down0);
			convertView.setTag(holder);
		} else {
			// A recycled view reuses its holder, so every field below must be reset, since the
			// view may still show another row's data.
			holder = (ViewHolder) convertView.getTag();
		}
		if (item != null) {
			// Position 0 always uses the header layout, whatever item it holds. A recycled view
			// can switch between the two layouts, so both visibilities are set on every bind.
			if (position == 0) {
				holder.item_video_layout.setVisibility(View.GONE);
				holder.item_0_layout.setVisibility(View.VISIBLE);
				// The header's background takes no taps, also in a view recycled from a video row.
				convertView.setOnClickListener(null);

				// item 0 - start
				if (item.startAds != null) {
					holder.startAd_layout.setVisibility(View.VISIBLE);
					if (item.startAds.getImageBitmap() != null) {
						final CircleImage mCircleImage = new CircleImage(
								context);
						holder.startAdIcon.setImageBitmap(mCircleImage
								.transform(item.startAds.getImageBitmap()));
					}
					holder.startAdName.setText(item.startAds.getTitle());
				} else {
					holder.startAd_layout.setVisibility(View.GONE);
				}
				// item 0 - end

				holder.name0.setText(item.title);
				holder.view0.setText(" " + item.num_view);
				holder.like0.setSelected(item.isLiked == 1);
				// The download button is hidden but keeps its space when the video has no mp4
				// path; for example, mp4 "" gives INVISIBLE.
				holder.down0.setVisibility((item.mp4.length() > 0) ? View.VISIBLE
						: View.INVISIBLE);
				holder.down0.setSelected(item.isDownloaded);

				// The ad strip, its icon and its name all route to click_startAds, so a tap
				// anywhere on the ad acts the same. Listeners are set again on every bind so that
				// the captured item and position match the current row.
				holder.startAd_layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						listener.click_startAds(item, position);
					}
				});
				holder.startAdIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.click_startAds(item, position);

					}
				});
				holder.startAdName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.click_startAds(item, position);

					}
				});

				holder.like0.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.click_like(item, position);

					}
				});

				holder.down0.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.click_down(item, position);

					}
				});
				holder.share0.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.click_share(item, position);

					}
				});
			} else {
				// For video rows, the completed label shows only when isCompleted is 1, and the
				// duration text comes from StringUtil.getStringforTime applied to item.time.
				holder.item_video_layout.setVisibility(View.VISIBLE);
				holder.item_0_layout.setVisibility(View.GONE);

				holder.title.setText(item.title);

				holder.txtCompleted
						.setVisibility((item.isCompleted == 1) ? View.VISIBLE
								: View.GONE);
				holder.duration.setText(StringUtil.getStringforTime(item.time));
				holder.btnView.setText(" " + item.num_view);
				holder.btnLike.setText(" " + item.num_like);
				holder.btnLike.setSelected(item.isLiked == 1);
				// load image
				if (item.videoThumb != null) {
					holder.imgThumb.setImageBitmap(item.videoThumb);
				} else {
					holder.imgThumb.setImageResource(R.mipmap.ic_topic);
				}

				// The row background, the title and the thumbnail all open the video through
				// click_item. Only btnLike goes to click_like, and btnView gets no listener here.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.click_item(item, position);
					}
				});

				holder.btnLike.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.click_like(item, position);
					}
				});

				holder.title.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.click_item(item, position);
					}
				});
				holder.imgThumb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.click_item(item, position);
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * The row id is the item's Id. Because hasStableIds returns true, the ListView matches rows by
	 * this id across data changes, so Ids need to be distinct.
	 */
	@Override
	public long getItemId(int position) {
		VideoObj item = getItem(position);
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

		/**
		 * Runs on the filter's worker thread and matches titles case-insensitively anywhere in the
		 * text; for example, "love" becomes "LOVE" and matches "I Love You". Every pass searches
		 * the full items list, so "lo" followed by "love" does not narrow an earlier result.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults flt = new FilterResults();

			// A null or empty query returns every item.
			if (constraint != null && constraint.toString().length() > 0) {
				String filterString = constraint.toString().toUpperCase();
				ArrayList<VideoObj> list = new ArrayList<VideoObj>();
				VideoObj item = null;
				for (int i = 0; i < VideoSmallAdapter.this.items.size(); i++) {
					item = VideoSmallAdapter.this.items.get(i);
					if (item.title.toUpperCase().contains(filterString))
						list.add(item);
				}
				flt.count = list.size();
				flt.values = list;
			} else {
				// The empty-constraint result is a copy of `items`, so `filtered` never aliases it.
				synchronized (this) {
					flt.values = new ArrayList<VideoObj>(VideoSmallAdapter.this.items);
					flt.count = VideoSmallAdapter.this.items.size();
				}
			}

			return flt;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults filterResults) {

			// Runs on the UI thread: it swaps in the new result, then rebuilds the displayed list
			// from it in order. The first match therefore becomes position 0 and is drawn as the
			// header.
			filtered = (ArrayList<VideoObj>) filterResults.values;
			notifyDataSetChanged();
			clear();
			int len = filtered.size();
			for (int i = 0; i < len; i++)
				add(filtered.get(i));

			notifyDataSetInvalidated();
		}
	}
}
