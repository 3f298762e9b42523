/*
 * Shows the tracks of a collection as page buttons, each covering up to PAGER_NUM track numbers,
 * with one page highlighted. Only the track total is stored; getCount and getView derive every
 * page's range from it and the position, so no list backs the adapter. setSelectedPosition records
 * the highlighted page. getView turns it into the selected state and a pink border on that cell.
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

@SuppressLint("ResourceAsColor")
public class TrackSelectTagAdapter extends BaseAdapter {
    private static final String TAG = "TrackSelectTagAdapter";
    private Context mContext;
    LayoutInflater inflater = null;
    private int mTrackNum = 0;
    private static final int PAGER_NUM = 20;
    private int mDefault = 0;

    /**
     * num is the total track count, and 0 gives no pages.
     */
    public TrackSelectTagAdapter(Context context, int num) {
        this.mContext = context;
        mTrackNum = num;
        log("mTrackNum sizeof  :" + mTrackNum);
    }

    public void setSelectedPosition(int position) {
        mDefault = position;
    }

    @Override
    public int getCount() {
        // one page per started block of PAGER_NUM tracks
        return (mTrackNum + PAGER_NUM - 1) / PAGER_NUM;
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
        log("getView  position:" + position + "  mDefault:"+mDefault);
        ViewHolder mHolder = null;
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_gview_num_tag, null);
            mHolder = new ViewHolder();
            mHolder.tvTag = (TextView) view.findViewById(R.id.tv_title);
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }

        // Labels are 1-based and the last page is cut at the total. With 45 tracks, position 0
        // reads "1-20", position 1 reads "21-40" and position 2 reads "41-45", since 3*20=60
        // exceeds 45.
        String numMin = "" + (position * PAGER_NUM + 1);
        int numMax = ((position + 1) * PAGER_NUM > mTrackNum) ? mTrackNum : ((position + 1) * PAGER_NUM);
        String tag = numMin + "-" + numMax;
        mHolder.tvTag.setText(tag);
        if (mDefault == position) {
            mHolder.tvTag.setSelected(true);
        } else {
            mHolder.tvTag.setSelected(false);
        }
        // The border follows the state just set, so only the cell matching mDefault gets the pink
        // border and every other cell gets the plain one.
        if(mHolder.tvTag.isSelected())
        {
            mHolder.tvTag.setBackgroundResource(R.drawable.tag_textview_pink_border);
        }else
            mHolder.tvTag.setBackgroundResource(R.drawable.tag_textview_border);

        return view;
    }

    private void log(final String log) {
        Log.e(TAG, log);
    }

    static class ViewHolder {
        TextView tvTag;
    }
}
