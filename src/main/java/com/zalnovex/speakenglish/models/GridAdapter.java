/*
 * Binds subcategory items to grid cells showing a thumbnail, a name and a lesson count, and
 * reports topic_id as each cell's stable id. The thumbnail size is fixed once, when a cell is
 * first inflated.
 */
package com.zalnovex.speakenglish.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.activity.BaseActivity;
import com.zalnovex.speakenglish.utils.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends ArrayAdapter <SubCatObj>
{
	private int 					   resource;
	private LayoutInflater             li;
	
	public ArrayList <SubCatObj> items = null;
	public Context context;
	
	public GridAdapter (Context context, int resource, List<SubCatObj> items) 
	{
		super(context, resource, items);
		this.items = new ArrayList<SubCatObj>();
		setListData(items);
		this.resource = resource;
		this.context  = context;
		this.li       = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setListData (List<SubCatObj> list)
	{
		items.clear(); 
		items.addAll(list);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		final SubCatObj item = getItem(position);
		ViewHolder     holder;
		if (convertView == null) 
		{
			convertView   = li.inflate (resource, parent, false);
			holder        = new ViewHolder ();
			holder.sub_icon     = (ImageView)    convertView.findViewById(R.id.sub_icon);
			holder.sub_name     = (TextView)     convertView.findViewById(R.id.sub_name);
			holder.sub_desc     = (TextView)     convertView.findViewById(R.id.sub_desc);

			// Half the screen width less 30 dp, at 16:9, e.g. 1080 px at density 3 gives 540 − 90
			// = 450 px wide and 450·9/16 = 253 px high.
			int width  = BaseActivity.SCREEN_WIDTH/2 - (int) AppConstants.convertDpToPixel(30, context);
			int height = width*9/16;
			holder.sub_icon.getLayoutParams().width  = width;
			holder.sub_icon.getLayoutParams().height = height;

			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag ();
		}
		
		// Fields are set on every bind, since a recycled cell still shows its previous item.
		holder.sub_icon.setImageBitmap(item.bmThumb);
		holder.sub_name.setText(item.name);
		holder.sub_desc.setText(item.num_lesson);
		
		return convertView;
	}

	@Override
	public long getItemId (int position) {
		SubCatObj item = getItem (position);
		return item.topic_id;
	}

	@Override
	public boolean hasStableIds () {
		return true;
	}
	
	private static class ViewHolder {
		ImageView sub_icon;
		TextView   sub_name;
		TextView   sub_desc;
	}

}
