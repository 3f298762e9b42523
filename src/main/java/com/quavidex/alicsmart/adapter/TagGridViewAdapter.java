/*
 * Shows a grid of text tags with one marked as selected. The tags are copied once in the
 * constructor. setSelectedPosition only stores an index, and getView applies it by setting each
 * cell's selected state, so the change shows when the grid next draws its cells. The index starts
 * at 0, so the first tag is selected until a caller picks another.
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
public class TagGridViewAdapter extends BaseAdapter {
    private static final String TAG = "TagGridViewAdapter";
    private Context mContext;
    LayoutInflater inflater = null;
    private List<String> mTagList = new ArrayList<>();
    /**
     * An index outside 0 to count minus 1, such as -1, leaves every cell unselected.
     */
    private int mSelectedPosition = 0;

    /**
     * A null list makes the constructor throw from addAll.
     */
    public TagGridViewAdapter(Context context, final ArrayList<String> list) {
        this.mContext = context;
        mTagList.clear();
        mTagList.addAll(list);
        log("tag sizeof  :" + mTagList.size());
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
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
        log("getView  position:" + position + "   mSelectedPosition:" + mSelectedPosition);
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
        // Each cell is set explicitly to selected or not, because a recycled cell can still be
        // selected from the position it showed before.
        if (mSelectedPosition == position) {
            mHolder.tvTag.setSelected(true);
        } else {
            mHolder.tvTag.setSelected(false);
        }

        return view;
    }

    private void log(final String log) {
        Log.e(TAG, log);
    }

    static class ViewHolder {
        TextView tvTag;
    }
}
