/*
 * Checks content feed ads end to end against a local AdServer: setUp loads the "feed" ads through
 * ContentAdLoader into ads and keeps the server's own list in expected for comparison. Tests bind
 * ads to containers, attach them, tap them and confirm the dialog, while Rec logs every listener
 * callback in order. Server-side effects are read back through reports, which polls the server's
 * query-string reports. Ad expiry is reached by moving ShadowSystemClock, and background work is
 * awaited by polling the main looper. The window-visibility property is set before anything is
 * shown and cleared in tearDown together with stopping the server.
 */
package com.ixtavio.mobad.contentad;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.ixtavio.cmn.cache.CacheFileUtils;
import com.ixtavio.mobad.ad.common.IMaterial;
import com.ixtavio.mobad.ad.common.MediaView;
import com.ixtavio.mobad.ad.content.*;
import com.ixtavio.mobad.contentad.proto.Ad;
import com.ixtavio.mobad.contentad.proto.Mat;
import com.ixtavio.mobad.core.config.AdConfig;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class ContentAdDataTest {
    // Without it Robolectric never marks the window visible, so no view is ever "visible".
    private static final String WINDOWS_VISIBLE = "robolectric.areWindowsMarkedVisible";
    private AdServer server;
    private Activity activity;
    private List<Ad> expected;
    private final List<IContentAdData> ads = new ArrayList<>();
    private final Rec rec = new Rec();

    @Before
    public void setUp() throws Exception {
        System.setProperty(WINDOWS_VISIBLE, "true");
        // Port 0 lets the server take a free port; its URL goes to the loader's config.
        server = AdServer.start(0);
        expected = server.ads("feed");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Any load failure fails the test from the callback; loaded items are cast to the data
        // type the tests use.
        new ContentAdLoader(activity, "req", "feed", "ch", "key", "tag", 5, "sess", new AdConfig(server.getUrl()),
                new IContentAdLoader.Listener() {
                    public void onAdLoaded(List<IContentAdItem> items) {
                        for (IContentAdItem i : items) ads.add((IContentAdData) i);
                    }

                    public void onAdFailed(int code, String msg) {
                        fail(msg);
                    }
                }).loadAd();
        // Loading finishes off the test thread, so the main looper is polled until items arrive.
        await(() -> !ads.isEmpty());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(WINDOWS_VISIBLE);
    }

    @Test
    public void materialsAreTheServersAndStayValidForItsValidity() throws Exception {
        // Ads must arrive in server order; for style code "5" the image list is the icon file
        // alone, otherwise the materials, and a logo is compared only when the server sends one.
        assertEquals(expected.size(), ads.size());
        for (int i = 0; i < ads.size(); i++) {
            Ad e = expected.get(i);
            IContentAdData d = ads.get(i);
            assertEquals(e.title, d.getTitle());
            assertEquals(e.subTitle, d.getDescription());
            assertEquals(mats("5".equals(e.styleCode) ? asList(e.iconFile) : e.mats), names(d.getImageList()));
            assertEquals(e.logoFile == null ? null : mats(asList(e.logoFile)), d.getLogo() == null ? null : names(asList(d.getLogo())));
        }
        // One style and one default button text per ad in server order; the third uses the
        // server's own button text.
        assertEquals(asList(2, 3, 4, 2, 1), map(ads, d -> d.getStyle()));
        assertEquals(asList("点击查看", "立即下载", expected.get(2).btnText, "点击查看", "秒开"), map(ads, d -> d.getButtonText()));
        install(expected.get(1).pkg);
        // Once its package is installed, the download ad's button text changes.
        assertEquals("立刻打开", ads.get(1).getButtonText());
        // Still valid after exactly VALIDITY_SECONDS of clock advance, invalid one millisecond
        // later.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(AdServer.VALIDITY_SECONDS));
        assertEquals(Collections.nCopies(5, true), map(ads, d -> d.isValid()));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertEquals(Collections.nCopies(5, false), map(ads, d -> d.isValid()));
    }

    @Test
    public void buttonTextAndStyleRules() throws Exception {
        Ad download = expected.get(1), landing = expected.get(0);
        install(download.pkg);
        assertEquals("立刻打开", data(download.newBuilder().btnText("Get").build()).getButtonText());
        assertEquals("点击查看", data(landing.newBuilder().pkg(download.pkg).build()).getButtonText());
        assertEquals("", data(landing.newBuilder().typeCode("9").build()).getButtonText());
        assertEquals(2, data(landing.newBuilder().styleCode("9").build()).getStyle());
    }

    @Test
    public void boundAdIsExposedWhenShownAndItsTappedClickIsReported() throws Exception {
        String id = expected.get(0).id;
        ContentAdContainer c = bind(ads.get(0));
        show(c);
        assertEquals(asList("exposed"), rec.ev);
        assertEquals(asList(id + "|0|feed"), reports("expose", 1, "adId", "index", "posId"));
        tapAndConfirm(c);
        assertEquals(asList("exposed", "clicked"), rec.ev);
        assertEquals(expected.get(0).landingUrl, started().getDataString());
        assertEquals(asList(id + "|WEB_URL|30,40,31,41|false"), reports("click", 1, "adId", "target", "points", "clicked"));
        assertEquals(asList(id + "|WEB_URL|1|30,40,31,41"), reports("action", 1, "adId", "target", "linkType", "points"));
    }

    @Test
    public void handleClickPerformsTheActionOfTheAdType() throws Exception {
        Ad landing = expected.get(0), download = expected.get(1), deep = expected.get(4);
        assertEquals(asList("action 2", "result 2 1"), handleClick(landing));
        assertEquals(landing.landingUrl, started().getDataString());
        assertEquals(asList("action 1", "result 1 1"), handleClick(download));
        assertEquals("market://details?id=" + download.pkg, started().getDataString());
        install(download.pkg);
        assertEquals(asList("action 4", "result 4 1"), handleClick(download));
        assertEquals(download.pkg, started().getComponent().getPackageName());
        assertEquals(asList("action 5", "result 5 1"), handleClick(deep));
        assertEquals(deep.deepLink, started().getDataString());
        onlyBrowserResolves();
        assertEquals(asList("action 5", "result 5 0", "action 3", "result 3 1"), handleClick(deep));
        assertEquals(deep.landingUrl, started().getDataString());
    }

    @Test
    public void videoPlaysInItsMediaViewReportingQuartersAndCompletion() throws Exception {
        Ad e = expected.get(2);
        IContentAdData ad = ads.get(2);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(e.videoUrl), new ShadowMediaPlayer.MediaInfo(4200, 100));
        ContentAdContainer c = new ContentAdContainer(activity);
        MediaView media = new MediaView(activity);
        c.addView(media);
        ad.setInteractionListener(rec);
        ad.bindView(activity, c, asList(media));
        ad.bindMediaView(media, rec);
        show(c);
        ViewGroup layers = (ViewGroup) media.getChildAt(0), video = (ViewGroup) layers.getChildAt(0);
        ViewGroup cover = (ViewGroup) layers.getChildAt(1);
        ImageView image = (ImageView) cover.getChildAt(0), play = (ImageView) cover.getChildAt(1);
        assertEquals(R.drawable.icon_video_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        await(() -> image.getDrawable() != null);
        // The cover image is also cached under its material URL.
        assertNotNull(CacheFileUtils.getFilePath(activity, e.mats.get(0).url));
        idleFor(Duration.ofSeconds(2));
        assertEquals(asList("exposed", "start"), rec.ev);
        assertEquals(View.GONE, cover.getVisibility());
        assertEquals(1, video.getChildCount());
        ad.pauseVideo();
        assertEquals(asList("exposed", "start", "pause"), rec.ev);
        assertEquals(View.VISIBLE, cover.getVisibility());
        // Hiding and showing the container again resumes playback.
        c.setVisibility(View.INVISIBLE);
        c.setVisibility(View.VISIBLE);
        idleFor(Duration.ofSeconds(5));
        assertEquals(asList("exposed", "start", "pause", "start", "complete"), rec.ev);
        // Each video report maps to a quarter as position * 4 / duration, for example 2100 of 4200
        // gives 2; five reports must cover 0 through 4.
        List<Long> quarters = map(reports("video", 5, "position", "duration"), r -> {
            String[] p = r.split("\\|");
            return Long.parseLong(p[0]) * 4 / Long.parseLong(p[1]);
        });
        Collections.sort(quarters);
        assertEquals(asList(0L, 1L, 2L, 3L, 4L), quarters);
    }

    @Test
    public void badArgumentsAndClicksBeforeShownOrAfterExpiryGiveErrors() throws Exception {
        IContentAdData ad = ads.get(0), video = ads.get(2);
        video.setInteractionListener(rec);
        ContentAdContainer c = bind(ad);
        View b = c.getChildAt(0);
        ad.bindView(null, c, asList(b));
        ad.bindView(activity, null, asList(b));
        ad.bindView(activity, c, null);
        ad.bindView(activity, c, Collections.<View>emptyList());
        ad.bindMediaView(new MediaView(activity), rec);
        video.bindMediaView(null, rec);
        b.performClick();
        show(c);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(AdServer.VALIDITY_SECONDS + 1));
        b.performClick();
        assertEquals(asList("error -1", "error -1", "error -1", "error -1", "error -1", "error -1", "error 12001",
                "exposed", "error 12002"), rec.ev);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void exposureIsReportedOnceWhenFirstBothVisibleAndAttached() throws Exception {
        IContentAdData ad = ads.get(0);
        ContentAdContainer c = bind(ad);
        c.setVisibility(View.INVISIBLE);
        show(c);
        assertEquals(asList(), rec.ev);
        c.setVisibility(View.VISIBLE);
        c.setVisibility(View.GONE);
        c.setVisibility(View.VISIBLE);
        activity.setContentView(new View(activity));
        show(c);
        ad.bindView(activity, c, asList(c.getChildAt(0)));
        idle();
        assertEquals(asList("exposed"), rec.ev);
        tapAndConfirm(c);
        reports("action", 1, "adId"); // sent after any second exposure would have been
        assertEquals(asList(expected.get(0).id), reports("expose", 1, "adId"));
    }

    @Test
    public void onClickedFiresOnceWhileEveryActionIsReported() throws Exception {
        onlyBrowserResolves();
        ContentAdContainer c = bind(ads.get(4));
        show(c);
        tapAndConfirm(c);
        tapAndConfirm(c);
        assertEquals(asList("exposed", "clicked"), rec.ev);
        assertEquals(asList("DEEP_LINK|0", "DEEP_LINK|0", "WEB_URL|1", "WEB_URL|1"), reports("action", 4, "target", "linkType"));
        assertEquals(asList("DEEP_LINK|false", "DEEP_LINK|true", "WEB_URL|true", "WEB_URL|true"),
                reports("click", 4, "target", "clicked"));
    }

    @Test
    public void videoAdBoundWithoutMediaViewIsShownWithoutPlaying() throws Exception {
        show(bind(ads.get(2)));
        assertEquals(asList("exposed"), rec.ev);
        assertFalse(VideoPlayerManager.getInstance().isPlaying());
    }

    @Test
    public void imageWhoseMd5DiffersFailsAndIsNotCached() {
        String url = expected.get(2).mats.get(0).url;
        ImageLoader.getInstance().load(activity, new ImageView(activity), url, CacheFileUtils.md5Hex(new byte[0]), rec);
        await(() -> !rec.ev.isEmpty());
        assertEquals(asList("failed"), rec.ev);
        assertNull(CacheFileUtils.getFilePath(activity, url));
    }

    private ContentAdData data(Ad ad) {
        // Builds the data object straight from an Ad with the same validity, bypassing the loader.
        return new ContentAdData(activity, ad, 0, "feed", "t", AdServer.VALIDITY_SECONDS, 0, null);
    }

    /** A container holding one 200x100 button at its origin, bound to ad. */
    private ContentAdContainer bind(IContentAdData ad) {
        ContentAdContainer c = new ContentAdContainer(activity);
        Button b = new Button(activity);
        c.addView(b, new FrameLayout.LayoutParams(200, 100));
        // The listener is set before binding, so binding errors also reach rec.
        ad.setInteractionListener(rec);
        ad.bindView(activity, c, asList(b));
        return c;
    }

    private void show(ContentAdContainer c) {
        activity.setContentView(c);
        idle();
    }

    /** Taps the bound button through its container, as a finger would, and takes the dialog's action. */
    private void tapAndConfirm(ContentAdContainer c) {
        c.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 40, 0));
        c.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 31, 41, 0));
        idle();
        // Throws if the tap opened no dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private List<String> handleClick(Ad ad) {
        // Cleared first, so the result holds only this click's callbacks.
        rec.ev.clear();
        ContentAdManager.getInstance().handleClick(activity, ad, "feed", null, null, rec);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return new ArrayList<>(rec.ev);
    }

    private Intent started() {
        // Takes the next started intent off the shadow's queue, so each call returns a newer
        // start.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * A launcher activity registered for pkg makes the package count as installed and launchable.
     */
    private void install(String pkg) throws Exception {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm().addActivityIfNotPresent(main);
        pm().addIntentFilterForActivity(main, filter);
    }

    /** Only web pages resolve from now on: a deep link finds no activity. */
    private void onlyBrowserResolves() throws Exception {
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        pm().addActivityIfNotPresent(browser);
        pm().addIntentFilterForActivity(browser, filter);
        // With activity checks on, starting an intent no activity resolves throws instead of being
        // recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    private ShadowPackageManager pm() {
        return shadowOf(activity.getPackageManager());
    }

    /** Waits for count reports of event; gives the values of keys of each, joined by '|', sorted. */
    private List<String> reports(String event, int count, String... keys) {
        // The list is rebuilt on each poll, and sorted because reports may arrive in any order.
        List<String> out = new ArrayList<>();
        await(() -> {
            out.clear();
            for (String r : server.reports()) {
                Map<String, String> q = new HashMap<>();
                // Splits each report on '&' and then on the first '=', without URL-decoding
                // values.
                for (String kv : r.split("&")) q.put(kv.split("=", 2)[0], kv.split("=", 2)[1]);
                if (event.equals(q.get("event"))) out.add(String.join("|", map(asList(keys), q::get)));
            }
            return out.size() >= count;
        });
        Collections.sort(out);
        return out;
    }

    /**
     * Both sides are rendered as "url md5" strings so server materials and loaded ones compare
     * directly.
     */
    private static List<String> mats(List<Mat> mats) {
        return map(mats, m -> m.url + " " + m.md5);
    }

    private static List<String> names(List<IMaterial> mats) {
        return map(mats, m -> m.getUrl() + " " + m.getMd5());
    }

    private static <A, B> List<B> map(List<A> in, java.util.function.Function<A, B> f) {
        List<B> out = new ArrayList<>();
        for (A a : in) out.add(f.apply(a));
        return out;
    }

    private static void idle() {
        // Runs every task due now without moving the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private static void await(BooleanSupplier done) {
        // Waits up to 10 s of real time, running due main-looper tasks on each round so callbacks
        // posted by background work take effect.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * One recorder for every listener the tests need; errors are logged by code only, so
     * assertions compare codes and not messages.
     */
    private static final class Rec implements IContentAdInteractionListener, IContentAdMediaListener,
            ContentAdManager.ActionListener, ImageLoader.Callback {
        final List<String> ev = new ArrayList<>();

        public void onExposed() { ev.add("exposed"); }
        public void onClicked() { ev.add("clicked"); }
        public void onError(int code, String msg) { ev.add("error " + code); }
        public void onVideoStart() { ev.add("start"); }
        public void onVideoPause() { ev.add("pause"); }
        public void onVideoComplete() { ev.add("complete"); }
        public void onVideoError(String msg) { ev.add("video error " + msg); }
        public void onAction(int type) { ev.add("action " + type); }
        public void onActionResult(int type, int link) { ev.add("result " + type + " " + link); }
        public void onLoaded(String url, Bitmap bitmap) { ev.add("loaded"); }
        public void onFailed() { ev.add("failed"); }
    }
}
