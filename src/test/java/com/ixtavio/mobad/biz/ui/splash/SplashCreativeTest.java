/*
 * Drives the splash creatives (image, fitted image, graphic mix, full video and a minimal bottom
 * bar) in a Robolectric activity and checks what they lay out and report. Every callback from the
 * shared SplashAdConfig and from the test skip controller is logged as a string into ev, and each
 * test compares that list after stepping the paused main looper with idle. Countdowns, delayed
 * closes and video preparation all run on that looper, so an assertion holds only for the
 * simulated time reached so far. setUp writes a blank 160x200 PNG as image material and captures
 * each MediaPlayer the video view creates. Views are attached with show before bindData unless a
 * test needs the detached case.
 */
package com.ixtavio.mobad.biz.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.cmn.cache.CacheFileUtils;
import com.ixtavio.mobad.biz.ui.data.AdItemData;
import com.ixtavio.mobad.biz.ui.data.AdTextData;
import com.ixtavio.mobad.biz.ui.data.MaterialData;
import com.ixtavio.mobad.biz.ui.data.MaterialFileData;
import com.ixtavio.mobad.biz.ui.util.ClickAreaType;
import com.ixtavio.mobad.biz.ui.view.image.RoundCornerImageView;
import com.ixtavio.mobad.biz.ui.view.splash.SplashAdConfig;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SplashCreativeTest {
    /**
     * The error text expected through onError when a custom skip view is not a child of the
     * controller.
     */
    private static final String MSG = "custom skipText is illegal";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Ordered record of every callback in the test; assertions compare it whole, so an extra or
     * missing event fails.
     */
    private final List<String> ev = new ArrayList<>();
    private Activity act;
    /**
     * The item last built by data(); log() compares against it by identity.
     */
    private AdItemData ad;
    /**
     * The most recent player, set by the shadow's create listener registered in setUp.
     */
    private MediaPlayer mp;
    /** 160x200, fitted to the 320px screen width: 400px, under the 470px screen, over it less the 100px bottom. */
    private String img;

    /**
     * Turns each splash callback into an entry in ev; onClick writes the area type followed by the
     * reported points array, for example NonClickBt[10, 20, 11, 22].
     */
    private final SplashAdConfig cfg = new SplashAdConfig() {
        public void onClose(AdItemData d) { log(d, "close"); }
        public void onClick(View v, int[] p, AdItemData d, ClickAreaType t) { log(d, t + Arrays.toString(p)); }
        public void onSkipClick(View v, int[] p, AdItemData d) { log(d, "skip"); }
        public void onError(AdItemData d, String m) { log(d, m); }
    };

    /**
     * Skip controller that logs ticks, show, completion and ad errors; ad errors are logged with
     * their message and without going through log().
     */
    private class Ctrl extends SkipController {
        Ctrl() { super(act); }
        @Override public void onSkipCountDown(int s) { ev.add("tick " + s); }
        @Override public void onAdShow(View r, AdItemData d) { log(d, "show"); }
        @Override public void onVideoComplete(AdItemData d) { log(d, "complete"); }
        @Override public void onAdError(AdItemData d, String m) { ev.add("adError " + m); }
    }

    /**
     * Bottom-bar creative with an empty content layout, so only the bar, its texts, the skip view
     * and the countdown are under test.
     */
    private class Bar extends BottomBarSplashCreative {
        Bar() { super(act, cfg, new AdTextData("App", "Sub"), new View(act)); }
        @Override public void createViews() {
            contentLayout = new RelativeLayout(context);
            rootLayout.addView(contentLayout);
        }
        /**
         * Runs the base class steps in the order the real creative would need for the bar to exist
         * before views are added into it; the countdown is started last.
         */
        void bindData(AdItemData d) {
            buildBottomBar();
            addBottomLeftView(d);
            bindActionText(d);
            addSkipView(d);
            startCountdown(d);
        }
        /**
         * Left empty so detaching or destroying this test creative does no cleanup.
         */
        @Override public void onDetach() { }
        @Override public void destroy() { }
    }

    @Before
    public void setUp() throws Exception {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        // EMULATE makes player calls in a wrong state act as on a device instead of being ignored
        // or asserting.
        ShadowMediaPlayer.setCreateListener((p, sh) -> {
            mp = p;
            sh.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        // Written into the rule's temp folder, which is removed after each test.
        File f = tmp.newFile("ad.png");
        ImageIO.write(new BufferedImage(160, 200, BufferedImage.TYPE_INT_RGB), "png", f);
        img = f.getPath();
    }

    /**
     * Items other than the current ad get their toString appended, so a callback for the wrong
     * item shows in the failure.
     */
    private void log(AdItemData d, String s) { ev.add(d == ad ? s : s + " (data " + d + ")"); }

    /**
     * Builds a one-material item whose three file lists all name the same file and stores it in
     * ad; "Go" is the action text and areas are the click areas passed through.
     */
    private AdItemData data(boolean skippable, long ms, String file, ClickAreaType... areas) {
        List<MaterialFileData> f = List.of(new MaterialFileData(file));
        return ad = new AdItemData(skippable, ms, 0, List.of(new MaterialData("Title", "Desc", f, f, f)), "Go", areas);
    }

    /**
     * Attaching before idle lets layout and attach callbacks run before a test binds data.
     */
    private void show(View root) {
        act.setContentView(root);
        idle(0);
    }

    /**
     * Advances the main looper's clock by ms and runs every task due by then; 0 runs only what is
     * already due.
     */
    private static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /**
     * A down at (10, 20) and an up at (11, 22), which onClick reports as [10, 20, 11, 22].
     */
    private static void tap(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 11, 22, 0));
        idle(0);
    }

    /**
     * Depth-first, pre-order search that includes v itself, so tree order decides what first() and
     * get(1) return.
     */
    private static <T extends View> List<T> find(View v, Class<T> c, List<T> out) {
        if (c.isInstance(v)) out.add(c.cast(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            find(((ViewGroup) v).getChildAt(i), c, out);
        }
        return out;
    }

    /**
     * Throws if the tree holds no view of class c.
     */
    private static <T extends View> T first(View v, Class<T> c) { return find(v, c, new ArrayList<>()).get(0); }

    /**
     * Returns the first TextView whose text equals s, or null; contentEquals compares any
     * CharSequence, including styled text.
     */
    private static TextView byText(View root, String s) {
        for (TextView t : find(root, TextView.class, new ArrayList<>())) {
            if (s.contentEquals(t.getText())) return t;
        }
        return null;
    }

    /**
     * Fails with a ClassCastException if the drawable is not a BitmapDrawable.
     */
    private static Bitmap bitmap(Drawable d) { return ((BitmapDrawable) d).getBitmap(); }

    /** Caches clip.mp4 for url, lets the player take it with info (or fail with err), binds a video splash. */
    private FullVideoSplashView video(String url, SkipController c, ShadowMediaPlayer.MediaInfo info, IOException err)
            throws Exception {
        File f = CacheFileUtils.getCacheFile(act, url);
        f.getParentFile().mkdirs();
        // Placed at the cache path for url, so the view finds the material already cached.
        Files.copy(Paths.get("stubs/materials/clip.mp4"), f.toPath());
        // The shadow player takes its duration and preparation delay from the info registered for
        // this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), info);
        // With an exception registered, setting this data source throws it.
        if (err != null) ShadowMediaPlayer.addException(DataSource.toDataSource(f.getAbsolutePath()), err);
        // The controller is passed both as the controller and as the only entry of the custom skip
        // view list.
        FullVideoSplashView s = new FullVideoSplashView(act, cfg, new View(act), false, false, c, List.of(c));
        show(s.getRootLayout());
        s.bindData(data(true, 5000, url));
        return s;
    }

    @Test
    public void imageSplashesDecodeForTheirAreaShowLabelAndSkipAndCountDownToClose() {
        ImageSplashView s = new ImageSplashView(act, cfg, new View(act), null, null);
        show(s.getRootLayout());
        s.bindData(data(true, 2000, img));
        ImageView image = first(s.getRootLayout(), ImageView.class);
        assertEquals(ImageView.ScaleType.FIT_XY, image.getScaleType());
        assertEquals(320, bitmap(image.getDrawable()).getWidth());
        assertEquals(400, bitmap(image.getDrawable()).getHeight());
        assertNotNull(byText(s.getRootLayout(), "广告"));
        idle(0);
        // The idle(0) before this lets the first countdown tick run.
        assertNotNull(byText(s.getRootLayout(), "跳过 2"));
        idle(1000);
        assertNotNull(byText(s.getRootLayout(), "跳过 1"));
        assertEquals(List.of(), ev);
        idle(1000);
        assertEquals(List.of("close"), ev);

        // The fitted view scales the same 160x200 image to 400 px high with a matrix and keeps its
        // image view 100 px shorter than the root; a non-skippable item shows only the seconds.
        ImageFitSplashView fit = new ImageFitSplashView(act, cfg, new View(act), null, null);
        show(fit.getRootLayout());
        fit.bindData(data(false, 1000, img));
        idle(0);
        ImageView fitImage = first(fit.getRootLayout(), ImageView.class);
        assertEquals(ImageView.ScaleType.MATRIX, fitImage.getScaleType());
        assertEquals(400, bitmap(fitImage.getDrawable()).getHeight());
        assertEquals(fit.getRootLayout().getHeight() - 100, fitImage.getHeight());
        assertNotNull(byText(fit.getRootLayout(), "1"));
        assertNotNull(byText(fit.getRootLayout(), "广告"));
    }

    @Test
    public void graphicMixShowsRoundIconOverItsBlurAndTexts() {
        GraphicMixSplashView s = new GraphicMixSplashView(act, cfg, new View(act), null, null);
        show(s.getRootLayout());
        s.bindData(data(false, 3000, "stubs/materials/icon.png"));
        Bitmap icon = bitmap(first(s.getRootLayout(), RoundCornerImageView.class).getDrawable());
        assertEquals(64, icon.getWidth());
        ImageView bg = first(s.getRootLayout(), ImageView.class);
        assertEquals(160, bitmap(bg.getDrawable()).getHeight());
        Bitmap blur = bitmap(bg.getBackground());
        assertNotSame(icon, blur);
        assertEquals(64, blur.getHeight());
        assertNotNull(byText(s.getRootLayout(), "Title"));
        assertNotNull(byText(s.getRootLayout(), "Desc"));
        assertEquals(View.VISIBLE, byText(s.getRootLayout(), "Go").getVisibility());
        RoundCornerImageView iconView = first(s.getRootLayout(), RoundCornerImageView.class);
        // destroy must detach the icon view and recycle its bitmap.
        s.destroy();
        assertNull(iconView.getParent());
        assertTrue(icon.isRecycled());
    }

    @Test
    public void splashesWithoutMaterialsShowNothing() {
        for (List<MaterialData> none : Arrays.asList(List.<MaterialData>of(), null)) {
            AdItemData d = new AdItemData(true, 2000, 0, none, "Go");
            ImageSplashView image = new ImageSplashView(act, cfg, new View(act), null, null);
            image.bindData(d);
            ImageFitSplashView fit = new ImageFitSplashView(act, cfg, new View(act), null, null);
            fit.bindData(d);
            GraphicMixSplashView mix = new GraphicMixSplashView(act, cfg, new View(act), null, null);
            mix.bindData(d);
            FullVideoSplashView video = new FullVideoSplashView(act, cfg, new View(act), false, false, null, null);
            video.bindData(d);
            for (BaseSplashCreative s : List.of(image, fit, mix, video)) {
                assertNull(byText(s.getRootLayout(), "广告"));
            }
        }
        idle(5000);
        assertEquals(List.of(), ev);
    }

    @Test
    public void destroyEndsTheCountdownAndThePendingClose() {
        ImageSplashView s = new ImageSplashView(act, cfg, new View(act), null, null);
        show(s.getRootLayout());
        s.bindData(data(true, 2000, img));
        idle(0);
        s.destroy();
        idle(5000);
        assertEquals(List.of(), ev);

        ImageFitSplashView fit = new ImageFitSplashView(act, cfg, new View(act), null, null);
        show(fit.getRootLayout());
        fit.bindData(data(true, 2000, img, ClickAreaType.NonClickBt));
        tap(first(fit.getRootLayout(), ImageView.class));
        fit.destroy();
        idle(5000);
        assertEquals(List.of("NonClickBt[10, 20, 11, 22]"), ev);
    }

    @Test
    public void fullVideoPlaysCachedFileAndShowsControlsOncePrepared() throws Exception {
        Ctrl c = new Ctrl();
        String url = "http://127.0.0.1/ad.mp4";
        FullVideoSplashView s = video(url, c, new ShadowMediaPlayer.MediaInfo(5000, 300), null);
        idle(299);
        // The second image view in tree order is the volume toggle.
        ImageView volume = find(s.getRootLayout(), ImageView.class, new ArrayList<>()).get(1);
        assertEquals(View.GONE, volume.getVisibility());
        assertNull(c.getParent());
        assertEquals(List.of(), ev);
        idle(1);
        assertEquals(DataSource.toDataSource(CacheFileUtils.getFilePath(act, url)), shadowOf(mp).getDataSource());
        assertTrue(mp.isPlaying());
        assertEquals(View.VISIBLE, volume.getVisibility());
        assertNotNull(c.getParent());
        assertEquals(List.of("show", "tick 5"), ev);
        volume.performClick();
        assertEquals(1f, shadowOf(mp).getLeftVolume(), 0f);
        // After the full 5000 ms, completion is the last event.
        idle(5000);
        assertEquals("complete", ev.get(ev.size() - 1));
    }

    @Test
    public void videoErrorsReachTheSkipController() throws Exception {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(5000, 100);
        info.scheduleErrorAtOffset(1000, 1, -1004);
        video("http://127.0.0.1/a.mp4", new Ctrl(), info, null);
        idle(900);
        assertFalse(ev.contains("adError 1extra=-1004"));
        idle(1000);
        assertTrue(ev.contains("adError 1extra=-1004"));
        // Cleared so the second video's list holds only its own events.
        ev.clear();
        video("http://127.0.0.1/b.mp4", new Ctrl(), info, new IOException("unreadable"));
        // A data source that throws is reported with what -1 followed by the exception message.
        assertEquals(List.of("adError -1unreadable"), ev);
    }

    @Test
    public void customSkipViewGetsTheCountdownAndSkipsOnce() {
        Ctrl c = new Ctrl();
        Button custom = new Button(act);
        c.addView(custom);
        ImageSplashView s = new ImageSplashView(act, cfg, new View(act), c, List.of(custom));
        show(s.getRootLayout());
        s.bindData(data(true, 2000, img));
        idle(0);
        assertNull(byText(s.getRootLayout(), "跳过 2"));
        assertEquals(List.of("show", "tick 2"), ev);
        tap(custom);
        tap(custom);
        idle(5000);
        assertEquals(List.of("show", "tick 2", "skip"), ev);
    }

    @Test
    public void bottomBarShowsAppTextsActionAndSkip() {
        Drawable appIcon = new BitmapDrawable(act.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(act.getPackageManager()).setApplicationIcon(act.getPackageName(), appIcon);
        Bar s = new Bar();
        show(s.getRootLayout());
        s.bindData(data(true, 2000, img));
        idle(0);
        for (String t : new String[] {"App", "Sub", "Go", "广告"}) {
            assertNotNull(t, byText(s.getRootLayout(), t));
        }
        assertSame(appIcon, first(s.getRootLayout(), ImageView.class).getDrawable());
        tap(byText(s.getRootLayout(), "跳过 2"));
        assertEquals(List.of("skip"), ev);
    }

    @Test
    public void countdownOnlyShowsSecondsIsNoSkipAndClosesAtZero() {
        ImageSplashView s = new ImageSplashView(act, cfg, new View(act), null, null);
        show(s.getRootLayout());
        s.bindData(data(false, 2500, img));
        idle(0);
        tap(byText(s.getRootLayout(), "2"));
        idle(1000);
        assertNotNull(byText(s.getRootLayout(), "1"));
        // Nothing closes before 1999 ms; by 7000 ms exactly one close is logged.
        idle(999);
        assertEquals(List.of(), ev);
        idle(1);
        idle(5000);
        assertEquals(List.of("close"), ev);
    }

    @Test
    public void enabledClickReportsPointsStopsCountdownAndClosesAfter500ms() {
        ImageFitSplashView s = new ImageFitSplashView(act, cfg, new View(act), null, null);
        show(s.getRootLayout());
        s.bindData(data(true, 2000, img, ClickAreaType.NonClickBt));
        idle(0);
        tap(first(s.getRootLayout(), ImageView.class));
        assertEquals(List.of("NonClickBt[10, 20, 11, 22]"), ev);
        idle(200);
        tap(first(s.getRootLayout(), ImageView.class));
        idle(499);
        assertEquals(2, ev.size());
        idle(1);
        // The skip text still reads 2 because the first click stopped the countdown; this later
        // tap adds no skip event, and only one close appears in all.
        tap(byText(s.getRootLayout(), "跳过 2"));
        idle(5000);
        assertEquals(List.of("NonClickBt[10, 20, 11, 22]", "NonClickBt[10, 20, 11, 22]", "close"), ev);
    }

    @Test
    public void skipReportsOnceAndStopsTheCountdown() {
        ImageSplashView s = new ImageSplashView(act, cfg, new View(act), null, null);
        show(s.getRootLayout());
        s.bindData(data(true, 2000, img));
        idle(0);
        TextView skip = byText(s.getRootLayout(), "跳过 2");
        tap(skip);
        tap(skip);
        idle(5000);
        assertEquals(List.of("skip"), ev);
        assertEquals("跳过 2", skip.getText().toString());
    }

    @Test
    public void onlyEnabledAreasTakeClicksAndTellTheirType() {
        GraphicMixSplashView s = new GraphicMixSplashView(act, cfg, new View(act), null, null);
        show(s.getRootLayout());
        s.bindData(data(false, 3000, img, ClickAreaType.ClickBt));
        tap((View) first(s.getRootLayout(), ImageView.class).getParent());
        idle(600);
        assertEquals(List.of(), ev);
        tap(byText(s.getRootLayout(), "Go"));
        assertEquals(List.of("ClickBt[10, 20, 11, 22]"), ev);
    }

    @Test
    public void customSkipViewOutsideControllerDismissesAndErrsOnceAttached() {
        ImageSplashView s = new ImageSplashView(act, cfg, new View(act), new Ctrl(), List.of(new Button(act)));
        show(s.getRootLayout());
        s.bindData(data(true, 3000, img));
        idle(0);
        assertEquals(MSG, ev.get(0));
        assertEquals(1, Collections.frequency(ev, MSG));
        assertNull(byText(s.getRootLayout(), "广告"));
        assertEquals(0, find(s.getRootLayout(), ImageView.class, new ArrayList<>()).size());

        ev.clear();
        // Bound while detached with an empty custom list; events up to attach are cleared, so MSG
        // must be reported when the root is shown.
        ImageSplashView empty = new ImageSplashView(act, cfg, new View(act), new Ctrl(), List.of());
        empty.bindData(data(true, 3000, img));
        idle(0);
        ev.clear();
        show(empty.getRootLayout());
        assertEquals(List.of(MSG), ev);
    }
}
