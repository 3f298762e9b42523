/*
 * Lists past voice exchanges, one row per SpeechCtrHistoryEntity, showing the recognised request,
 * the time and the reply. The adapter keeps the very list passed to its constructor rather than a
 * copy. Entries the caller adds to that list are therefore counted and drawn on the next refresh.
 * getView inflates a row only when no recycled view is offered; otherwise it takes its ViewHolder
 * back from the view's tag.
 */
package com.quavidex.alicsmart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.bean.SpeechCtrHistoryEntity;

import java.util.ArrayList;

public class SpeechCtrHistoryAdapter extends BaseAdapter {
    private ArrayList<SpeechCtrHistoryEntity> arrayList_speechCtr;
    private Context context;

    public SpeechCtrHistoryAdapter() {
        super();
    }

    /**
     * Holds the caller's list by reference; with an empty list getCount is 0 and no row is drawn.
     */
    public SpeechCtrHistoryAdapter(Context context, ArrayList<SpeechCtrHistoryEntity> arrayList_speechCtr) {
        this.context = context;
        this.arrayList_speechCtr = arrayList_speechCtr;
    }

    @Override
    public int getCount() {
        return arrayList_speechCtr.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_speech_ctr_history_listview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mTv_userRequest = (TextView) convertView.findViewById(R.id.tv_userRequest);
            viewHolder.mTv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.mTv_userResponse = (TextView) convertView.findViewById(R.id.tv_userResponse);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // All three fields are rewritten on each call, since a recycled row still shows the texts
        // of the entry it held before.
        viewHolder.mTv_userRequest.setText(arrayList_speechCtr.get(position).getUserRequest());
        viewHolder.mTv_time.setText(arrayList_speechCtr.get(position).getTime());
        viewHolder.mTv_userResponse.setText(arrayList_speechCtr.get(position).getUserResponse());

        return convertView;
    }

    class ViewHolder {
        TextView mTv_userRequest;//用户请求（语音识别后的结果）
        TextView mTv_time;//时间
        TextView mTv_userResponse;//智能音响回复的内容
    }
}
