/*
 * Backs a list of words. Each row shows a word's title styled together with its kype, plus an
 * audio control whose look follows the word's statusPlay value. getView recycles row views through
 * a ViewHolder kept in the view's tag, and sends taps on the audio button, the title or the row to
 * the LMWordListener given at construction. getFilter supplies a filter that matches titles by
 * case-insensitive prefix against the items copy, then rebuilds the adapter's own list from the
 * matches. setListData refreshes only the items and filtered copies, not the list the rows are
 * drawn from.
 */
package com.zalnovex.speakenglish.models;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnovex.speakenglish.R;

import java.util.ArrayList;
import java.util.List;

public class LMWordAdapter extends ArrayAdapter<LMWordObj> {
    /**
     * Full copy of the words that every filter pass searches. The filter never removes anything
     * from it, so an empty constraint brings back every word.
     */
    public ArrayList<LMWordObj> items = null;
    /**
     * Holds the latest filter result; publishResults replaces it.
     */
    private ArrayList<LMWordObj> filtered = null;
    private Filter filter;
    private int resource;
    private LayoutInflater li;
    private LMWordAdapter.LMWordListener listener;
    public Context context;
    /**
     * Drawable resource id used as the background of each row's animation view. getView casts that
     * background to AnimationDrawable, so this must be a frame-animation drawable.
     */
    private int bmAnimation;

    public int indexSelected = -1;

