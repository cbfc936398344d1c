/*
 * Backs a list of languages. Each row shows a LangObj's name in BaseActivity's font, and the row
 * whose position equals the static index_focus is marked as selected. Rows are recycled through a
 * ViewHolder kept in the view's tag. getFilter matches names by case-insensitive substring against
 * items and rebuilds the adapter's displayed list from the matches.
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

public class LangAdapter extends ArrayAdapter<LangObj> {
    public ArrayList<LangObj> items = null;
    private ArrayList<LangObj> filtered = null;
    private Filter filter;
    /**
     * Static, so every LangAdapter shares it. It is a position in the displayed list, so after
     * filtering it marks whichever row now sits at that position.
     */
    public static int index_focus = 21;
    private int resource;
    private LayoutInflater li;
    public Context context;

    public LangAdapter(Context act, int resource, List<LangObj> objects) {
        super(act, resource, objects);
        items = new ArrayList<>();
        filtered = new ArrayList<>();

        this.setListData(objects);
        this.resource = resource;
        this.context = act;
        li = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListData(List<LangObj> data) {
        items.clear();
        filtered.clear();
        items.addAll(data);
        filtered.addAll(items);
    }

    @Override
    public View getView(final int position, View itemView, ViewGroup parent) {
        View view = itemView;
        ViewHolder holder;
        LangObj item = getItem(position);

        if (view == null) {
            view = li.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.name = view.findViewById(R.id.item_lang_name);
            // Font and clickability are set only when the row is first inflated. Making the name
            // non-clickable keeps it from consuming taps meant for the row.
            holder.name.setTypeface(BaseActivity.font);
            holder.name.setClickable(false);
            holder.iconCheck = view.findViewById(R.id.item_lang_icon);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        holder.name.setText(item.name);

        // Both branches set the selected state of the icon and the name, so a recycled row never
        // carries over the highlight from an earlier position.
        if (position == LangAdapter.index_focus){
            holder.iconCheck.setSelected(true);
            holder.name.setSelected(true);
        }else{
            holder.iconCheck.setSelected(false);
            holder.name.setSelected(false);
        }

        return view;
    }

    @Override
    public long getItemId(int position) {
        LangObj item = getItem(position);
        // LangObj.ID becomes the row id, which hasStableIds returning true depends on.
        return item.ID;
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new ComplexFilter();

        return filter;
    }
    @Override
    public boolean hasStableIds() {
        return true;
    }

    private static class ViewHolder {
        ImageView iconCheck;
        TextView name;
    }

    private class ComplexFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            if (constraint != null && constraint.toString().length() > 0) {

                // Substring match after upper-casing both sides: "eng" matches "English" and
                // "Bengali".
                String strCheck = constraint.toString().toUpperCase();
                ArrayList<LangObj> filterList = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    LangObj objSearch = items.get(i);
                    if (objSearch.name.toUpperCase().contains(strCheck)) {
                        filterList.add(objSearch);
                    }
                }

                result.count = filterList.size();
                result.values = filterList;
            } else {
                // With an empty constraint the result is a copy of the items list.
                synchronized (this) {
                    result.values = new ArrayList<LangObj>(items);
                    result.count = items.size();
                }
            }

            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResults) {
            filtered = (ArrayList<LangObj>) filterResults.values;
            LangAdapter.this.notifyDataSetChanged();
            // The displayed list is rebuilt from the result. With an empty constraint, filtered is
            // a copy of items.
            LangAdapter.this.clear();
            // Refills the adapter's own list from the result in filtered order, so getItem and
            // index_focus positions refer to the filtered rows.
            int count = filtered.size();
            for (int i = 0; i < count; i++) {
                LangAdapter.this.add(filtered.get(i));
            }

            LangAdapter.this.notifyDataSetInvalidated();
        }
    }
}
