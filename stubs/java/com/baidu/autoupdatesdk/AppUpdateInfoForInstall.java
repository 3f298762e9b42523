// Stand-in for the Baidu auto-update SDK: an update already downloaded (never one here).
package com.baidu.autoupdatesdk;

public class AppUpdateInfoForInstall {
}
