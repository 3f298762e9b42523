/*
 * Lists four apps and lets the user open each one if it is installed or follow a download link if
 * not. onCreate goes fullscreen, binds the views, loads two index-aligned resource arrays and
 * registers a receiver for the app-update broadcast. Both onCreate and the receiver call updaAPPUI
 * to relabel each entry from the application's installed list, and a label click passes its index
 * to platform.
 */
package com.quavidex.alicsmart.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.bean.PackageInfo;
import com.quavidex.alicsmart.utils.Constants;

import java.util.ArrayList;

public class KMusicActivity extends BaseActivity {

    @Bind(R.id.tv_quan)
    TextView tvQuan;
    @Bind(R.id.tv_chang)
    TextView tvChang;
    @Bind(R.id.tv_mai)
    TextView tvMai;
    @Bind(R.id.tv_kugou)
    TextView tvKugou;
    private CSmartReceiver mReceiver;
    private ArrayList<PackageInfo> listInstall = new ArrayList<>();
    /**
     * //全民、唱吧、玩咪、酷狗
     * */
    private String packnames[];
    private String downloadUrl[];

    @Override
    protected int getContentView() {
        return R.layout.activity_k_music;
    }

    @Override
    protected boolean showPlayer() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ButterKnife.bind(this);
        // Indexes 0 to 3 of packnames and downloadUrl belong to tvQuan, tvChang, tvMai and tvKugou
        // in that order, so both arrays need at least four entries.
        packnames = getResources().getStringArray(R.array.packnames);
        downloadUrl = getResources().getStringArray(R.array.app_url);
        mReceiver = new CSmartReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_UPDATE_APP);
        // Registered here and unregistered in onDestroy, so updates arrive for the whole life of
        // the activity.
        registerReceiver(mReceiver, filter);
        updaAPPUI();
    }

    private void updaAPPUI() {
        listInstall = CSmartApplication.getInstance().getListInstall();
        // Each test searches the text of the whole list for the package name at that index, e.g.
        // if packnames[0] appears, tvQuan reads open, otherwise download.
        if (listInstall.toString().contains(packnames[0]))
            tvQuan.setText(R.string.K_music_open);
        else
            tvQuan.setText(R.string.K_music_download);

        if (listInstall.toString().contains(packnames[1]))
            tvChang.setText(R.string.K_music_open);
        else
            tvChang.setText(R.string.K_music_download);

        if (listInstall.toString().contains(packnames[2]))
            tvMai.setText(R.string.K_music_open);
        else
            tvMai.setText(R.string.K_music_download);

        if (listInstall.toString().contains(packnames[3]))
            tvKugou.setText(R.string.K_music_open);
        else
            tvKugou.setText(R.string.K_music_download);
    }

    @OnClick({R.id.tv_quan, R.id.tv_chang, R.id.tv_mai, R.id.tv_kugou, R.id.tv_close, R.id.v_kmusic_top})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Tapping the top view falls through to the close case, so both finish the activity.
            case R.id.v_kmusic_top:
            case R.id.tv_close:
                finish();
                break;
            case R.id.tv_quan://全民
                platform(0);
                break;
            case R.id.tv_chang://唱吧
                platform(1);
                break;
            case R.id.tv_mai://玩咪
                platform(2);
                break;
            case R.id.tv_kugou://酷狗
                platform(3);
                break;
        }
    }

    private void platform(int pos) {
        PackageInfo mInfo = null;
        // Unlike updaAPPUI, this needs an exact package-name match; the first matching entry wins.
        for (int i = 0; i < listInstall.size(); i++) {
            if (listInstall.get(i).getPackageName().equals(packnames[pos])) {
                mInfo = listInstall.get(i);
                break;
            }
        }
        if (mInfo != null) {
            Intent intent = new Intent();
            // NEW_TASK and the launcher category start the other app's stored activity in its own
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName componentName = new ComponentName(mInfo.packageName, mInfo.packageActivity);
            intent.setComponent(componentName);
            // A negative request code means no result is delivered, so this behaves like
            // startActivity.
            startActivityForResult(intent, -1);
        } else {
            // With no installed match, the link at the same index is opened through ACTION_VIEW.
            Uri uri = Uri.parse(downloadUrl[pos]);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    private class CSmartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constants.ACTION_UPDATE_APP.equals(action)) {
                // The list is refreshed before relabelling so that platform also sees the new set
                // of packages.
                listInstall = CSmartApplication.getInstance().getListInstall();
                updaAPPUI();
            }
        }
    }
}
