/*
 * Shows place-search results for a spoken destination and lets voice commands page through them,
 * pick one or cancel. onCreate and onNewIntent pass the recognised text to initData, which chooses
 * a search near the current position or a search in the current city. Paging state lives in
 * pageIndex and boundSearch, which nextSearch and preSearch reuse. Each asynchronous reply comes
 * back in onPoiSearched, which turns places into ChoseBean rows with straight-line distances,
 * fills the adapter, and either starts navigation at once or reads out the first choice. A
 * broadcast receiver, registered in onCreate and removed in onDestroy, drives paging, selection,
 * animation and closing.
 */
package com.quavidex.alicsmart.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aliyun.alink.page.soundbox.bluetooth.music.SpeechManager;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.adapter.ChoseNaviAdapter;
import com.quavidex.alicsmart.aliyun.AlinkUtils;
import com.quavidex.alicsmart.bean.ChoseBean;
import com.quavidex.alicsmart.dialog.ToastDialogFragment;
import com.quavidex.alicsmart.utils.AppUtil;
import com.quavidex.alicsmart.utils.Constants;
import com.quavidex.alicsmart.utils.GaodeUtils;

import java.util.ArrayList;

public class ChoseNaviActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {

    private static final String TAG = ChoseNaviActivity.class.getSimpleName();

    @Bind(R.id.rv_result)
    RecyclerView rvResult;
    @Bind(R.id.iv_ctr)
    ImageView ivCtr;
    @Bind(R.id.tv_empty)
    TextView tvEmpty;

    private ChoseNaviAdapter mAdapter;
    private AnimationDrawable animation;
    private CSmartReceiver mReceiver;
    /**
     * Time of the last accepted speech-button tap, used for the 3000 ms gap in onViewClicked.
     */
    private long lastTime = 0;
    private AMapLocation location;

    /**
     * Search page being shown, starting at 1; it changes only through nextSearch and preSearch,
     * and resets when initData runs or the search mode switches.
     */
    private int pageIndex = 1;
    /**
     * True when the last search was limited to a radius around the user; it shares its name with
     * the boundSearch() method.
     */
    private boolean boundSearch = false;
    private String keyWord = "";
    private final int pageSize = 10;
    /**
     * Phrases from R.array.round_search; initData treats text containing any of them as a request
     * for places nearby.
     */
    private String[] roundStr;
    // places the last page held, counted before rows without an area code are dropped
    private int pagePoiCount = 0;

    @Override
    protected int getContentView() {
        return R.layout.activity_chose;
    }

    @Override
    protected boolean showPlayer() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Two broadcasts go out before the list is built, so whatever they stop or close ends
        // before the choice appears.
        sendBroadcast(new Intent(Constants.ACTION_NAVI_STOP));
        sendBroadcast(new Intent(Constants.ACTION_CLOSE_PHONE));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvResult.setHasFixedSize(true);
        rvResult.setLayoutManager(layoutManager);
        mAdapter = new ChoseNaviAdapter(this);
        rvResult.setAdapter(mAdapter);

        regReceiver();

        // Must be loaded before initData, which loops over it.
        roundStr = getResources().getStringArray(R.array.round_search);