    public LMWordAdapter(Context act, int resource, List<LMWordObj> objects, LMWordListener listener) {
        super(act, resource, objects);
        items = new ArrayList<>();
        filtered = new ArrayList<>();
        // items and filtered must already exist at this point, because setListData clears and then
        // fills them.
        this.setListData(objects);
        this.resource = resource;
        this.context = act;
        bmAnimation = R.drawable.wave_animation;
        this.listener = listener;
        // A single inflater that getView reuses for every new row.
        li = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListData(List<LMWordObj> data) {
        items.clear();
        filtered.clear();
        items.addAll(data);
        filtered.addAll(items);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View itemView, ViewGroup parent) {
        // A non-null itemView is a recycled row whose ViewHolder was stored as its tag when the
        // row was first inflated.
        View view = itemView;
        ViewHolder holder;
        final LMWordObj item = getItem(position);

        if (view == null) {
            view = li.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.title = view.findViewById(R.id.word_title);
            holder.bgRight = view.findViewById(R.id.bg_right);
            // Visibility is set only when the row is inflated; recycled rows keep whatever state
            // they already have.
            holder.bgRight.setVisibility(View.VISIBLE);
            holder.btnAudio = view.findViewById(R.id.btnAudio);
            holder.image_animation = view.findViewById(R.id.image_animation);
            holder.loading = view.findViewById(R.id.loading);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        if (item != null) {
            String titleStr = item.title;
            // For example, title "run" with kype "verb" is shown as "run   (verb)". A null or
            // empty kype shows only the title.
            if (item.kype != null && item.kype.length() > 0) {
                titleStr += "   (" + item.kype + ")";
            }

            SpannableString spannable = new SpannableString(titleStr);
            // The first item.title.length() characters are the word, enlarged 1.2 times and given
            // one color. The rest, the bracketed kype, gets a second color. With no kype the
            // second span starts and ends at the same index, so it covers nothing.
            spannable.setSpan(new RelativeSizeSpan(1.2f), 0, item.title.length(), 0);
            spannable.setSpan(new ForegroundColorSpan(0xFF033855), 0, item.title.length(), 0);
            spannable.setSpan(new ForegroundColorSpan(0xFF33AEAD), item.title.length(), titleStr.length(), 0);

            holder.title.setText(spannable);

            // The audio button is enabled only when the word has a non-empty title_audio.
            if (item.title_audio != null && item.title_audio.length() > 0)
                holder.btnAudio.setEnabled(true);
            else
                holder.btnAudio.setEnabled(false);
        }

        // The background is set on every bind, so a recycled row holds this drawable before the
        // switch below starts or stops its animation.
        holder.image_animation.setBackgroundResource(bmAnimation);
        AnimationDrawable frameAnimation = (AnimationDrawable) holder.image_animation.getBackground();

        // 0 = idle, 1 = loading, 2 = playing
        switch (item.statusPlay){
            // Each known state shows exactly one of the audio button, the animation and the
            // loading indicator. A statusPlay outside 0 to 2 leaves the views as the recycled row
            // had them.
            case 0: {
                holder.btnAudio.setVisibility(View.VISIBLE);
                holder.image_animation.setVisibility(View.GONE);
                holder.loading.setVisibility(View.GONE);
                frameAnimation.stop();
                break;
            }
            case 1: {
                holder.btnAudio.setVisibility(View.GONE);
                holder.image_animation.setVisibility(View.GONE);
                holder.loading.setVisibility(View.VISIBLE);
                frameAnimation.stop();
                break;
            }
            case 2: {
                holder.btnAudio.setVisibility(View.GONE);
                holder.image_animation.setVisibility(View.VISIBLE);
                holder.loading.setVisibility(View.GONE);
                frameAnimation.start();
                break;
            }
        }

        // Listeners are attached again on every bind, so each one captures this row's item and
        // position rather than those of the row the view was recycled from.
        holder.btnAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.click_playaudio(item, position);
            }

        });

        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.click_Item(item, position);
            }

        });

        // A tap on the title and a tap anywhere else on the row both report click_Item.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.click_Item(item, position);
            }

        });
        return view;
    }

    @Override
    public long getItemId(int position) {
        // The word's Id becomes the row id. hasStableIds returning true relies on that Id staying
        // the same for a given word.
        LMWordObj item = getItem(position);
        return item.Id;
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused after that.
        if (filter == null)
            filter = new ComplexFilter();

        return filter;
    }
    @Override
    public boolean hasStableIds() {
        return true;
    }

    private static class ViewHolder {
        TextView title;
        RelativeLayout bgRight;
        ImageButton btnAudio;
        ImageView image_animation;
        ProgressBar loading;
    }

    /**
     * Receives row taps with the tapped word and its position in the displayed list. Both methods
     * are called from the view click handlers set in getView.
     */
    public abstract static class LMWordListener{
        public abstract void click_Item(LMWordObj obj, int pos);
        public abstract void click_playaudio(LMWordObj obj, int pos);
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the main thread.
     */
    private class ComplexFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            if (constraint != null && constraint.toString().length() > 0) {

                // Both sides are upper-cased, so case is ignored. Only prefixes match: "ru"
                // matches "Run" and "rule" but not "brush".
                String strCheck = constraint.toString().toUpperCase();
                ArrayList<LMWordObj> filterList = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    LMWordObj objSearch = items.get(i);
                    if (objSearch.title.toUpperCase().startsWith(strCheck))
                        filterList.add(objSearch);
                }

                result.count = filterList.size();
                result.values = filterList;
            } else {
                // With an empty constraint the result is a copy of the items list.
                synchronized (this) {
                    result.values = new ArrayList<LMWordObj>(items);
                    result.count = items.size();
                }
            }

            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResults) {
            // With an empty constraint, filtered is a copy of items.
            filtered = (ArrayList<LMWordObj>) filterResults.values;
            // The adapter's own list is cleared and refilled one word at a time from the result,
            // so rows and getItem positions follow the filtered order.
            LMWordAdapter.this.notifyDataSetChanged();
            LMWordAdapter.this.clear();
            int count = filtered.size();
            for (int i = 0; i < count; i++) {
                LMWordAdapter.this.add(filtered.get(i));
            }

            // Invalidation makes the list view drop its current rows and rebuild them from the
            // refilled list.
            LMWordAdapter.this.notifyDataSetInvalidated();
        }
    }
}
