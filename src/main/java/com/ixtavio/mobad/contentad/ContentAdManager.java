package com.ixtavio.mobad.contentad;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixtavio.cmn.an.log.LogUtils;
import com.ixtavio.cmn.an.syssvc.pkg.PackageUtils;
import com.ixtavio.mobad.contentad.proto.Ad;
import com.ixtavio.mobad.core.config.AdConfig;

/**
 * Content ad manager: the SDK's configuration and the handling of ad clicks.
 */
public final class ContentAdManager {
    /** Action codes, as ContentAdData's toMonitorType reads them. */
    static final int ACTION_APP_SHOP = 1;
    static final int ACTION_LANDING = 2;
    static final int ACTION_DEEP_LINK_LANDING = 3;
    static final int ACTION_APP_HOME = 4;
    static final int ACTION_DEEP_LINK = 5;

    private static final ContentAdManager INSTANCE = new ContentAdManager();

    private volatile AdConfig config;

    private ContentAdManager() {
    }

    public static ContentAdManager getInstance() {
        return INSTANCE;
    }

    public void init(AdConfig cfg) {
        config = cfg;
    }

    AdConfig getConfig() {
        return config;
    }

    /**
     * Pops a dialog offering the ad's action; its video pauses while the dialog shows, and
     * dismissListener runs once it is gone. Taking the action performs it by the ad's typeCode.
     */
    public void handleClick(final Context context, final Ad ad, String posId,
                            DialogInterface.OnDismissListener dismissListener,
                            VideoPlayerManager.Listener playerListener, final ActionListener actionListener) {
        VideoPlayerManager.getInstance().pause(playerListener);
        new AlertDialog.Builder(context)
                .setTitle(ad.title)
                .setMessage(ad.subTitle)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        performAction(context, ad, actionListener);
                    }
                })
                .setNegativeButton("取消", null)
                .setOnDismissListener(dismissListener)
                .show();
    }

    private static boolean isInstalled(Context context, Ad ad) {
        return !TextUtils.isEmpty(ad.pkg) && PackageUtils.isAppInstalled(context, ad.pkg);
    }

    /**
     * "2" opens the installed app, else its store page; "3" opens the deep link, else the landing
     * page; any other type opens the landing page.
     */
    private static void performAction(Context context, Ad ad, ActionListener listener) {
        if ("2".equals(ad.typeCode) && isInstalled(context, ad)) {
            perform(context, ACTION_APP_HOME, context.getPackageManager().getLaunchIntentForPackage(ad.pkg), listener);
        } else if ("2".equals(ad.typeCode) && !TextUtils.isEmpty(ad.pkg)) {
            perform(context, ACTION_APP_SHOP, view("market://details?id=" + ad.pkg), listener);
        } else if (!"3".equals(ad.typeCode)) {
            perform(context, ACTION_LANDING, view(ad.landingUrl), listener);
        } else if (!perform(context, ACTION_DEEP_LINK, view(ad.deepLink), listener)) {
            perform(context, ACTION_DEEP_LINK_LANDING, view(ad.landingUrl), listener);
        }
    }

    /**
     * Tells the listener of the action, starts its intent and tells whether it was handled.
     */
    private static boolean perform(Context context, int action, Intent intent, ActionListener listener) {
        listener.onAction(action);
        boolean handled = false;
        if (intent != null) {
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                handled = true;
            } catch (ActivityNotFoundException e) {
                LogUtils.error("ContentAdManager", "no activity for " + intent, e);
            }
        }
        listener.onActionResult(action, handled ? 1 : 0);
        return handled;
    }

    private static Intent view(String uri) {
        return TextUtils.isEmpty(uri) ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /**
     * Told of the action a click takes and of its result.
     */
    public interface ActionListener {
        void onAction(int actionType);

        /**
         * @param linkType 1 when the action was handled, 0 when nothing took it
         */
        void onActionResult(int actionType, int linkType);
    }
}
