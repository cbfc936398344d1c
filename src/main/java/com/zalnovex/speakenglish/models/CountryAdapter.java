/*
 * Builds the country list rows from CountryObj items, inflating each row once and keeping its
 * views in a ViewHolder stored as the view's tag, so a recycled row skips the findViewById
 * lookups. Headers and countries share one layout and differ only in which part is visible. The
 * highlight reads the static BaseActivity.countryID_selected only while a row is bound, so
 * changing it moves the highlight only after the list rebinds its rows.
 */
package com.zalnovex.speakenglish.models;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.activity.BaseActivity;

import java.util.List;

/**
 * Country menu rows. ID -1 rows are area headers (name only); other rows show the country's icon
 * and name, and the one equal to BaseActivity.countryID_selected is highlighted. Every row,
 * headers included, reports its clicks.
 */
public class CountryAdapter extends ArrayAdapter<CountryObj> {
	private int resource;
	private LayoutInflater li;
	private CountryListener listener;

	/**
	 * The listener is stored as given and first used inside a row's click handler, so a null
	 * listener fails only when a row is clicked.
	 */
	public CountryAdapter(Context context, int resource, List<CountryObj> objects, CountryListener listener) {
		super(context, resource, objects);
		this.resource = resource;
		this.listener = listener;
		li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public static abstract class CountryListener {
		public abstract void click_item(CountryObj item, int index);
	}

	private static class ViewHolder {
		TextView header, name;
		ImageView icon;
		View layout;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CountryObj item = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = li.inflate(resource, parent, false);
			holder = new ViewHolder();
			holder.header = (TextView) convertView.findViewById(R.id.country_header);
			// Fonts are applied once, when the row is inflated, and recycled rows keep them.
			holder.header.setTypeface(BaseActivity.fontBold);
			holder.layout = convertView.findViewById(R.id.country_layout);
			holder.icon = (ImageView) convertView.findViewById(R.id.country_icon);
			holder.name = (TextView) convertView.findViewById(R.id.country_name);
			holder.name.setTypeface(BaseActivity.font);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Recycled rows: both branches set every visibility again.
		if (item.ID == -1) {
			holder.header.setText(item.name);
			holder.header.setVisibility(View.VISIBLE);
			holder.layout.setVisibility(View.GONE);
		} else {
			holder.header.setVisibility(View.GONE);
			holder.layout.setVisibility(View.VISIBLE);
			holder.name.setText(item.name);
			holder.icon.setImageBitmap(item.appIcon);
			// setSelected and the background colour use the same test, so the selected row gets
			// 0xFFBBDEFB and every other country row gets white, which also clears a highlight
			// left by a recycled row.
			holder.layout.setSelected(item.ID == BaseActivity.countryID_selected);
			holder.layout.setBackgroundColor(item.ID == BaseActivity.countryID_selected ? 0xFFBBDEFB : Color.WHITE);
		}

		// A new listener is attached on each bind so that it captures this row's item and
		// position, because a recycled view would otherwise report its earlier item.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.click_item(item, position);
			}
		});
		return convertView;
	}
}
