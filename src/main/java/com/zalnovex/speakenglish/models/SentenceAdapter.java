/*
 * Shows dialogue lines as HTML with the speaker name in bold, sizes each row's line count from the
 * measured text width, and filters rows by speaker name. items keeps the full list while the list
 * given to ArrayAdapter holds what is shown. The filter matches against items and rewrites the
 * shown list, so an empty query brings every line back.
 */
package com.zalnovex.speakenglish.models;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.activity.BaseActivity;
import com.zalnovex.speakenglish.utils.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class SentenceAdapter extends ArrayAdapter<SenteceObj> {
	
	public ArrayList<SenteceObj> items = null;
	private ArrayList<SenteceObj> filtered = null;
	private Filter filter;
		
	public Context context;
	private int resource;
	private LayoutInflater li;
	
	public SentenceAdapter(Context context, int resource, List<SenteceObj> items) {
		super(context, resource, items);
		this.items = new ArrayList<SenteceObj>();
		this.filtered = new ArrayList<SenteceObj>();
		
		this.setListData(items);

		this.resource = resource;
        this.context = context;
        
        li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Copies the list into both items and filtered; neither change reaches the list ArrayAdapter
	 * displays.
	 */
	public void setListData(List<SenteceObj> items) {
    	this.items.clear();
    	this.filtered.clear();
    	this.items.addAll(items);
    	this.filtered.addAll(this.items);
    }
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		SenteceObj item = getItem(position);
		
		ViewHolder holder = null;
		
		if (convertView == null) {
			convertView = li.inflate(resource, parent, false);
            holder = new ViewHolder();
            
            holder.sentence = (TextView) convertView.findViewById(R.id.item_sentence);
            // Set once per inflated view, since recycled rows keep their typeface.
            holder.sentence.setTypeface(BaseActivity.font);
            
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
		
		if (item != null) {
			holder.sentence.setSelected(item.isSelected);
			// From Android N the flag-taking Html.fromHtml is used; older versions only have the
			// one-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				holder.sentence.setText(Html.fromHtml(item.fullContent, Html.FROM_HTML_MODE_LEGACY));
            } else {
            	holder.sentence.setText(Html.fromHtml(item.fullContent));
            }
			// Lines are the whole number of available widths the plain text spans, plus one: with
			// 990 pixels available and text measuring 2100, (int) 2100 / 990 = 2, giving 3 lines,
			// and text of exactly 1980 also gives 3; an available width of 0 makes the division
			// throw.
			int screenSize = BaseActivity.SCREEN_WIDTH - (int) AppConstants.convertDpToPixel(30, context);
			float charSize = holder.sentence.getPaint().measureText(item.name + ": " + item.sentence);
			int numbLines = ((int) charSize / screenSize) + 1;
			holder.sentence.setLines(numbLines);
		}
		
		return convertView;
	}
	
	@Override        
	public Filter getFilter() {            
	    // Created on first request and then reused, so all callers share one filter.
	    if (filter == null) {
	        filter = new ComplexFilter();
	    }
	    return filter;
	}
	
    private static class ViewHolder { 
    	TextView sentence;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    @Override
    public boolean hasStableIds() {
        return true;
    }

    private class ComplexFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence sequence) {
            FilterResults filterResults = new FilterResults();
            // A non-empty query keeps items whose speaker name contains it, compared in upper case
            // so case is ignored; a null or empty query returns a copy of all items.
            if (sequence != null && sequence.toString().length() > 0) {
                ArrayList<SenteceObj> tempList = new ArrayList<SenteceObj>();
                // match sentences by speaker name
                String filterSeq = sequence.toString().toUpperCase();
	            for (int i=0; i < items.size(); i++) {
	            	SenteceObj sen = items.get(i);
	            	if (sen.name.toUpperCase().contains(filterSeq)) {
	                    tempList.add(sen);
	                }
	            }
                filterResults.count = tempList.size();
                filterResults.values = tempList;
            } else {
            	synchronized (this) {
            		filterResults.values = new ArrayList<SenteceObj>(items);
                    filterResults.count = items.size();
				}
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence sequence, FilterResults results) {
            // clear and add rewrite the list ArrayAdapter was built with, which is the caller's
            // list; items is a separate copy, so later filters still see every line.
            filtered = (ArrayList<SenteceObj>) results.values;
            notifyDataSetChanged();
            clear();
            for(int i = 0, l = filtered.size(); i < l; i++)
            	add(filtered.get(i));
            notifyDataSetInvalidated();
        }
   }
    
}