        String result = getIntent().getStringExtra(Constants.INTENT_RESULT);
        initData(result);
    }

    /**
     * With no known position nothing is searched: location updates are started, the
     * missing-permission text is shown and spoken, and a task reset follows 2 s later.
     */
    private void initData(String result) {
        location = GaodeUtils.getInstance().getaMapLocation();
        if (location != null) {
            tvEmpty.setVisibility(View.GONE);
            rvResult.setVisibility(View.VISIBLE);
            logShow("city: " + location.getCity());
            pageIndex = 1;
            boolean hasBoundKey = false;
            for (String str : roundStr) {
                if (result.contains(str)) {
                    hasBoundKey = true;
                    break;
                }
            }
            if (hasBoundKey) {
                // Only the part after the first "的" is kept, so "A的B" searches "B" nearby and
                // "A的B的C" also searches "B"; text without "的" falls back to a city search on the
                // whole text.
                String[] split = result.split("的");
                if (split.length > 1) {
                    keyWord = split[1];
                    boundSearch();
                } else {
                    keyWord = result;
                    poiSearch();
                }
            } else {
                keyWord = result;
                poiSearch();
            }
        } else {
            GaodeUtils.getInstance().startLocation();
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setText(R.string.chose_no_navi_permission);
            rvResult.setVisibility(View.GONE);
            AlinkUtils.playTTSText(getString(R.string.chose_no_navi_permission), false);
            mHandler.postDelayed(resetRunnable, 2000);
        }
    }

    /**
     * Radius search around the stored location; public, unlike poiSearch. Coming from a city
     * search restarts at page 1, while repeated radius searches keep pageIndex so paging works.
     */
    public void boundSearch() {
        if (!boundSearch) {
            pageIndex = 1;
        }
        boundSearch = true;
        PoiSearch.Query query = new PoiSearch.Query(keyWord, "", "");
        query.setPageSize(pageSize);
        query.setPageNum(pageIndex);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        // The 3000 radius is centred on the location read in initData, not on a fresh fix.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(location.getLatitude(), location.getLongitude()), 3000));
        poiSearch.searchPOIAsyn();
    }

    /**
     * City-limited search using location's city; switching from a radius search restarts at page
     * 1. Like boundSearch it needs location set, which initData checks before calling either.
     */
    private void poiSearch() {
        if (boundSearch) {
            pageIndex = 1;
        }
        boundSearch = false;
        PoiSearch.Query query = new PoiSearch.Query(keyWord, "", location.getCity());
        query.setPageSize(pageSize);
        query.setPageNum(pageIndex);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    /**
     * A new request arriving while this screen is open replaces the list through the same initData
     * path as onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String result = intent.getStringExtra(Constants.INTENT_RESULT);
            initData(result);
        }
    }

    /**
     * 语音交互时控制按钮动画效果
     */
    private void animSpeechCtrPicture() {
        ivCtr.setImageResource(R.drawable.anim_ctr);
        animation = (AnimationDrawable) ivCtr.getDrawable();
        animation.start();
    }

    @OnClick({R.id.lay_left, R.id.iv_ctr})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lay_left:
                finish();
                break;
            case R.id.iv_ctr:
                // When AppUtil.getPhoneState() is true the tap does nothing.
                if (!AppUtil.getPhoneState()) {
                    long time = System.currentTimeMillis();
                    // Taps within 3000 ms of the last accepted one are dropped.
                    if (time - lastTime > 3000) {
                        logShow("operaSpeech");
                        if (CSmartApplication.getInstance().getHasDevice()) {
                            if (CSmartApplication.getInstance().isHasBind()) {
                                // Switches the speech mode before broadcasting ACTION_START_OPERA.
                                SpeechManager.getInstance().switchRecModeType(401);
                                sendBroadcast(new Intent(Constants.ACTION_START_OPERA));
                            } else {
                                ToastDialogFragment dialog = new ToastDialogFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString(Constants.INTENT_TOAST, getString(R.string.toast_no_bind));
                                dialog.setArguments(bundle);
                                dialog.show(getSupportFragmentManager(), "");
                            }
                            // Only stamped when a device exists, so taps without a device show the
                            // no-device dialog every time.
                            lastTime = time;
                        } else {
                            ToastDialogFragment dialog = new ToastDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString(Constants.INTENT_TOAST, getString(R.string.toast_no_device));
                            dialog.setArguments(bundle);
                            dialog.show(getSupportFragmentManager(), "");
                        }
                    }
                }
                break;
        }
    }

    /**
     * With pageSize 10, a page that held 7 places ends paging and speaks a prompt instead; a page
     * of 10 where 3 had no area code still counts as 10, so the next page is asked for.
     */
    private void nextSearch() {
        // A short page means there is no further page; the places found are counted, not the rows shown.
        if (mAdapter != null && pagePoiCount < pageSize) {
            AlinkUtils.playTTSText("搜索不到更多内容，请重试", true);
            return;
        }
        pageIndex++;
        if (boundSearch) {
            boundSearch();
        } else {
            poiSearch();
        }
    }

    /**
     * On page 1 nothing is searched and a prompt is spoken; otherwise the previous page is fetched
     * in the current mode.
     */
    private void preSearch() {
        if (pageIndex > 1) {
            pageIndex--;
            if (boundSearch) {
                boundSearch();
            } else {
                poiSearch();
            }
        } else {
            AlinkUtils.playTTSText("当前是首页，请重试", true);
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int errorCode) {
        // a search that ends after the screen is gone has no views left to fill
        if (isDestroyed()) {
            return;
        }
        // a failed search delivers no result object
        ArrayList<PoiItem> pois = poiResult == null ? null : poiResult.getPois();
        if (pois == null) {
            AlinkUtils.playTTSText(getString(R.string.toast_no_loaction, keyWord), false);
            mHandler.postDelayed(resetRunnable, 2000);
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setText(getString(R.string.toast_no_loaction, keyWord));
            rvResult.setVisibility(View.GONE);
        } else {
            logShow("poiResult: " + pois.toString());
            // Saved before rows are filtered, so nextSearch judges by the size of the reply.
            pagePoiCount = pois.size();
            ArrayList<ChoseBean> results = new ArrayList<>();
            // Without a location no distances can be worked out, so every place is dropped and the
            // empty-result branch runs.
            if (pois.size() != 0 && location != null) {
                for (int i = 0; i < pois.size(); i++) {
                    PoiItem poiItem = pois.get(i);
                    // Places without an area code are skipped.
                    if (poiItem != null && !TextUtils.isEmpty(poiItem.getAdCode())) {
                        double latitude = poiItem.getLatLonPoint().getLatitude();
                        double longitude = poiItem.getLatLonPoint().getLongitude();
                        String name = poiItem.getTitle();
                        LatLng curLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                        LatLng resultLatLng = new LatLng(latitude, longitude);
                        // Straight-line distance in metres from the stored location, truncated to
                        // an int, e.g. 1234.9 becomes 1234.
                        int distance = (int) AMapUtils.calculateLineDistance(curLatLng, resultLatLng);
                        results.add(new ChoseBean(name, poiItem.getSnippet(), distance, latitude, longitude));
                    }
                }
            }
            if (results.size() == 0) {
                AlinkUtils.playTTSText(getString(R.string.toast_no_loaction, keyWord), false);
                mHandler.postDelayed(resetRunnable, 2000);
                tvEmpty.setVisibility(View.VISIBLE);
                tvEmpty.setText(getString(R.string.toast_no_loaction, keyWord));
                rvResult.setVisibility(View.GONE);
            } else if (results.size() == 1) {
                mAdapter.setData(results);
                mAdapter.notifyDataSetChanged();
                rvResult.smoothScrollToPosition(0);
                if (mAdapter != null) {
                    mAdapter.startNavi(0);
                }
                tvEmpty.setVisibility(View.GONE);
                rvResult.setVisibility(View.VISIBLE);
            } else {
                mAdapter.setData(results);
                mAdapter.notifyDataSetChanged();
                rvResult.smoothScrollToPosition(0);
                // With several results the first one's name is read out as the suggested choice.
                AlinkUtils.playTTSText(getString(R.string.chose_navi_normal, results.get(0).getResult()), true);
                tvEmpty.setVisibility(View.GONE);
                rvResult.setVisibility(View.VISIBLE);
            }
        }
    }

    private Handler mHandler = new Handler();

    /**
     * Posted 2 s after a failed or empty search; it broadcasts through the application rather than
     * this activity.
     */
    Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            CSmartApplication.getInstance().sendBroadcast(new Intent(Constants.ACTION_RESET_TASK_STATUS));
        }
    };

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
        logShow("poiItem: " + poiItem);
        logShow("poiItem: " + i);
    }

    /**
     * Each action here is handled in CSmartReceiver; onDestroy unregisters the receiver.
     */
    private void regReceiver() {
        mReceiver = new CSmartReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_ANIM_START);
        intentFilter.addAction(Constants.ACTION_ANIM_STOP);
        intentFilter.addAction(Constants.ACTION_CLOSE_NAVI);
        intentFilter.addAction(Constants.ACTION_CHOOSE_PRE);
        intentFilter.addAction(Constants.ACTION_CHOOSE_NEXE);
        intentFilter.addAction(Constants.ACTION_CHOOSE_NUM);
        intentFilter.addAction(Constants.ACTION_CHOOSE_STOP);
        intentFilter.addAction(Constants.ACTION_CHOOSE_CONFIRM);
        intentFilter.addAction(Constants.ACTION_CHOOSE_CANCEL);
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        unregisterReceiver(mReceiver);
        animation = null;
        // a choice still waiting to start goes with the screen
        mAdapter.cancel();
    }

    private class CSmartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logShow("action: " + action);
            if (Constants.ACTION_ANIM_START.equals(action)) {
                animSpeechCtrPicture();
            } else if (Constants.ACTION_ANIM_STOP.equals(action)) {
                // animation is only set once ACTION_ANIM_START has arrived, so a stop before any
                // start leaves the image unchanged.
                if (animation != null) {
                    animation.stop();
                    ivCtr.setImageResource(R.drawable.ic_speech_one);
                }
            } else if (Constants.ACTION_CLOSE_NAVI.equals(action)) {
                finish();
            } else if (Constants.ACTION_CHOOSE_PRE.equals(action)) {
                preSearch();
            } else if (Constants.ACTION_CHOOSE_NEXE.equals(action)) {
                nextSearch();
            } else if (Constants.ACTION_CHOOSE_NUM.equals(action)) {
                String numLocation = intent.getStringExtra(Constants.INTENT_NUMBER);
                // A lone "一" becomes "1" so parseIndex can read it; other numbers written as
                // characters fail to parse and are ignored.
                if ("一".equals(numLocation)) {
                    numLocation = "1";
                }
                int index = parseIndex(numLocation);
                // The spoken number counts from 1: "3" becomes index 2 and is used only if the
                // adapter holds at least 3 rows.
                if (mAdapter != null && index >= 0 && index < mAdapter.getDataSize()) {
                    mAdapter.startNavi(index);
                    mAdapter.notifyDataSetChanged();
                    rvResult.smoothScrollToPosition(index);
                }
            } else if (Constants.ACTION_CHOOSE_CONFIRM.equals(action)) {
                // Confirming without a number picks the first row.
                if (mAdapter != null) {
                    mAdapter.startNavi(0);
                    rvResult.smoothScrollToPosition(0);
                }
            } else if (Constants.ACTION_CHOOSE_CANCEL.equals(action)) {
                // Drops any pending choice and speaks a prompt to choose another.
                mAdapter.cancel();
                AlinkUtils.playTTSText(getString(R.string.choose_other_tip), true);
            } else if (Constants.ACTION_CHOOSE_STOP.equals(action)) {
                finish();
            }
        }
    }

    /**
     * Converts a 1-based spoken number to a 0-based row: "1" gives 0, "12" gives 11, while null or
     * "abc" gives -1, which the caller rejects.
     */
    private int parseIndex(String number) {
        if (number == null) {
            return -1;
        }
        try {
            return Integer.parseInt(number) - 1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void logShow(String message) {
        // Every message is written at error level under the class name.
        Log.e(TAG, message);
    }
}
