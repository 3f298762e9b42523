/*
 * Shows the contacts that match a spoken call request and lets voice broadcasts page through, pick
 * or cancel them. onCreate registers the receiver, reads the request text and asks for CALL_PHONE.
 * Once the permission is granted, a worker thread runs initData, which stores every match in
 * resultAll and posts a first page of up to ten to the adapter on the UI thread. The index field
 * holds the current page, which nextSearch and preSearch move and show through initPremissionNew.
 * A denied permission or no match shows tvEmpty, speaks a message and broadcasts a task reset two
 * seconds later.
 */
package com.quavidex.alicsmart.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.adapter.ChosePhoneAdapter;
import com.quavidex.alicsmart.aliyun.AlinkUtils;
import com.quavidex.alicsmart.bean.ChoseBean;
import com.quavidex.alicsmart.bean.ContactInfo;
import com.quavidex.alicsmart.dialog.ToastDialogFragment;
import com.quavidex.alicsmart.utils.AppUtil;
import com.quavidex.alicsmart.utils.Constants;
import com.quavidex.alicsmart.utils.ContactUtils;
import com.quavidex.alicsmart.utils.PinyinUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class ChosePhoneActivity extends BaseActivity {

    private static final String TAG = ChosePhoneActivity.class.getSimpleName();

    @Bind(R.id.rv_result)
    RecyclerView rvResult;
    @Bind(R.id.iv_ctr)
    ImageView ivCtr;
    @Bind(R.id.tv_empty)
    TextView tvEmpty;
    /**
     * Frame animation on ivCtr, set by animSpeechCtrPicture. It stays null until the first start
     * broadcast, which is why the stop branch checks it.
     */
    private AnimationDrawable animation;

    private ChosePhoneActivity.CSmartReceiver mReceiver;
    private Context mContext;
    private ProgressDialog mProgressDialog;
    /**
     * The handler posts this message 5000 ms after showDialog, so the loading dialog closes even
     * if the search never reaches dismissDialog.
     */
    private static final int MSG_CLOSE_DIALOG = 10000;
    private static final int TIME_DELAY = 5 * 1000;
    /**
     * Time of the last accepted ivCtr tap, used by the 3000 ms guard in onViewClicked.
     */
    private long lastTime = 0;

    /**
     * Raw request text. searchRunnable reads it on the worker thread, and onNewIntent replaces it.
     */
    private String result;
    private ChosePhoneAdapter mAdapter;
    private int pageIndex = 1;
    private ArrayList<ContactInfo> contactInfos = new ArrayList<>();
    //当前page
    private int index = 1;
    //当前总共有多少条数据
    private int resultAllSize;

    /**
     * Every match of the last search, in the order initData found them. Pages are slices of ten
     * taken from here.
     */
    private ArrayList<ChoseBean> resultAll = new ArrayList<>();

    /**
     * The page currently given to the adapter. It is cleared and refilled on each search and page
     * move, so the adapter sees the same list object change.
     */
    private ArrayList<ChoseBean> resultAdapterData = new ArrayList<>();

    /**
     * Used only for the first page. nextSearch and preSearch write the same size as the literal
     * 10.
     */
    private final int pageSize = 10;

    /**
     * Created on the main thread with no Looper argument, so MSG_CLOSE_DIALOG runs dismissDialog
     * on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLOSE_DIALOG:
                    logShow("MSG_CLOSE_DIALOG");
                    dismissDialog();
                    break;
            }
            super.handleMessage(msg);
        }
    };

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
        mContext = this;

        sendBroadcast(new Intent(Constants.ACTION_CLOSE_NAVI));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        rvResult.setHasFixedSize(true);
        rvResult.setLayoutManager(layoutManager);
        mAdapter = new ChosePhoneAdapter(this);
        rvResult.setAdapter(mAdapter);

        // Registering before the search means page and choice broadcasts that arrive while results
        // load are already received. onDestroy unregisters it.
        regReceiver();

        result = getIntent().getStringExtra(Constants.INTENT_RESULT);

        contactInfos = ContactUtils.getInstance().getContactInfos();

        initPremission(result);
    }

    /**
     * Requests CALL_PHONE. When it is granted, this opens the loading dialog and runs
     * searchRunnable on a new thread so matching stays off the UI thread. Both denial cases, with
     * or without the rationale flag, speak and show the no-permission text, hide the list and post
     * resetRunnable after 2000 ms.
     */
    private void initPremission(final String result) {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .requestEach(Manifest.permission.CALL_PHONE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            showDialog();
                            new Thread(searchRunnable).start();
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            AlinkUtils.playTTSText(getString(R.string.chose_no_phone_permission), false);
                            tvEmpty.setVisibility(View.VISIBLE);
                            tvEmpty.setText(R.string.chose_no_phone_permission);
                            rvResult.setVisibility(View.GONE);
                            mHandler.postDelayed(resetRunnable, 2000);
                        } else {
                            AlinkUtils.playTTSText(getString(R.string.chose_no_phone_permission), false);
                            tvEmpty.setVisibility(View.VISIBLE);
                            tvEmpty.setText(R.string.chose_no_phone_permission);
                            rvResult.setVisibility(View.GONE);
                            mHandler.postDelayed(resetRunnable, 2000);
                        }
                    }
                });
    }

    /**
     * Same permission check as initPremission, but for page moves. When granted it shows the given
     * page directly, with no dialog or thread, because the matches already sit in resultAll.
     */
    private void initPremissionNew(final ArrayList<ChoseBean> resultNew) {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .requestEach(Manifest.permission.CALL_PHONE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            initDataNew(resultNew);
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            AlinkUtils.playTTSText(getString(R.string.chose_no_phone_permission), false);
                            tvEmpty.setVisibility(View.VISIBLE);
                            tvEmpty.setText(R.string.chose_no_phone_permission);
                            rvResult.setVisibility(View.GONE);
                            mHandler.postDelayed(resetRunnable, 2000);
                        } else {
                            AlinkUtils.playTTSText(getString(R.string.chose_no_phone_permission), false);
                            tvEmpty.setVisibility(View.VISIBLE);
                            tvEmpty.setText(R.string.chose_no_phone_permission);
                            rvResult.setVisibility(View.GONE);
                            mHandler.postDelayed(resetRunnable, 2000);
                        }
                    }
                });
    }

    /**
     * Broadcasts ACTION_RESET_TASK_STATUS through the application context. Each failure path posts
     * it 2000 ms after speaking.
     */
    Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            CSmartApplication.getInstance().sendBroadcast(new Intent(Constants.ACTION_RESET_TASK_STATUS));
        }
    };

    /**
     * Reads the result field when it runs rather than when it is posted.
     */
    Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            initData(result);
        }
    };

    /**
     * Runs on the worker thread: it builds the match list, then hands all view work to
     * runOnUiThread.
     */
    private void initData(final String result) {
        ArrayList<ChoseBean> results = new ArrayList<>();
        // Strips every non-digit, so "call 138-0000" gives "1380000". More than two digits counts
        // as a number request; otherwise the text is treated as a name.
        String number = result.replaceAll("\\D", "");

        if (number.length() > 2) {  //符合手机号码
            for (ContactInfo contactInfo : contactInfos) {
                // Keeps contacts whose phone equals the digits exactly, and only if that phone
                // does not already appear in the text form of results.
                if (!results.toString().contains(contactInfo.getPhone()) && contactInfo.getPhone().equals(number))
                    results.add(new ChoseBean(contactInfo.getName(), contactInfo.getPhone()));
            }
            // When no contact owns the number, the bare digits become one entry with an empty
            // phone. That single entry reaches the one-result branch below and is called directly.
            if (results.size() == 0) {
                results.add(new ChoseBean(number, ""));
            }
        } else {    //不符合手机号码
            // A name request against an empty contact list ends here with the no-contact message.
            // resultAll and the adapter keep their previous contents, and the dialog is closed
            // inside this block.
            if (contactInfos.size() == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlinkUtils.playTTSText(getString(R.string.no_contact), false);
                        mHandler.postDelayed(resetRunnable, 2000);
                        tvEmpty.setVisibility(View.VISIBLE);
                        tvEmpty.setText(R.string.no_contact);
                        rvResult.setVisibility(View.GONE);
                        dismissDialog();
                    }
                });
                return;
            }
            // Name matching is left to PinyinUtils.getPhone. A null or empty answer leaves results
            // empty, which leads to the no-number message.
            ArrayList<ContactInfo> phone = PinyinUtils.getPhone(contactInfos, result);

            if (phone != null && phone.size() != 0) {
                for (ContactInfo contactInfo : phone) {
                    results.add(new ChoseBean(contactInfo.getName(), contactInfo.getPhone()));
                }
            }
        }

        // Shared lists and resultAllSize are refilled on the worker thread. The UI-thread block
        // below then reads resultAll to choose a branch.
        resultAll.clear();
        resultAdapterData.clear();

        resultAll.addAll(results);
        resultAllSize = resultAll.size();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // There are four outcomes. No match speaks and shows the no-number text with a
                // reset. Exactly one match is shown and called at once through startCall(0). Two
                // to ten matches are all shown. More than ten fill only the first page; for
                // example, 23 matches show items 0 to 9.
                if (results.size() == 0) {
                    AlinkUtils.playTTSText(getString(R.string.connect_no_number, result), false);
                    mHandler.postDelayed(resetRunnable, 2000);
                    tvEmpty.setVisibility(View.VISIBLE);
                    tvEmpty.setText(getString(R.string.connect_no_number, result));
                    rvResult.setVisibility(View.GONE);
                } else if (results.size() == 1) {
                    mAdapter.setData(results);
                    mAdapter.notifyDataSetChanged();
                    rvResult.smoothScrollToPosition(0);
                    if (mAdapter != null) {
                        mAdapter.startCall(0);
                    }
                    tvEmpty.setVisibility(View.GONE);
                    rvResult.setVisibility(View.VISIBLE);
                } else if (resultAll.size() <= pageSize) {
                    resultAdapterData.addAll(resultAll);
                    tvEmpty.setVisibility(View.GONE);
                    rvResult.setVisibility(View.VISIBLE);
                    mAdapter.setData(resultAdapterData);
                    mAdapter.notifyDataSetChanged();
                    rvResult.scrollToPosition(0);
                    // One second after the list appears, the first entry is read aloud. Its phone,
                    // reduced to digits, is appended when it has one.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ChoseBean choseBean = results.get(0);
                            if (TextUtils.isEmpty(choseBean.getPhone())) {
                                String str = getString(R.string.chose_phone_normal, results.get(0).getResult());
                                AlinkUtils.playTTSText(str, true);
                            } else {
                                String phone = results.get(0).getPhone().replaceAll("\\D", "");
                                String str = getString(R.string.chose_phone_normal, results.get(0).getResult() + "," + phone);
                                AlinkUtils.playTTSText(str, true);
                            }
                        }
                    }, 1000);
                } else {
                    logShow("5: " + System.currentTimeMillis());
                    for (int i = 0; i < pageSize; i++) {
                        resultAdapterData.add(resultAll.get(i));
                    }
                    tvEmpty.setVisibility(View.GONE);
                    rvResult.setVisibility(View.VISIBLE);
                    mAdapter.setData(resultAdapterData);
                    mAdapter.notifyDataSetChanged();
                    rvResult.scrollToPosition(0);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ChoseBean choseBean = results.get(0);
                            if (TextUtils.isEmpty(choseBean.getPhone())) {
                                String str = getString(R.string.chose_phone_normal, results.get(0).getResult());
                                AlinkUtils.playTTSText(str, true);
                            } else {
                                String phone = results.get(0).getPhone().replaceAll("\\D", "");
                                String str = getString(R.string.chose_phone_normal, results.get(0).getResult() + "," + phone);
                                AlinkUtils.playTTSText(str, true);
                            }
                        }
                    }, 1000);
                }
                // Closes the loading dialog in every branch of this block.
                dismissDialog();
            }
        });
    }

    /**
     * Shows a page that is already cut, without touching resultAll, and announces its first entry
     * after 1000 ms the same way initData does. Unlike initData, it never starts a call by itself.
     */
    private void initDataNew(final ArrayList<ChoseBean> resultNew) {
        mAdapter.setData(resultNew);
        mAdapter.notifyDataSetChanged();
        rvResult.scrollToPosition(0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ChoseBean choseBean = resultNew.get(0);
                if (TextUtils.isEmpty(choseBean.getPhone())) {
                    String str = getString(R.string.chose_phone_normal, resultNew.get(0).getResult());
                    AlinkUtils.playTTSText(str, true);
                } else {
                    String phone = resultNew.get(0).getPhone().replaceAll("\\D", "");
                    String str = getString(R.string.chose_phone_normal, resultNew.get(0).getResult() + "," + phone);
                    AlinkUtils.playTTSText(str, true);
                }
            }
        }, 1000);
    }

    /**
     * A new request to the running screen resets the page to 1 and repeats the permission check
     * and search with the new text.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            result = intent.getStringExtra(Constants.INTENT_RESULT);
            index = 1;
            initPremission(result);
        }
    }

    /**
     * Keeps the anim_ctr drawable in animation so that ACTION_ANIM_STOP can stop it and restore
     * the idle icon.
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
                // Taps are ignored while AppUtil reports a phone state, and also within 3000 ms of
                // the last accepted tap. For example, a tap 2500 ms after the last one is dropped.
                if (!AppUtil.getPhoneState()) {
                    long time = System.currentTimeMillis();
                    if (time - lastTime > 3000) {
                        logShow("operaSpeech");
                        if (CSmartApplication.getInstance().getHasDevice()) {
                            // Only a bound device starts speech, with recognition mode 401 and
                            // ACTION_START_OPERA. An unbound one gets the no-bind toast instead.
                            if (CSmartApplication.getInstance().isHasBind()) {
                                SpeechManager.getInstance().switchRecModeType(401);
                                sendBroadcast(new Intent(Constants.ACTION_START_OPERA));
                            } else {
                                ToastDialogFragment dialog = new ToastDialogFragment();
                                Bundle arguments = new Bundle();
                                arguments.putString(Constants.INTENT_TOAST, getString(R.string.toast_no_bind));
                                dialog.setArguments(arguments);
                                dialog.show(getSupportFragmentManager(), "");
                            }
                            // lastTime is set only when a device exists, so the no-device toast
                            // can show again on the very next tap.
                            lastTime = time;
                        } else {
                            ToastDialogFragment dialog = new ToastDialogFragment();
                            Bundle arguments = new Bundle();
                            arguments.putString(Constants.INTENT_TOAST, getString(R.string.toast_no_device));
                            dialog.setArguments(arguments);
                            dialog.show(getSupportFragmentManager(), "");
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        unregisterReceiver(mReceiver);
        animation = null;
        // Closes a dialog still open when the screen goes, so it does not outlive the activity
        // window.
        dismissDialog();
        // a choice still waiting to start goes with the screen
        mAdapter.cancel();
    }

    private void regReceiver() {
        mReceiver = new CSmartReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_ANIM_START);
        intentFilter.addAction(Constants.ACTION_ANIM_STOP);
        intentFilter.addAction(Constants.ACTION_CLOSE_PHONE);
        intentFilter.addAction(Constants.ACTION_CHOOSE_PRE);
        intentFilter.addAction(Constants.ACTION_CHOOSE_NEXE);
        intentFilter.addAction(Constants.ACTION_CHOOSE_NUM);
        intentFilter.addAction(Constants.ACTION_CHOOSE_STOP);
        intentFilter.addAction(Constants.ACTION_CHOOSE_CONFIRM);
        intentFilter.addAction(Constants.ACTION_CHOOSE_CANCEL);
        registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Turns voice-control broadcasts into screen actions: starting and stopping the animation,
     * closing, paging, choosing by number, confirming and cancelling.
     */
    private class CSmartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Constants.ACTION_ANIM_START.equals(action)) {
                animSpeechCtrPicture();
            } else if (Constants.ACTION_ANIM_STOP.equals(action)) {
                if (animation != null) {
                    animation.stop();
                    ivCtr.setImageResource(R.drawable.ic_speech_one);
                }
            } else if (Constants.ACTION_CLOSE_PHONE.equals(action)) {
                finish();
            } else if (Constants.ACTION_CHOOSE_PRE.equals(action)) {
                preSearch();
            } else if (Constants.ACTION_CHOOSE_NEXE.equals(action)) {
                nextSearch();
            } else if (Constants.ACTION_CHOOSE_NUM.equals(action)) {
                // The spoken number is 1-based within the shown page. For example, "3" calls
                // adapter position 2 and scrolls there.
                String number = intent.getStringExtra(Constants.INTENT_NUMBER);
                //中文数字"一"转换为"1"
                if (number.equals("一")) {
                    number = "1";
                }
                if (mAdapter != null) {
                    mAdapter.startCall(Integer.parseInt(number) - 1);
                    mAdapter.notifyDataSetChanged();
                    rvResult.smoothScrollToPosition(Integer.parseInt(number) - 1);
                }
            } else if (Constants.ACTION_CHOOSE_CONFIRM.equals(action)) {
                // Confirm calls the first entry of the shown page.
                if (mAdapter != null) {
                    mAdapter.startCall(0);
                }
            } else if (Constants.ACTION_CHOOSE_CANCEL.equals(action)) {
                // Cancel stops the pending choice through the adapter and asks aloud for another
                // choice, leaving the screen open.
                mAdapter.cancel();
                AlinkUtils.playTTSText(getString(R.string.choose_other_tip), true);
            } else if (Constants.ACTION_CHOOSE_STOP.equals(action)) {
                finish();
            }
        }
    }

    /**
     * Moves to the next page of ten. With 23 matches, index 2 leaves 13, so items 10 to 19 are
     * shown, and index 3 leaves 3, so items 20 to 22 are shown. Index 4 leaves -7, so the no-more
     * message is spoken and index goes back to 3.
     */
    private void nextSearch() {
        index++;

        if (resultAllSize - (index - 1) * 10 > 0) {
            resultAdapterData.clear();
            if (resultAllSize - (index - 1) * 10 > 10) {
                for (int i = 0; i < 10; i++) {
                    resultAdapterData.add(resultAll.get((index - 1) * 10 + i));
                }
            } else {
                for (int i = 0; i < resultAllSize - (index - 1) * 10; i++) {
                    resultAdapterData.add(resultAll.get((index - 1) * 10 + i));
                }
            }
            initPremissionNew(resultAdapterData);
        } else {
            AlinkUtils.playTTSText("搜索不到更多内容，请重试", true);
            index--;
        }
    }

    /**
     * Moves back one page. That page always holds a full ten, because only the last page can be
     * short. At page 1 the no-more message is spoken and index stays 1.
     */
    private void preSearch() {
        index--;
        if (index < 1) {
            AlinkUtils.playTTSText("搜索不到更多内容，请重试", true);
            index = 1;
        } else {
            resultAdapterData.clear();
            for (int i = 0; i < 10; i++) {
                resultAdapterData.add(resultAll.get((index - 1) * 10 + i));
            }
            initPremissionNew(resultAdapterData);
        }
    }

    /**
     * Opens the loading dialog only when none is showing, and schedules MSG_CLOSE_DIALOG after
     * TIME_DELAY.
     */
    private void showDialog() {
        if (mProgressDialog == null && mContext != null) {
            mProgressDialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.cloud_data_loading), true);
            mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
        }
    }

    /**
     * Clearing the field lets showDialog open a fresh dialog later and makes a second call do
     * nothing.
     */
    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void logShow(String str) {
        Log.e(TAG, str);
    }

}
