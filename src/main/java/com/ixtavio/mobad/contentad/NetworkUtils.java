/*
 * Reports whether the active network uses Wi-Fi, by checking that network's capabilities through
 * ConnectivityManager.
 */
package com.ixtavio.mobad.contentad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/**
 * 网络状态
 */
final class NetworkUtils {

    private NetworkUtils() {
    }

    static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or missing capabilities read as not Wi-Fi.
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }
}
