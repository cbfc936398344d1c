/*
 * Binds radio stations into rows that show each station in a left or right column, picked by
 * whether its ID is odd or even. getView inflates a row only when no recycled view is given and
 * caches its children in a ViewHolder. It then restyles the row. The station equal to
 * BaseActivity.radio_id_selected gets a highlighted background, the wave animation and a play
 * state taken from statusPlay. Other stations show their icon. Taps go to the RadioListener given
 * to the constructor: click_item for play actions and click_mute for the volume button.
 */
package com.zalnovex.speakenglish.models;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class RadioAdapter extends ArrayAdapter<RadioObj> {
	
	/**
	 * Filled by setListData; getView and getItemId read rows through getItem, which uses the list
	 * handed to the ArrayAdapter constructor instead of this one.
	 */
	public ArrayList<RadioObj> items = null;
		
	public Context context;
	private int resource;
	private LayoutInflater li;
	/**
	 * Must be non-null while rows can be tapped, because the play, name, thumbnail and row
	 * handlers call it directly.
	 */
	private RadioListener listener = null;

	/**
	 * Set in the constructor to the wave drawable; it must be an animation-list, because getView
	 * casts the resulting background to AnimationDrawable.
	 */
	private int bmAnimation = 0;
	
	/**
	 * Callbacks for row taps; position is the adapter position captured when the row was bound.
	 */
	public abstract static class RadioListener {
		public abstract void click_item(RadioObj item, int position);
		public abstract void click_mute(RadioObj item, int position);
	}
	
	/**
	 * items goes to ArrayAdapter, which keeps it as the source for getItem and getCount, and is
	 * also copied into this.items; this.items must exist before setListData, which clears it.
	 */
	public RadioAdapter(Context context, int resource, List<RadioObj> items, RadioListener listener) {
		super(context, resource, items);
		this.items = new ArrayList<RadioObj>();
		this.setListData(items);
		
		this.resource = resource;
        this.context = context;
        this.listener = listener;
        
        this.bmAnimation = R.drawable.wave_animation;
        
        li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Replaces the contents of items with the given list's elements; it leaves the list
	 * ArrayAdapter reads untouched and does not notify the view.
	 */
	public void setListData(List<RadioObj> items) {
    	this.items.clear();
    	this.items.addAll(items);
    }
	
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		final RadioObj item = getItem(position);
		
		ViewHolder holder = null;
		
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// children looked up once; recycled rows reuse the holder from their tag, so each branch
		// below must reset any state an earlier station left.
		if (convertView == null) {
			convertView = li.inflate(resource, parent, false);
            holder = new ViewHolder();
            

            holder.viewLeft = (RelativeLayout) convertView.findViewById(R.id.channel_left);
            holder.viewLeftThumb = (RelativeLayout) convertView.findViewById(R.id.channel_left_thumb_layout);
            holder.viewRight = (RelativeLayout) convertView.findViewById(R.id.channel_right);
           	holder.viewRightThumb = (RelativeLayout) convertView.findViewById(R.id.channel_right_thumb_layout);
            
           	holder.line = convertView.findViewById(R.id.channel_line);
            
            holder.viewPlayLeft = (RelativeLayout) convertView.findViewById(R.id.channel_left_view_play);
            holder.btnPlayLeft = (ImageButton) convertView.findViewById(R.id.channel_left_btn_play);
            holder.btnVolumeLeft = (ImageButton) convertView.findViewById(R.id.channel_left_btn_volume);
            holder.imgThumbLeft = (ImageView) convertView.findViewById(R.id.channel_left_thumb);
            holder.nameLeft = (TextView) convertView.findViewById(R.id.channel_left_name);
            holder.progressLeft = (ProgressBar) convertView.findViewById(R.id.channel_left_progress);
            
            holder.viewPlayRight = (RelativeLayout) convertView.findViewById(R.id.channel_right_view_play);
            holder.btnPlayRight = (ImageButton) convertView.findViewById(R.id.channel_right_btn_play);
            holder.btnVolumeRight = (ImageButton) convertView.findViewById(R.id.channel_right_btn_volume);
            holder.imgThumbRight = (ImageView) convertView.findViewById(R.id.channel_right_thumb);
            holder.nameRight = (TextView) convertView.findViewById(R.id.channel_right_name);
            holder.progressRight = (ProgressBar) convertView.findViewById(R.id.channel_right_progress);
            
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
		
		// Odd IDs go left and even IDs go right: ID 3 gives 3 % 2 = 1 and goes left, ID 4 gives 0
		// and goes right, and ID -3 gives -1, which is nonzero, so it goes left. The unused column
		// is GONE, so it takes no space.
		if (item.ID % 2 != 0) {
			holder.viewRight.setVisibility(View.GONE);
			holder.viewLeft.setVisibility(View.VISIBLE);
			
			holder.nameLeft.setText(item.name);
			
			// Only the selected station gets play controls, tap handlers and a selected divider
			// line.
			if (item.ID==BaseActivity.radio_id_selected) {
				holder.nameLeft.setSelected(true);
				holder.viewLeftThumb.setSelected(true);
				holder.line.setSelected(true);
				holder.viewPlayLeft.setVisibility(View.VISIBLE);
				
				// 0x55272727 is the 0x272727 gray at alpha 0x55; the unselected 0x272727 has a
				// zero alpha byte, so that background draws fully transparent.
				holder.viewLeft.setBackgroundColor(0x55272727);
				
				// The volume button copies BaseActivity.isMute at bind time, so after a mute
				// toggle it changes only when this row is rebound.
				holder.btnVolumeLeft.setSelected(BaseActivity.isMute);
				// The bitmap is cleared so the animation set as background is visible, and the
				// background is read back so the animation started or stopped is the one now on
				// this view.
				holder.imgThumbLeft.setImageBitmap(null);
				holder.imgThumbLeft.setBackgroundResource(bmAnimation);
				AnimationDrawable animation = (AnimationDrawable) holder.imgThumbLeft.getBackground();

				// Status 1 swaps the play button for the progress bar, 2 shows the play button
				// selected, and 0 and 3 show it unselected; the wave runs only for 1 and 2, and
				// any other value leaves these views as the last bind left them.
				switch (item.statusPlay) {
				case 0: { //TYPE_NONE

					holder.btnPlayLeft.setVisibility(View.VISIBLE);
					holder.progressLeft.setVisibility(View.GONE);
					holder.btnPlayLeft.setSelected(false);

					animation.stop();
					break;
				}
				case 1: {//TYPE_LOADING
					holder.btnPlayLeft.setVisibility(View.GONE);
					holder.progressLeft.setVisibility(View.VISIBLE);
					holder.btnPlayLeft.setSelected(false);
					animation.start();

					break;
				}
				case 2: {//TYPE_PLAYING
					holder.btnPlayLeft.setVisibility(View.VISIBLE);
					holder.progressLeft.setVisibility(View.GONE);
					holder.btnPlayLeft.setSelected(true);
					animation.start();

					break;
				}
				case 3: {//TYPE_PAUSE
					holder.btnPlayLeft.setVisibility(View.VISIBLE);
					holder.progressLeft.setVisibility(View.GONE);
					holder.btnPlayLeft.setSelected(false);

					animation.stop();
					break;
				}
				default:
					break;
				}
				
				// Each handler captures this bind's item and position, so a recycled row never
				// reports a station it showed earlier.
				holder.btnPlayLeft.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						listener.click_item(item, position);
					}
				});
				
				holder.nameLeft.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						listener.click_item(item, position);
					}
				});
				
				holder.imgThumbLeft.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						listener.click_item(item, position);
					}
				});
				
				holder.viewPlayLeft.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						listener.click_item(item, position);
					}
				});
				
				holder.btnVolumeLeft.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						listener.click_mute(item, position);
					}
				});
				
			} else {
				holder.nameLeft.setSelected(false);
				holder.viewLeftThumb.setSelected(false);
				holder.line.setSelected(false);
				
				holder.viewPlayLeft.setVisibility(View.GONE);
				// The station's appIcon replaces the null bitmap a selected bind left, so the icon
				// returns once the selection moves away.
				holder.viewLeft.setBackgroundColor(0x272727);
				holder.imgThumbLeft.setImageBitmap(item.appIcon);
				// Taps on the name and icon fall through to the row, not to a station this view
				// showed before.
				holder.nameLeft.setOnClickListener(null);
				holder.nameLeft.setClickable(false);
				holder.imgThumbLeft.setOnClickListener(null);
				holder.imgThumbLeft.setClickable(false);
			}
		} else {
			// Mirrors the left branch with the right-hand views; change both together to keep the
			// columns alike.
			holder.viewLeft.setVisibility(View.GONE);
			holder.viewRight.setVisibility(View.VISIBLE);
			
			holder.nameRight.setText(item.name);
			
			if (item.ID==BaseActivity.radio_id_selected) {
				holder.nameRight.setSelected(true);
				holder.viewRightThumb.setSelected(true);
				holder.line.setSelected(true);
				
				holder.viewPlayRight.setVisibility(View.VISIBLE);
				holder.viewRight.setBackgroundColor(0x55272727);
				
				holder.btnVolumeRight.setSelected(BaseActivity.isMute);
				holder.imgThumbRight.setImageBitmap(null);
				holder.imgThumbRight.setBackgroundResource(bmAnimation);
				AnimationDrawable animation = (AnimationDrawable) holder.imgThumbRight.getBackground();

				switch (item.statusPlay) {
				case 0: { //TYPE_NONE

					holder.btnPlayRight.setVisibility(View.VISIBLE);
					holder.progressRight.setVisibility(View.GONE);
					holder.btnPlayRight.setSelected(false);

					animation.stop();
					break;
				}
				case 1: {//TYPE_LOADING
					holder.btnPlayRight.setVisibility(View.GONE);
					holder.progressRight.setVisibility(View.VISIBLE);
					holder.btnPlayRight.setSelected(false);
					animation.start();

					break;
				}
				case 2: {//TYPE_PLAYING
					holder.btnPlayRight.setVisibility(View.VISIBLE);
					holder.progressRight.setVisibility(View.GONE);
					holder.btnPlayRight.setSelected(true);
					animation.start();

					break;
				}
				case 3: {//TYPE_PAUSE
					holder.btnPlayRight.setVisibility(View.VISIBLE);
					holder.progressRight.setVisibility(View.GONE);
					holder.btnPlayRight.setSelected(false);

					animation.stop();
					break;
				}
				default:
					break;
				}
				
				holder.btnPlayRight.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						listener.click_item(item, position);
					}
				});
				
				holder.nameRight.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						listener.click_item(item, position);
					}
				});
				
				holder.imgThumbRight.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						listener.click_item(item, position);
					}
				});
				
				holder.viewPlayRight.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						listener.click_item(item, position);
					}
				});
				
				holder.btnVolumeRight.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					    try {
					    	if (listener!=null && item!=null)
					    		listener.click_mute(item, position);
					    }
					    catch (Exception e) {}
					}
				});
				
			} else {
				holder.nameRight.setSelected(false);
				holder.viewRightThumb.setSelected(false);
				holder.line.setSelected(false);
				
				holder.viewPlayRight.setVisibility(View.GONE);
				holder.viewRight.setBackgroundColor(0x272727);
				holder.imgThumbRight.setImageBitmap(item.appIcon);
				holder.nameRight.setOnClickListener(null);
				holder.nameRight.setClickable(false);
				holder.imgThumbRight.setOnClickListener(null);
				holder.imgThumbRight.setClickable(false);
			}
		}
		
		// The whole row reports click_item whether or not its station is selected, which is how an
		// unselected station gets picked.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.click_item(item, position);
			}
		});
		
		return convertView;
	}
	
    private static class ViewHolder { 
    	RelativeLayout viewLeft, viewRight, viewPlayLeft, viewPlayRight;
        RelativeLayout viewLeftThumb, viewRightThumb;
        View line;
        ImageButton btnPlayLeft, btnPlayRight, btnVolumeLeft, btnVolumeRight;
        ImageView imgThumbLeft, imgThumbRight;
        ProgressBar progressLeft, progressRight;
        TextView nameLeft, nameRight;
    }

    /**
     * With hasStableIds returning true, each station's ID must be unique and stay with that
     * station across data changes.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).ID;
    }
    
    @Override
    public boolean hasStableIds() {
        return true;
    }
}
