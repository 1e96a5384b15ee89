/*
 * Adapts a fixed list of prebuilt views to a grid: positions index straight into the list, and
 * each position's id is the position itself. getView always returns the stored view and ignores
 * convertView, so nothing is recycled and the list must hold one view per position.
 */
package com.lorrovio.biblebookmarkfree.chapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class ChapterButtonAdapter extends BaseAdapter {

    private ArrayList<View> views = null;

    /**
     * Keeps the caller's list object itself, so the caller and the adapter share one list.
     */
    public ChapterButtonAdapter(ArrayList<View> views) {
        super();
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object getItem(int position) {
        return views.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        return views.get(pos);
    }
    
}
