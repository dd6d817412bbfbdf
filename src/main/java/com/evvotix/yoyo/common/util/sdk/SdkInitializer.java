/*
 * Checks the package manager for three client apps by package name and stores each answer in a
 * static Session flag. Calling it again refreshes all three.
 */
package com.evvotix.yoyo.common.util.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.evvotix.yoyo.Session;

/**
 * 第三方 SDK 配置完成后调用: 检查分享所需的客户端是否已安装
 */
public class SdkInitializer {

    public static void init(Context context) {
        PackageManager pm = context.getPackageManager();
        Session.isQqInstalled = isInstalled(pm, "com.tencent.mobileqq");
        Session.isSinaInstalled = isInstalled(pm, "com.sina.weibo");
        Session.isWeixinInstalled = isInstalled(pm, "com.tencent.mm");
    }

    private static boolean isInstalled(PackageManager pm, String packageName) {
        try {
            // Flag 0 requests no extra info; only whether the call throws NameNotFoundException
            // matters.
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
