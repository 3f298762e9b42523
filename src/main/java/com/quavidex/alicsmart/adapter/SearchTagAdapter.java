/*
 * Shows a list of plain text tags, one string per cell, drawn from the item_gview_tag layout. The
 * constructor and SearchTagRefresh both replace the adapter's own copy of the strings, and getView
 * reads from that copy by position. Recycled cells are reused through a ViewHolder kept in the
 * view's tag, so findViewById runs only when a cell is first inflated. Unlike the grid and track
 * adapters, it keeps no selection state.
 */
package com.quavidex.alicsmart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavidex.alicsmart.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class SearchTagAdapter extends BaseAdapter {
    private static final String TAG = "SearchTagAdapter";
    private Context mContext;
    LayoutInflater inflater = null;
    private List<String> mTagList = new ArrayList<>();

    public SearchTagAdapter(Context context, final ArrayList<String> list) {
        this.mContext = context;
        mTagList.clear();
        mTagList.addAll(list);
        log("tag sizeof  :" + mTagList.size());
    }

    /**
     * Clears and then refills the copy, so a null list throws from addAll after the old tags are
     * gone and leaves the adapter empty.
     */
    public void SearchTagRefresh(final ArrayList<String> list) {
        mTagList.clear();
        mTagList.addAll(list);
        log("tag sizeof  :" + mTagList.size());
    }

    @Override
    public int getCount() {
        return (mTagList == null) ? 0 : mTagList.size();
    }

    @Override
    public Object getItem(int item) {
        return null;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @SuppressLint({"InflateParams", "ResourceAsColor"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        log("getView  position:" + position);
        ViewHolder mHolder = null;
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_gview_tag, null);
            mHolder = new ViewHolder();
            mHolder.tvTag = (TextView) view.findViewById(R.id.tv_title);
            view.setTag(mHolder);

        } else {
            mHolder = (ViewHolder) view.getTag();
        }

        String tag = mTagList.get(position);
        mHolder.tvTag.setText(tag);

        return view;

    }

    private void log(final String log) {
        Log.e(TAG, log);
    }

    /**
     * Caches the one TextView of a cell. It is stored as the cell's tag so a recycled view can be
     * refilled without searching its hierarchy again.
     */
    static class ViewHolder {
        TextView tvTag;
    }
}
