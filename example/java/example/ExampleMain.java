package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Runs the example app under Robolectric, the Android host, against the ad server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleMain {

    @Test
    public void run() throws Exception {
        // Robolectric shows an activity's window only when told to, as the system does on resume.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        AdServer server = AdServer.start(0);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                    .putExtra(ExampleActivity.EXTRA_AD_SERVER, server.getUrl())
                    .putExtra(ExampleActivity.EXTRA_SPLASH_IMAGE, "stubs/materials/cover.png");
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
            for (int i = 0; i < 600 && !activity.done(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
            if (!activity.done()) {
                throw new AssertionError("the example did not see its ads");
            }
        } finally {
            server.stop();
        }
    }
}
