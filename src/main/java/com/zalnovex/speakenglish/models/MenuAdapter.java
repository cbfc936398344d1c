/*
 * Feeds a menu list from MenuObj entries. Rows with ID -1 are drawn as bare separator lines; other
 * rows show icon, name and arrow, and the row whose ID equals idSelected gets a dark translucent
 * background. Taps on a normal row's icon, name or body are passed to the MenuListener with the
 * item and its position. Rows are recycled through a ViewHolder kept in the view's tag, so every
 * bind resets visibility, colours and listeners.
 */
package com.zalnovex.speakenglish.models;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends ArrayAdapter<MenuObj> {
	/**
	 * Separate copy filled by setListData; getView and getItemId read through getItem from the
	 * list handed to the superclass, not from this one.
	 */
	public ArrayList<MenuObj> items = null;
	private MenuListener listener = null;
	/**
	 * Compared with item.ID only for non-separator rows, so the default -1 highlights nothing.
	 */
	public int idSelected = -1;
	
	public MenuAdapter(Context context, int resource, List<MenuObj> objects, MenuListener listener) {
		super(context, resource, objects);
		items = new ArrayList<MenuObj>();
		setListData(objects);
		this.resource = resource;
		this.context = context;		
		this.listener = listener;
		
		this.li=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces only this copy; it neither changes the superclass's list nor calls
	 * notifyDataSetChanged.
	 */
	public void setListData(List<MenuObj> objects){
		items.clear();
		items.addAll(objects);
	}
	
	/**
	 * Uses MenuObj.ID as the row id, so all separators share the id -1.
	 */
	@Override
	public long getItemId(int position) {
		return getItem(position).ID;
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
		ImageView imgMenu,imgNext;
		RelativeLayout layout;
		View line;
	}

	private int resource;
	private LayoutInflater li;
	public Context context;

	/***
	 * Builds a menu row; entries with ID -1 are shown as separator lines.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Final so the click listeners below can capture the item and position of this bind.
		final MenuObj item= getItem(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = li.inflate(resource, parent, false);
			viewHolder = new ViewHolder();	
			
			viewHolder.name = (TextView)convertView.findViewById(R.id.item_menu_name);
			viewHolder.name.setTypeface(BaseActivity.font);
			viewHolder.imgMenu = (ImageView)convertView.findViewById(R.id.item_menu_icon);
			viewHolder.imgNext = (ImageView)convertView.findViewById(R.id.item_menu_next);
			viewHolder.layout = (RelativeLayout)convertView.findViewById(R.id.menu_layout);		
			viewHolder.line = convertView.findViewById(R.id.line);
			convertView.setTag(viewHolder);
		} else{
			viewHolder = (ViewHolder)convertView.getTag();
		}

		if(item != null){
			viewHolder.name.setText(item.name);
			viewHolder.imgMenu.setImageBitmap(item.bitmap);

			if(item.ID == -1){
				viewHolder.imgMenu.setVisibility(View.GONE);
				viewHolder.imgNext.setVisibility(View.GONE);
				viewHolder.name.setVisibility(View.GONE);
				viewHolder.line.setVisibility(View.VISIBLE);
				viewHolder.layout.setBackgroundColor(Color.TRANSPARENT);

				//set title menu
				viewHolder.name.setTextColor(Color.parseColor("#62bbb9"));
				viewHolder.name.setTextSize(19);
				viewHolder.name.setTypeface(BaseActivity.fontBold);

			} else {
				viewHolder.imgMenu.setVisibility(View.VISIBLE);
				viewHolder.imgNext.setVisibility(View.VISIBLE);
				viewHolder.name.setVisibility(View.VISIBLE);
				viewHolder.line.setVisibility(View.GONE);

				//set background item menu
				viewHolder.layout.setBackgroundColor(Color.TRANSPARENT);

				viewHolder.name.setTextColor(Color.parseColor("#ffffff"));
				viewHolder.name.setTextSize(15);
				viewHolder.name.setTypeface(BaseActivity.font);

				// Checked after the background was reset to transparent, so a recycled row loses a
				// highlight left from its previous item.
				if(idSelected == item.ID){
					viewHolder.layout.setBackgroundColor(0x55000000);
				}
			}
		}

        // Listeners are set again on every bind, so a recycled row reports its current item and
        // position, not the one it was first built for; a separator drops the row's listener.
        if (item.ID != -1) {
            viewHolder.imgMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.click_item(item, position);
                }
            });

            viewHolder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.click_item(item, position);
                }
            });


            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.click_item(item, position);
                }
            });
        } else {
            convertView.setOnClickListener(null);
        }

		return convertView;
	}

    /**
     * Callback for taps on normal rows; index is the adapter position of the tapped row.
     */
    public static abstract class MenuListener {
        public abstract void click_item(MenuObj item, int index);
    }
}
