// Stand-in for the Baidu auto-update SDK: offers the version a run sets, "downloads" a small file, starts the installer.
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BDAutoUpdateSDK {
    private static AppUpdateInfo update;

    /** Test hook: the version the server offers from now on; null = none (the installed version is answered). */
    public static void setUpdate(String versionName, long appSize) {
        update = versionName == null ? null : new AppUpdateInfo(versionName, appSize);
    }

    public static void cpUpdateCheck(final Context context, final CPCheckUpdateCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AppUpdateInfo info = update;
                if (info == null) {
                    try {
                        info = new AppUpdateInfo(context.getPackageManager()
                                .getPackageInfo(context.getPackageName(), 0).versionName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                }
                callback.onCheckUpdateCallback(info, null);
            }
        });
    }

    /**
     * The info argument is ignored and nothing is fetched: a fixed short file is written to the
     * cache directory and progress is reported once, at 100%, where the SDK downloads the offered
     * package and reports progress as it arrives.
     */
    public static void cpUpdateDownload(final Context context, AppUpdateInfo info, final CPUpdateDownloadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
                File apk = new File(context.getCacheDir(), "update.apk");
                byte[] data = "stand-in apk".getBytes();
                try (FileOutputStream out = new FileOutputStream(apk)) {
                    out.write(data);
                } catch (IOException e) {
                    callback.onFail(e, e.getMessage());
                    return;
                }
                callback.onPercent(100, data.length, data.length);
                callback.onDownloadComplete(apk.getPath());
                callback.onStop();
            }
        });
    }

    public static void cpUpdateInstall(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
