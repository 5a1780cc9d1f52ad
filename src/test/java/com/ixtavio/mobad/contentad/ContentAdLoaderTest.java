/*
 * Drives ContentAdLoader against a local AdServer under Robolectric and records each listener
 * callback in calls as a string that starts with whether it ran on the main looper. load() fires
 * one loadAd and pumps the main looper until a callback lands. page() builds the expected text
 * from the server's own ads, so the tests follow whatever stubs/ads.tsv holds.
 */
package com.ixtavio.mobad.contentad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixtavio.mobad.ad.content.IContentAdData;
import com.ixtavio.mobad.ad.content.IContentAdItem;
import com.ixtavio.mobad.ad.content.IContentAdLoader;
import com.ixtavio.mobad.contentad.proto.Ad;
import com.ixtavio.mobad.core.config.AdConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class ContentAdLoaderTest {
    private final List<String> calls = new ArrayList<>();
    private AdServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    private ContentAdLoader loader(String url) {
        return new ContentAdLoader(RuntimeEnvironment.getApplication(), "req-1", "feed", "ch", "key", "tag", 2,
                "sess", new AdConfig(url), new IContentAdLoader.Listener() {
            @Override
            public void onAdLoaded(List<IContentAdItem> ads) {
                StringBuilder titles = new StringBuilder(main() + " loaded");
                for (IContentAdItem ad : ads) titles.append(' ').append(((IContentAdData) ad).getTitle());
                calls.add(titles.toString());
            }

            @Override
            public void onAdFailed(int code, String msg) {
                // The message is reduced to "msg" or nothing, so the tests check only that one was
                // given, not its text.
                calls.add(main() + " failed " + code + (msg == null || msg.isEmpty() ? "" : " msg"));
            }
        });
    }

    private static String main() {
        return Looper.myLooper() == Looper.getMainLooper() ? "main" : "other";
    }

    private String load(ContentAdLoader loader) throws Exception {
        int before = calls.size();
        loader.loadAd();
        // Polls every 20 ms for up to 10 s and idles the main looper each time so callbacks posted
        // there run; a callback made on another thread still counts but is tagged "other".
        for (long end = System.currentTimeMillis() + 10000; calls.size() == before
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("one callback per loadAd", before + 1, calls.size());
        return calls.get(before);
    }

    private String page(int from) throws Exception {
        List<Ad> ads = server.ads("feed");
        assertTrue(ads.size() >= from + 2);
        return "main loaded " + ads.get(from).title + " " + ads.get(from + 1).title;
    }

    @Test
    public void loadsPagesInOrderOnMainThread() throws Exception {
        server = AdServer.start(0);
        ContentAdLoader loader = loader(server.getUrl());
        assertEquals(page(0), load(loader));
        // The first page ended at ad index 2, so the server sent nextCursor "2"; the second load
        // must then return ads 2 and 3.
        assertEquals(2, loader.pageNo);
        assertEquals("2", loader.nextCursor);
        assertEquals(page(2), load(loader));
    }

    @Test
    public void failedRequestReportsAndRetriesSamePage() throws Exception {
        int port;
        // Binding port 0 and closing the socket gives a port with nothing listening, so the first
        // load fails with code -1; AdServer then takes that same port, and the loader must start
        // again from ad 0.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ContentAdLoader loader = loader("http://127.0.0.1:" + port);
        assertEquals("main failed -1 msg", load(loader));
        server = AdServer.start(port);
        assertEquals(page(0), load(loader));
    }
}
