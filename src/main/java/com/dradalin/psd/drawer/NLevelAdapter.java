/*
 * Keeps the full list of NLevelItem rows plus a derived filtered list, and only the filtered list
 * backs the count, items and views. A row is kept when the walk up its getParent chain passes only
 * expanded parents and reaches null; a collapsed ancestor anywhere above hides it. toggle does not
 * change what the list shows by itself, because filtered is recomputed only by
 * getFilter().filter().
 */
package com.dradalin.psd.drawer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the rows of the drawer's flat list whose parents are all expanded.
 */
public class NLevelAdapter extends BaseAdapter {

    List<NLevelItem> list;
    List<NLevelListItem> filtered;

    public NLevelAdapter(List<NLevelItem> list) {
        this.list = list;
        this.filtered = filterItems();
    }

    @Override
    public int getCount() {
        return filtered.size();
    }

    @Override
    public NLevelListItem getItem(int position) {
        return filtered.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each row supplies its own view; convertView is not reused.
        return getItem(position).getView();
    }

    public void toggle(int position) {
        filtered.get(position).toggle();
    }

    public NLevelFilter getFilter() {
        return new NLevelFilter();
    }

    List<NLevelListItem> filterItems() {
        List<NLevelListItem> items = new ArrayList<NLevelListItem>();
        for (NLevelItem item : list) {
            NLevelListItem parent = item.getParent();
            // Example: for a row under B, which sits under A, with A expanded and B collapsed, the
            // walk stops at B. parent is then non-null, so the row is hidden.
            while (parent != null && parent.isExpanded()) {
                parent = parent.getParent();
            }
            if (parent == null) {
                items.add(item);
            }
        }
        return items;
    }

    public class NLevelFilter {

        /**
         * Recomputes the shown rows after a toggle or a change of the list.
         */
        public void filter() {
            filtered = filterItems();
            notifyDataSetChanged();
        }
    }
}
