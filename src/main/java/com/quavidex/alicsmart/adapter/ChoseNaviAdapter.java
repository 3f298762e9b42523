/*
 * Shows numbered destination choices and starts map navigation to one of them after a spoken
 * prompt. Rows highlight the entry in index. A tap, startNavi or delayStart stores the choice,
 * speaks it, posts a reset-task-status broadcast for 2 s later and schedules the launch runnable
 * for 5 s later. The runnable opens NaviLocationActivity with the chosen coordinates and name,
 * then finishes the host ChoseNaviActivity; cancel withdraws only the pending launch.
 */
package com.quavidex.alicsmart.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.activity.ChoseNaviActivity;
import com.quavidex.alicsmart.aliyun.AlinkUtils;
import com.quavidex.alicsmart.bean.ChoseBean;
import com.quavidex.alicsmart.utils.Constants;
import com.quavidex.gaode.NaviLocationActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ChoseNaviAdapter extends RecyclerView.Adapter<ChoseNaviAdapter.ViewHolder> {
    private static final String TAG = ChoseNaviAdapter.class.getSimpleName();

    /**
     * The adapter owns this list. setData replaces its contents but does not notify the view, so
     * callers must refresh it themselves.
     */
    private ArrayList<ChoseBean> results = new ArrayList<>();
    private Context mContext;
    /**
     * Chosen position, first row by default. It drives the highlight and the entry the launch
     * runnable reads, and only startNavi changes it.
     */
    private int index = 0;
    /**
     * Tied to the constructing thread's Looper, so both delayed tasks run on that thread.
     */
    private Handler mHandler = new Handler();

    public ChoseNaviAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(ArrayList<ChoseBean> results) {
        this.results.clear();
        this.results.addAll(results);
    }

    public int getDataSize() {
        return results.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chose_navi, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder mHolder, final int position) {
        logShow("onBindViewHolder");

        ChoseBean choseBean = results.get(position);
        mHolder.tvNumber.setText("" + (position + 1));
        // Rows are redrawn in full because holders are recycled; only the row equal to index gets
        // the chosen look.
        if (index == position) {
            mHolder.tvNumber.setBackgroundResource(R.drawable.ic_result_chosed);
            mHolder.tvNumber.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            mHolder.tvNumber.setBackgroundResource(R.drawable.ic_result_normal);
            mHolder.tvNumber.setTextColor(Color.parseColor("#999999"));
        }
        mHolder.tvResult.setText(choseBean.getResult());

        // An empty or null description hides the line and clears its text, so a recycled holder
        // keeps nothing from its previous row.
        if (!TextUtils.isEmpty(choseBean.getDescription())) {
            mHolder.tvDescription.setVisibility(View.VISIBLE);
            mHolder.tvDescription.setText(choseBean.getDescription());
        } else {
            mHolder.tvDescription.setVisibility(View.GONE);
            mHolder.tvDescription.setText("");
        }

        mHolder.tvDistance.setVisibility(View.VISIBLE);
        // Above 1000 the value is divided by 1000 and shown with one decimal in the km string,
        // e.g. 1260 becomes 1.3. Values of 1000 and below go to the m string as they are.
        if (choseBean.getDistance() > 1000) {
            DecimalFormat df = new DecimalFormat("#.0");
            String distance = df.format(choseBean.getDistance() / 1000f);
            mHolder.tvDistance.setText(mContext.getString(R.string.chose_distance_km, distance));
        } else {
            mHolder.tvDistance.setText(mContext.getString(R.string.chose_distance_m, choseBean.getDistance()));
        }

        // The listener uses the bind-time position and does nothing while the application reports
        // an animation. The full redraw moves the highlight to the new index.
        mHolder.layItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CSmartApplication.getInstance().isAnimation()) {
                    startNavi(position);
                    notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Plays an empty TTS text first, then follows the same path as startNavi.
     */
    public void delayStart(int position) {
        AlinkUtils.playTTSText("", false);
        startNavi(position);
    }

    public void cancel() {
        mHandler.removeCallbacks(runnable);
    }

    public void startNavi(int position) {
        if (position < results.size()) {
            index = position;
            AlinkUtils.playTTSText(mContext.getString(R.string.chose_navi_delay, results.get(position).getResult()), false);
            // Each call posts its own broadcast, and cancel does not remove it.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mContext.sendBroadcast(new Intent(Constants.ACTION_RESET_TASK_STATUS));
                }
            }, 2000);

            // Removing first keeps at most one launch pending, so a second choice within 5 s
            // restarts the wait.
            mHandler.removeCallbacks(runnable);
            mHandler.postDelayed(runnable, 5000);
        } else {
            AlinkUtils.playTTSText(mContext.getString(R.string.choose_error_number), true);
        }
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Rechecked because setData may shrink the list during the wait. index is read at run
            // time, so the latest choice is used.
            if (index < results.size()) {
                ChoseBean choseBean = results.get(index);
                Intent intent = new Intent(mContext, NaviLocationActivity.class);
                intent.putExtra(Constants.INTENT_LATITUDE, choseBean.getLatitude());
                intent.putExtra(Constants.INTENT_LONGITUDE, choseBean.getLongitude());
                intent.putExtra(Constants.INTENT_DESTINATION, choseBean.getResult());
                // The host is then finished; the cast requires the adapter's context to be a
                // ChoseNaviActivity.
                mContext.startActivity(intent);
                ((ChoseNaviActivity) mContext).finish();
            }
        }
    };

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
        @Bind(R.id.tv_distance)
        TextView tvDistance;
        @Bind(R.id.pb_delay)
        ProgressBar pbDelay;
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
