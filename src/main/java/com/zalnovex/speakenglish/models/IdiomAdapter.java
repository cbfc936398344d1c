package com.zalnovex.speakenglish.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.zalnovex.speakenglish.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List of idiom titles with a case-insensitive title filter.
 */
public class IdiomAdapter extends ArrayAdapter<IdiomObj> 
{
	private int 					   resource;
	private LayoutInflater             li;
	
	public ArrayList <IdiomObj> items = null;
	private ArrayList <IdiomObj> filtered = null;
	public Context context;
	public int indexSelected = -1;
	private Filter filter;
	
	/**
	 * The base adapter shows its own copy of the list passed here, and the filter rewrites that
	 * copy. items keeps a full copy as the filter's source.
	 */
	public IdiomAdapter (Context context, int resource, List<IdiomObj> items) 
	{
		super(context, resource, new ArrayList<IdiomObj>(items));
		this.items    = new ArrayList<IdiomObj>();
		this.filtered = new ArrayList <IdiomObj>();
		setListData(items);
		this.resource = resource;
		this.context  = context;
		this.li       = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setListData (List<IdiomObj> items)
	{
		this.items.clear(); 
		this.filtered.clear();
		this.items.addAll(items);
		this.filtered.addAll(this.items);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		IdiomObj item = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView   = li.inflate(resource, parent, false);
			holder        = new ViewHolder ();
			holder.title     = (TextView)    convertView.findViewById(R.id.word_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag ();
		}
		
		if (item != null) 
		{	
			holder.title.setText(item.title);
		}
		return convertView;
	}

	/**
	 * hasStableIds returns true, so Id must be unique per row.
	 */
	public long getItemId (int position) {
		IdiomObj item = getItem (position);
		return item.Id;
	}
	
	@Override
	public Filter getFilter () {
		if (filter == null)
			filter = new ComplexFilter();
		
		return filter;
	}
	
	@Override
	public boolean hasStableIds () {
		return true;
	}
	
	private static class ViewHolder {
		TextView title;
	}
	
	@SuppressLint("DefaultLocale")
	private class ComplexFilter extends Filter {

		/**
		 * Runs off the UI thread. Both sides are upper-cased in the default locale, and the full
		 * items list is always scanned, so titles must be non-null. A null or empty pattern
		 * returns a copy of items.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence pattern) {
			FilterResults fResults = new FilterResults();
			if ((pattern != null)&&(pattern.toString().length() > 0)) {
				String str = pattern.toString().toUpperCase();
				ArrayList<IdiomObj> filter = new ArrayList<IdiomObj>();
				for (int i=0; i<items.size(); i++) 
				{
					IdiomObj o = items.get(i);
					if (o.title.toUpperCase().contains(str)) {
						filter.add(o);
					}
				}
				fResults.count  = filter.size();
				fResults.values = filter;
			} else {
				synchronized (this) {
					fResults.values = new ArrayList<IdiomObj>(items);
					fResults.count  = items.size();
				}
			}
			return fResults;
		}
		
		/**
		 * clear() and add() rewrite the adapter's own list; the caller's list stays complete.
		 */
		@Override
		protected void publishResults(CharSequence pattern, FilterResults results) {
			filtered = (ArrayList<IdiomObj>) results.values;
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
