/*
 * Update dialog for the AppUpdateInfo passed in the "update_info" extra. Confirm starts the
 * download through the Baidu auto-update SDK and swaps the buttons for a progress bar. The
 * download callback moves the bar, stores the APK path on completion, and in onStop either shows
 * the install layout and starts the install or brings back only the close icon. Back and outside
 * touches are ignored, so only cancel, close and install act.
 */
package com.quavidex.alicsmart.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.utils.ToastUI;

import java.text.DecimalFormat;

public class UpdateDialogActivity extends Activity implements View.OnClickListener {
	private TextView tv_cancel, tv_confirm, tv_install, tv_tip, tv_size, tv_title;

	private LinearLayout LayBtn, layInstall, layTip, layProgress, layEmpty;
	private View viewLine;
	private ImageView imgClose;

	ProgressBar pb_progress;

	private AppUpdateInfo appUpdateInfo;
	/**
	 * Null until onDownloadComplete; onStop uses it to tell a finished download from a failed one.
	 */
	private String apkPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setFinishOnTouchOutside(false);
		setContentView(R.layout.activity_updatedialog);

		layTip = (LinearLayout) findViewById(R.id.lay_tip);
		LayBtn = (LinearLayout) findViewById(R.id.lay_btn);
		layInstall = (LinearLayout) findViewById(R.id.lay_install);

		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_confirm = (TextView) findViewById(R.id.tv_done);
		tv_install = (TextView) findViewById(R.id.tv_install);

		tv_tip = (TextView) findViewById(R.id.tv_tip);
		tv_size = (TextView) findViewById(R.id.tv_size);
		tv_title = (TextView) findViewById(R.id.tv_title);

		layEmpty = (LinearLayout) findViewById(R.id.lay_empty);

		imgClose = (ImageView) findViewById(R.id.img_close);

		viewLine = findViewById(R.id.view_line);

		imgClose.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
		tv_install.setOnClickListener(this);

		// Must be present: the size text below reads it straight away.
		appUpdateInfo = getIntent().getParcelableExtra("update_info");
		pb_progress = (ProgressBar) findViewById(R.id.pb_update);
		// Matches the 0 to 100 percent given by onPercent.
		pb_progress.setMax(100);

		DecimalFormat df = new DecimalFormat("#.00");
		// 5242880 bytes shows as "5.00MB"; 524288 bytes shows as ".50MB", because "#" drops the
		// leading zero.
		tv_size.setText(df.format(appUpdateInfo.getAppSize() / (1024.0 * 1024)) + "MB");

		layProgress = (LinearLayout) findViewById(R.id.lay_progressbar);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_done:
			// The download runs in the background while the layout switches at once to the
			// progress view.
			BDAutoUpdateSDK.cpUpdateDownload(this, appUpdateInfo, new MyCPUpdateDownloadCallback());
			// 下载过程中，点击【立即更新】，只显示一个进度条
			LayBtn.setVisibility(View.GONE);
			viewLine.setVisibility(View.GONE);
			layProgress.setVisibility(View.VISIBLE);
			tv_title.setVisibility(View.GONE);
			layTip.setVisibility(View.VISIBLE);
			tv_tip.setText(R.string.tip_downloading);
			break;
		case R.id.tv_cancel:
			this.finish();
			break;
		case R.id.img_close:
			this.finish();
			break;
		case R.id.tv_install:
			installApk();
			break;
		default:
			break;
		}
	}

	// 屏蔽返回键，不finish
	@Override
	public void onBackPressed() {

	}

	/**
	 * Passes apkPath, which is set only once a download has completed.
	 */
	private void installApk() {
		BDAutoUpdateSDK.cpUpdateInstall(UpdateDialogActivity.this, apkPath);
	}

	private class MyCPUpdateDownloadCallback implements CPUpdateDownloadCallback {

		public void onStart() {
		}

		@Override
		public void onPercent(int percent, long downloadedLength, long totalLength) {
			pb_progress.setProgress(percent); // 根据回调更新进度条显示
			Log.e("baidu", percent + "");

		}

		@Override
		public void onFail(Throwable error, String content) {
			// After a failure the buttons stay hidden; the close icon reappears in onStop.
			ToastUI.showShort(R.string.update_load_fail);
		}

		@Override
		public void onStop() {
			// A failed download gives no path: only the close icon comes back.
			if (apkPath == null) {
				imgClose.setVisibility(View.VISIBLE);
				return;
			}
			// 下载结束，显示安装界面并开始安装
			layInstall.setVisibility(View.VISIBLE);
			layTip.setVisibility(View.GONE);
			imgClose.setVisibility(View.VISIBLE);
			tv_title.setVisibility(View.VISIBLE);
			viewLine.setVisibility(View.VISIBLE);
			layEmpty.setVisibility(View.GONE);
			tv_title.setText(getResources().getString(R.string.tip_downloaded));
			// Installs right away; the install button in layInstall lets the user start it again.
			installApk();
		}

		@Override
		public void onDownloadComplete(String path) {
			// 下载完毕，path为下载到本地的路径
			apkPath = path;
		}
	}
}
