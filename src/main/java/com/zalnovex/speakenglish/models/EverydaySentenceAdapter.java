/*
 * Binds sentence rows to a list view and filters them by a case-insensitive substring of their
 * name. Each row is either a sentence with its own audio button or a play-all row (ID 100 or -1),
 * and a spinner replaces the row's button while the item is loading. A tap anywhere on a row calls
 * the listener's click_play with that row's item and position. The base adapter's list and the
 * separate items copy are related as follows: the filter always searches items, then rewrites the
 * base adapter's list with the matches.
 */
package com.zalnovex.speakenglish.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class EverydaySentenceAdapter extends ArrayAdapter<EverydaySenteceObj> 
{
	private int 					   resource;
	private LayoutInflater             li;
	
	public ArrayList <EverydaySenteceObj> items = null;
	private ArrayList <EverydaySenteceObj> filtered = null;
	public Context context;
	public int indexSelected         = -1;
	private Filter filter;
	
	private SentenceListener listener       = null;
	
	/**
	 * super receives the caller's list itself, so getItem and getCount read that list, and the
	 * filter's clear() and add() rewrite it; items is a separate full copy that the filter
	 * searches.
	 */
	public EverydaySentenceAdapter (Context context, int resource, List<EverydaySenteceObj> items, SentenceListener _listener) 
	{
		super(context, resource, items);
		this.items    = new ArrayList<EverydaySenteceObj>();
		this.filtered = new ArrayList <EverydaySenteceObj>();
		setListData(items);
		this.resource = resource;
		this.context  = context;
		this.listener = _listener;
		this.li       = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Refills items and filtered only, so the rows on screen stay the same until the filter runs
	 * again.
	 */
	public void setListData (List<EverydaySenteceObj> list)
	{
		items.clear(); 
		filtered.clear();
		items.addAll(list);
		filtered.addAll(items);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		final EverydaySenteceObj item = getItem(position);
		ViewHolder holder;
		// Child views are looked up once per inflated row and cached in the tag; recycled rows
		// reuse that holder.
		if (convertView == null) 
		{
			convertView = li.inflate (resource, parent, false);
			holder = new ViewHolder ();
			
			holder.name       = (TextView) convertView.findViewById(R.id.item_name);
			holder.name.setTypeface(BaseActivity.font);
			holder.btnAudio   = (ImageButton) convertView.findViewById(R.id.btnAudio);
			holder.layoutAllAudio = (LinearLayout) convertView.findViewById(R.id.layout_audio_all);
			holder.layoutItem = (RelativeLayout) convertView.findViewById(R.id.layout_tem);
			holder.imgAudioAll= (ImageView) convertView.findViewById(R.id.btnAudioAll);
			holder.p1         = (ProgressBar) convertView.findViewById(R.id.progress1);
			holder.p2         = (ProgressBar) convertView.findViewById(R.id.progress2);
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag ();
		}
		
		if (item != null) 
		{
			// IDs 100 and -1 mark the "play all" row instead of a sentence
			if (item.ID == 100 || item.ID == -1) {
				holder.layoutAllAudio.setVisibility(View.VISIBLE);
				holder.name.setVisibility(View.GONE);
				holder.btnAudio.setVisibility(View.GONE);
			}
			else {
				// FROM_HTML_MODE_LEGACY is available from API 24; older releases use the
				// one-argument form.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					holder.name.setText(Html.fromHtml(item.name, Html.FROM_HTML_MODE_LEGACY));
				} else {
					holder.name.setText(Html.fromHtml(item.name));
				}
				holder.name.setVisibility(View.VISIBLE);
				holder.btnAudio.setVisibility(View.VISIBLE);
				holder.layoutAllAudio.setVisibility(View.GONE);
			}
			
			// The loading state swaps a spinner with the button of the same kind: p1 with btnAudio
			// for sentence rows, p2 with imgAudioAll for the play-all row.
			holder.p1.setVisibility(View.GONE);
			holder.p2.setVisibility(View.GONE);
			// Both spinners were hidden just above, so a recycled row never shows a spinner left
			// over from its previous item.
			if (item.isloading) {
				if (item.ID != 100 && item.ID != -1) {
					holder.p1.setVisibility(View.VISIBLE);
					holder.btnAudio.setVisibility(View.INVISIBLE);
				}
				else {
					holder.p2.setVisibility(View.VISIBLE);
					holder.imgAudioAll.setVisibility(View.INVISIBLE);
				}
			} else {
				if (item.ID != 100 && item.ID != -1) {
					holder.p1.setVisibility(View.GONE);
					holder.btnAudio.setVisibility(View.VISIBLE);
				}
				else {
					holder.p2.setVisibility(View.GONE);
					holder.imgAudioAll.setVisibility(View.VISIBLE);
				}
			}
			
			// This check runs after the loading branch, so a missing or empty audio value hides
			// the button even when that branch has just made it visible.
			if (item.audio == null || item.audio.length() == 0) {
				if (item.ID != 100 && item.ID != -1) {
					holder.btnAudio.setVisibility(View.GONE);
				}
				else {
					holder.imgAudioAll.setVisibility(View.GONE);
				}
			}
		}
		
		// The reset is needed because a recycled view may still carry the tint; for example,
		// positions 0 and 2 get 0x33CCCCCC, a light gray at low alpha, while position 1 stays
		// white.
		holder.layoutItem.setBackgroundColor(Color.WHITE);
		if (position % 2 == 0)
			holder.layoutItem.setBackgroundColor(0x33CCCCCC);
		
		// Listeners are set again on each bind because a recycled view may now show another item
		// and position; all five call click_play with the same arguments, so listener must be
		// non-null.
		holder.btnAudio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.click_play(item, position);
			}
		});

		holder.layoutAllAudio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.click_play(item, position);
			}
		});

		holder.layoutItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.click_play(item, position);
			}
		});

		holder.name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.click_play(item, position);
			}
		});

		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.click_play(item, position);
			}
		});
		return convertView;
	}

	/**
	 * Returns the item's ID as the row id, so every play-all row reports 100 or -1.
	 */
	public long getItemId (int position) {
		EverydaySenteceObj item = getItem (position);
		return item.ID;
	}
	
	@Override
	public Filter getFilter ()
	{
		if (filter == null)
			filter = new ComplexFilter();
		
		return filter;
	}
	
	@Override
	public boolean hasStableIds () {
		return true;
	}
	
	public static abstract class SentenceListener 
	{
		public abstract void click_play (EverydaySenteceObj item, int index);
	}
	
	private static class ViewHolder {
		TextView   name;
		ImageButton btnAudio;
		LinearLayout layoutAllAudio;
		RelativeLayout layoutItem;
		ImageView imgAudioAll;
		ProgressBar p1;
		ProgressBar p2;
	}
	
	@SuppressLint("DefaultLocale")
	private class ComplexFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence pattern) {
			FilterResults fResults = new FilterResults();
			if ((pattern != null)&&(pattern.toString().length() > 0)) {
				// Both sides are upper-cased in the default locale, so the pattern "how" matches
				// "How are you?"; every name in items must be non-null.
				String str = pattern.toString().toUpperCase();
				ArrayList<EverydaySenteceObj> filter = new ArrayList<EverydaySenteceObj>();
				for (int i=0; i<items.size(); i++) 
				{
					EverydaySenteceObj o = items.get(i);
					if (o.name.toUpperCase().contains(str)) {
						filter.add(o);
					}
				}
				fResults.count  = filter.size();
				fResults.values = filter;
			} else {
				// A null or empty pattern returns a copy of all of items.
				synchronized (this) {
					fResults.values = new ArrayList<EverydaySenteceObj>(items);
					fResults.count  = items.size();
				}
			}
			return fResults;
		}
		
		@Override
		protected void publishResults(CharSequence pattern, FilterResults results) {
			// Replaces the rows the base adapter holds with the results; count is not read here.
			filtered = (ArrayList<EverydaySenteceObj>) results.values;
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
