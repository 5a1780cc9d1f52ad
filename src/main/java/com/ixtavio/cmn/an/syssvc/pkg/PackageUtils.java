/*
 * Looks up another app by package name: isAppInstalled treats a lookup that does not throw as
 * installed, and getAppIcon returns its icon; both turn the not-found exception into false or
 * null.
 */
package com.ixtavio.cmn.an.syssvc.pkg;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * 应用安装信息
 */
public final class PackageUtils {

    private PackageUtils() {
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        try {
            // Flags 0 asks for no extra info; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The app's icon, or null when it can't be had.
     */
    public static Drawable getAppIcon(Context context, String pkg) {
        try {
            return context.getPackageManager().getApplicationIcon(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
