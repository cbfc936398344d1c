/*
 * Shows AppObj rows with name and icon and lets them be narrowed by a case-insensitive substring
 * of the app name. items keeps the full list; the filter always searches items on a worker thread,
 * then publishResults rebuilds the adapter's own list from the matches on the main thread. Because
 * matches are never taken from the displayed rows, typing more narrows the list and deleting text
 * brings rows back.
 */
package com.zalnovex.speakenglish.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MoreAppAdapter extends ArrayAdapter<AppObj> {
	/**
	 * Full list that filtering never modifies; each search starts again from it.
	 */
	public ArrayList<AppObj> items = null;
	/**
	 * Last filter result; publishResults copies it into the adapter's displayed list.
	 */
	private ArrayList<AppObj> filtered = null;
	private Filter filter;
	public int indexSelected = -1;
	
	public MoreAppAdapter(Context context, int resource, List<AppObj> objects) {
		super(context, resource, objects);
		items = new ArrayList<AppObj>();
		filtered = new ArrayList<AppObj>();
		setListData(objects);
		this.resource = resource;
		this.context = context;		
		
		this.li=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Resets both lists to the new data but does not change what the adapter displays until a
	 * filter runs.
	 */
	public void setListData(List<AppObj> objects){
		items.clear();
		filtered.clear();
		items.addAll(objects);
		filtered.addAll(items);
	}
	
	@Override
	public long getItemId(int position) {
		return getItem(position).appID.intValue();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	/***
	 * Holder for the list items.
	 */
	private static class ViewHolder {
		TextView name;
		ImageView icon;
	}

	private int resource;
	private LayoutInflater li;
	public Context context;

	/***
	 * Builds a row showing the app's name and icon.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppObj item= getItem(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = li.inflate(resource, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView)convertView.findViewById(R.id.item_app_name);
			viewHolder.name.setTypeface(BaseActivity.font);
			viewHolder.icon = (ImageView)convertView.findViewById(R.id.item_app_icon);
			
			convertView.setTag(viewHolder);
		} else{
			viewHolder = (ViewHolder)convertView.getTag();
		}

		if(item != null){
			viewHolder.name.setText(item.appName);
	
			viewHolder.icon.setImageBitmap(item.appIcon);
		}

		return convertView;
	}

	/**
	 * Creates one filter on first use and returns the same instance after that.
	 */
	@Override
	public Filter getFilter() {
		if (filter == null) filter = new ComplexFilter();
		return filter;
	}

	/***
	 * Custom implementation of Filter.
	 * 
	 */
	private class ComplexFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// NOTE: this function is executed in a worker thread
			FilterResults result = new FilterResults();
			// Case-insensitive substring match on appName: "eng" matches "Speak English". A null
			// or empty constraint returns a copy of the items list.
			if (constraint != null && constraint.toString().length() > 0) {
				String strConstraint = constraint.toString().toUpperCase();
				ArrayList<AppObj> temp = new ArrayList<AppObj>();
				AppObj item = null;
				for (int i = 0; i < items.size(); i++) {
					item = items.get(i);
					if ((item.appName.toUpperCase()).contains(strConstraint)) {
						temp.add(item);
					}
				}

				result.count = temp.size();
				result.values = temp;
			}

			else {
				synchronized (this) {
					// Returns a copy so that publishResults, which clears the adapter's list,
					// cannot change items.
					result.values = new ArrayList<AppObj>(items);
					result.count = items.size();
				}
			}

			return result;
		}

		/***
		 * Method is run on the main thread.
		 * 
		 */
		@SuppressWarnings("unchecked") @Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// clear() and each add() change the list getView reads through getItem. The final
			// notifyDataSetInvalidated tells the list view to rebuild from the new contents.
			filtered = (ArrayList<AppObj>) results.values;
			notifyDataSetChanged();
			clear();
			int count = filtered.size();
			for (int i = 0; i < count; i++) {
				add(filtered.get(i));
			}
			notifyDataSetInvalidated();
		}
	}	
}
