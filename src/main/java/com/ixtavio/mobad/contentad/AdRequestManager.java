/*
 * Fetches a page of content ads from the configured server and turns it into ad items.
 * requestAds() reads the server URL on the calling thread. On the shared pool it then builds the
 * query, fetches it through get(), decodes the bytes as an AdPage and wraps each ad in a
 * ContentAdData that shares one AdReporter. The callback hears onSuccess or onFail on that pool
 * thread. AdReporter and ImageLoader reuse the same executor, encode() and get().
 */
package com.ixtavio.mobad.contentad;

import android.content.Context;

import com.ixtavio.cmn.an.log.LogUtils;
import com.ixtavio.mobad.ad.content.IContentAdItem;
import com.ixtavio.mobad.contentad.proto.AdPage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asks the ad server for pages of content ads, off the main thread.
 */
public final class AdRequestManager {
    private static final String TAG = "AdRequestManager";
    private static final AdRequestManager INSTANCE = new AdRequestManager();

    /** Runs the SDK's network work. */
    static final ExecutorService NETWORK = Executors.newCachedThreadPool();

    private AdRequestManager() {
    }

    public static AdRequestManager getInstance() {
        return INSTANCE;
    }

    /**
     * Asks for page pageNo (or the page after cursor, when there is one) and hands the ads to
     * callback, on the network thread.
     */
    public void requestAds(final Context context, final String requestId, final String slotId, final String channel,
                           final String appKey, final int pageNo, final String cursor, final String sourceTag,
                           final int pageSize, final String sessionId, final Callback callback) {
        final String serverUrl = ContentAdManager.getInstance().getConfig().getServerUrl();
        NETWORK.execute(new Runnable() {
            @Override
            public void run() {
                // The session time is taken before the request, so every ad of one page carries
                // the same time: the moment the request began.
                long sessionTime = System.currentTimeMillis();
                AdPage page;
                try {
                    page = AdPage.ADAPTER.decode(get(serverUrl + "/ads?requestId=" + encode(requestId)
                            + "&slotId=" + encode(slotId) + "&channel=" + encode(channel) + "&appKey=" + encode(appKey)
                            + "&pageNo=" + pageNo + "&cursor=" + encode(cursor) + "&sourceTag=" + encode(sourceTag)
                            + "&pageSize=" + pageSize + "&sessionId=" + encode(sessionId)));
                } catch (IOException e) {
                    LogUtils.error(TAG, "request failed", e);
                    callback.onFail(String.valueOf(e.getMessage()));
                    return;
                }
                AdReporter reporter = new AdReporter(serverUrl, page.trackId);
                // A page with no validity is given 0.
                long validity = page.validity == null ? 0 : page.validity;
                List<IContentAdItem> ads = new ArrayList<>();
                for (int i = 0; i < page.ads.size(); i++) {
                    // Each ad keeps its index within the page, counting from 0.
                    ads.add(new ContentAdData(context, page.ads.get(i), i, page.posId, page.trackId, validity,
                            sessionTime, reporter));
                }
                callback.onSuccess(ads, page.nextCursor);
            }
        });
    }

    static String encode(String value) throws IOException {
        // null becomes an empty parameter, so a null cursor goes out as cursor= rather than
        // cursor=null.
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    /**
     * The body of a GET of url; an HTTP error ends in an IOException.
     */
    static byte[] get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Both timeouts are 10 seconds, so a stalled server ends in an IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int status = connection.getResponseCode();
            // Any status other than 200 counts as a failure, including other 2xx codes such as
            // 204.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            // disconnect runs on success and failure alike, after the stream is closed.
            connection.disconnect();
        }
    }

    public interface Callback {
        void onSuccess(List<IContentAdItem> ads, String nextCursor);

        void onFail(String errMsg);
    }
}
