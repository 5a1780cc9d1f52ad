/*
 * Shows a splash image over an empty frame and, once the splash closes or is skipped, swaps in a
 * vertical feed of content ads loaded from the server URL in the intent. Each loaded ad gets a
 * container with its title, description and button text, plus a listener that counts exposures in
 * one shared field. done() compares that count with the page size asked of the loader, so a caller
 * can poll it while the main looper runs. The feed is requested only from the splash's close
 * callback.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavio.mobad.ad.content.ContentAdContainer;
import com.ixtavio.mobad.ad.content.IContentAdData;
import com.ixtavio.mobad.ad.content.IContentAdInteractionListener;
import com.ixtavio.mobad.ad.content.IContentAdItem;
import com.ixtavio.mobad.ad.content.IContentAdLoader;
import com.ixtavio.mobad.biz.ui.data.AdItemData;
import com.ixtavio.mobad.biz.ui.data.MaterialData;
import com.ixtavio.mobad.biz.ui.data.MaterialFileData;
import com.ixtavio.mobad.biz.ui.splash.ImageSplashView;
import com.ixtavio.mobad.biz.ui.util.ClickAreaType;
import com.ixtavio.mobad.biz.ui.view.splash.SplashAdConfig;
import com.ixtavio.mobad.contentad.ContentAdLoader;
import com.ixtavio.mobad.core.config.AdConfig;

import java.util.Collections;
import java.util.List;

/**
 * An app's screen: a splash first, then a feed with the first content ads.
 */
public class ExampleActivity extends Activity {
    public static final String EXTRA_AD_SERVER = "adServer";
    public static final String EXTRA_SPLASH_IMAGE = "splashImage";
    /**
     * Number of ads asked of the loader per page, and the exposure count done() waits for.
     */
    private static final int SHOWN_ADS = 2;

    private FrameLayout screen;
    private ImageSplashView splash;
    /**
     * Count of exposure callbacks across all shown ads, read by done().
     */
    int exposed = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screen = new FrameLayout(this);
        setContentView(screen);

        TextView appLogo = new TextView(this);
        appLogo.setText("Example app");
        // These callbacks are the only link from splash to feed: closing or skipping runs
        // loadFeed, and a click does nothing.
        splash = new ImageSplashView(this, new SplashAdConfig() {
            @Override
            public void onClose(AdItemData data) {
                // The splash root comes out of the frame first, so the frame holds only the feed
                // afterwards.
                screen.removeView(splash.getRootLayout());
                System.out.println("splash closed");
                loadFeed();
            }

            @Override
            public void onClick(View view, int[] clickPoints, AdItemData data, ClickAreaType areaType) {
            }

            @Override
            public void onSkipClick(View view, int[] clickPoints, AdItemData data) {
                // Skip takes the same path as close, so the feed loads either way.
                onClose(data);
            }

            @Override
            public void onError(AdItemData data, String msg) {
                System.out.println("splash error: " + msg);
            }
        }, appLogo, null, null);
        screen.addView(splash.getRootLayout());
        // The intent extra is a file path, wrapped as the single image file of the only material.
        List<MaterialFileData> image = Collections.singletonList(
                new MaterialFileData(getIntent().getStringExtra(EXTRA_SPLASH_IMAGE)));
        // Skippable, 3000 ms countdown, skip position 0 (neither 1 nor 2, so the skip area sits at
        // the top), null action text so the default is used, and only NonClickBt takes clicks.
        splash.bindData(new AdItemData(true, 3000, 0,
                Collections.singletonList(new MaterialData("", "", image, null, null)), null, ClickAreaType.NonClickBt));
    }

    private void loadFeed() {
        final LinearLayout feed = new LinearLayout(this);
        feed.setOrientation(LinearLayout.VERTICAL);
        screen.addView(feed);
        AdConfig config = new AdConfig(getIntent().getStringExtra(EXTRA_AD_SERVER));
        // SHOWN_ADS sets how many ads the page asks for; loadAd starts the request, and results
        // arrive on the listener.
        new ContentAdLoader(this, "example-request", "feed", "example", "example-key", "example", SHOWN_ADS,
                "example-session", config, new IContentAdLoader.Listener() {
            @Override
            public void onAdLoaded(List<IContentAdItem> ads) {
                for (IContentAdItem item : ads) {
                    // Each item is cast to IContentAdData and appended to the feed in list order.
                    show(feed, (IContentAdData) item);
                }
            }

            @Override
            public void onAdFailed(int code, String msg) {
                System.out.println("ads failed: " + code + " " + msg);
            }
        }).loadAd();
    }

    private void show(LinearLayout feed, final IContentAdData ad) {
        ContentAdContainer container = new ContentAdContainer(this);
        LinearLayout views = new LinearLayout(this);
        views.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(ad.getTitle());
        TextView description = new TextView(this);
        description.setText(ad.getDescription());
        TextView button = new TextView(this);
        button.setText(ad.getButtonText());
        views.addView(title);
        views.addView(description);
        views.addView(button);
        container.addView(views);
        feed.addView(container);
        System.out.println("ad: " + ad.getTitle() + " | " + ad.getDescription() + " | " + ad.getButtonText());

        ad.setInteractionListener(new IContentAdInteractionListener() {
            @Override
            public void onExposed() {
                exposed++;
                System.out.println("exposed: " + ad.getTitle());
            }

            @Override
            public void onClicked() {
                System.out.println("clicked: " + ad.getTitle());
            }

            @Override
            public void onError(int code, String msg) {
                System.out.println("ad error: " + code + " " + msg);
            }
        });
        // Only the title and button are passed as the ad's views; the description is shown but not
        // bound.
        ad.bindView(this, container, java.util.Arrays.<View>asList(title, button));
    }

    /**
     * Whether the page's ads have all been seen.
     */
    boolean done() {
        // Equality, not at-least: with SHOWN_ADS at 2, two exposures give true, and a third would
        // make it false again.
        return exposed == SHOWN_ADS;
    }
}
