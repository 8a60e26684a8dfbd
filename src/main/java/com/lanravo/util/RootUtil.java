package com.lanravo.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

/**
 * Tells whether the device is rooted.
 */
public final class RootUtil {

    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};

    private static final String[] ROOT_PACKAGES = {
            "eu.chainfire.supersu", "com.noshufou.android.su", "com.koushikdutta.superuser",
            "com.topjohnwu.magisk"};

    private RootUtil() {
    }

    /**
     * True when the build is signed with test keys, an su binary exists, or a root manager app is
     * installed.
     */
    public static boolean isDeviceRooted(Context aContext) {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        PackageManager pm = aContext.getPackageManager();
        for (String pkg : ROOT_PACKAGES) {
            try {
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }
}
