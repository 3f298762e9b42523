/*
 * Shows a notice naming this app and an "add device" row that opens a companion app. The companion
 * app's package is entry 4 of the packnames resource array. Clicking the row launches that app's
 * activity if the application's install list contains it; otherwise it shows a toast asking the
 * user to install it.
 */
package com.quavidex.alicsmart.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.bean.PackageInfo;
import com.quavidex.alicsmart.utils.ToastUI;

import java.util.ArrayList;

public class IntelligentControlAddDeviceFragment extends Fragment implements View.OnClickListener{

	private TextView mTv_notify;
	private String[] packnames;
	private ArrayList<PackageInfo> listInstall;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_intelligent_control_adddevice, container,false);
		
		// The install list and package names are read once per view creation, so an app installed
		// later is seen only after the view is rebuilt.
		listInstall = CSmartApplication.getInstance().getListInstall();
		packnames = getResources().getStringArray(R.array.packnames);
		
		initUI(view);
		return view;
	}

	private void initUI(View view) {
		mTv_notify = (TextView) view.findViewById(R.id.tv_notify);
		mTv_notify.setText(String.format(getString(R.string.intelligentcontrol_adddevicefromalismartapp), getString(R.string.app_name)));
		
		view.findViewById(R.id.rl_adddevice).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_adddevice:
			// First a loose test on the list's string form, then an exact package-name match. If
			// the string contains the name but no entry matches exactly, mInfo stays null and
			// nothing happens, not even the toast.
			if (listInstall.toString().contains(packnames[4])) {
				PackageInfo mInfo = null;
				for (int i = 0; i < listInstall.size(); i++) {
					if (listInstall.get(i).getPackageName().equals(packnames[4])) {
						mInfo = listInstall.get(i);
						break;
					}
				}
				if (mInfo != null) {
					Intent intent = new Intent();
					// Needed so the other app's activity starts in its own task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addCategory("android.intent.category.LAUNCHER");
					ComponentName cn = new ComponentName(mInfo.packageName, mInfo.packageActivity);
					intent.setComponent(cn);
					// A request code of -1 asks for no result, so this works as a plain launch and
					// no result comes back.
					startActivityForResult(intent, -1);
				}
			}else{
				ToastUI.showShort(R.string.intelligentcontrol_notifytoloadapp);
			}
			break;
		default:
			break;
		}
	}

}
