/*
 * Lists numbered call candidates and places a phone call to the chosen one after a spoken prompt.
 * Rows highlight the entry in index. A tap or startCall stores the choice, speaks it, posts a
 * reset-task-status broadcast for 2 s later and schedules the call runnable for 5 s later. That
 * runnable dials and finishes the host ChosePhoneActivity; cancel withdraws only the pending call.
 */
package com.quavidex.alicsmart.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.activity.ChosePhoneActivity;
import com.quavidex.alicsmart.aliyun.AlinkUtils;
import com.quavidex.alicsmart.bean.ChoseBean;
import com.quavidex.alicsmart.utils.Constants;

import java.util.ArrayList;

public class ChosePhoneAdapter extends RecyclerView.Adapter<ChosePhoneAdapter.ViewHolder> {
    private static final String TAG = ChosePhoneAdapter.class.getSimpleName();

    private ArrayList<ChoseBean> results = new ArrayList<>();
    private Context mContext;
    /**
     * Chosen position, first row by default; both the row highlight and the call runnable read it.
     */
    private int index = 0;
    private Handler mHandler = new Handler();

    public ChosePhoneAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Replaces the owned list without notifying the view; callers refresh it themselves.
     */
    public void setData(ArrayList<ChoseBean> results) {
        this.results.clear();
        this.results.addAll(results);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chose_phone, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder mHolder, final int position) {
        logShow("onBindViewHolder");

        ChoseBean choseBean = results.get(position);
        mHolder.tvNumber.setText("" + (position + 1));
        if (index == position) {
            mHolder.tvNumber.setBackgroundResource(R.drawable.ic_result_chosed);
            mHolder.tvNumber.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            mHolder.tvNumber.setBackgroundResource(R.drawable.ic_result_normal);
            mHolder.tvNumber.setTextColor(Color.parseColor("#999999"));
        }
        mHolder.tvResult.setText(choseBean.getResult());

        // The second line shows the phone number. It is hidden and cleared when empty, so recycled
        // holders drop the previous row's text.
        if (!TextUtils.isEmpty(choseBean.getPhone())) {
            mHolder.tvDescription.setVisibility(View.VISIBLE);
            mHolder.tvDescription.setText(choseBean.getPhone());
        } else {
            mHolder.tvDescription.setVisibility(View.GONE);
            mHolder.tvDescription.setText("");
        }

        // Uses the bind-time position and is ignored while the application reports an animation.
        // The full redraw moves the highlight to the new index.
        mHolder.layItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CSmartApplication.getInstance().isAnimation()) {
                    startCall(position);
                    notifyDataSetChanged();
                }
            }
        });

    }

    public void cancel() {
        mHandler.removeCallbacks(runnable);
    }

    /**
     * A position at or past the list size leaves index unchanged and speaks an error prompt;
     * nothing is scheduled.
     */
    public void startCall(int position) {
        if (position < results.size()) {
            index = position;
            AlinkUtils.playTTSText(mContext.getString(R.string.chose_phone_delay, results.get(position).getResult()), false);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mContext.sendBroadcast(new Intent(Constants.ACTION_RESET_TASK_STATUS));
                }
            }, 2000);

            // At most one call is pending, so a second choice within 5 s replaces the first. Each
            // choice still posts its own 2 s broadcast.
            mHandler.removeCallbacks(runnable);
            mHandler.postDelayed(runnable, 5000);
        } else {
            AlinkUtils.playTTSText(mContext.getString(R.string.choose_error_number), true);
        }
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Re-reads the list at run time in case setData changed it. When a row has no phone,
            // its result text is used as the number instead.
            if (index < results.size()) {
                ChoseBean choseBean = results.get(index);
                if (TextUtils.isEmpty(choseBean.getPhone())) {
                    CallNumber(choseBean.getResult());
                } else {
                    CallNumber(choseBean.getPhone());
                }
                ((ChosePhoneActivity) mContext).finish();
            }
        }
    };

    /**
     * Starts ACTION_CALL on a tel: URI built from the given string. Placing the call needs the
     * CALL_PHONE permission, and the context must be able to start activities.
     */
    private void CallNumber(String number) {
        logShow("number: " + number);
        Intent intentCall = new Intent();
        intentCall.setAction("android.intent.action.CALL");
        intentCall.setData(Uri.parse("tel:" + number));
        mContext.startActivity(intentCall);
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tv_number)
        TextView tvNumber;
        @Bind(R.id.tv_result)
        TextView tvResult;
        @Bind(R.id.tv_description)
        TextView tvDescription;
        @Bind(R.id.lay_item)
        LinearLayout layItem;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    private void logShow(String str) {
        Log.e(TAG, str);
    }
}
