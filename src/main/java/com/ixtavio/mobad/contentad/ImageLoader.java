/*
 * Loads an image on the shared network executor and reports the result on the main thread. The
 * bytes come from the cache file for the URL when it exists, and otherwise from a GET. They are
 * decoded only when they match the expected md5. Fetched bytes are written to the cache only after
 * that check, so a mismatched download is not cached. The caller hears onLoaded with the bitmap or
 * onFailed.
 */
package com.ixtavio.mobad.contentad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ixtavio.cmn.an.log.LogUtils;
import com.ixtavio.cmn.cache.CacheFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Loads material images: fetched into the cache that CacheFileUtils reads, checked against their
 * md5 and decoded. Callbacks run on the main thread.
 */
final class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    /**
     * The handler is bound to the main looper, so callbacks run there whichever thread the load
     * ran on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader() {
    }

    static ImageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * @param view the view the image is for; the callback sets it
     * @param md5  the md5 the image's bytes must have; null or empty skips the check
     */
    void load(final Context context, ImageView view, final String url, final String md5, final Callback callback) {
        AdRequestManager.NETWORK.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    File file = CacheFileUtils.getCacheFile(context, url);
                    byte[] bytes = file.isFile() ? Files.readAllBytes(file.toPath()) : AdRequestManager.get(url);
                    // The md5 comparison ignores case, so an upper-case hex string matches too.
                    if (md5 == null || md5.isEmpty() || md5.equalsIgnoreCase(CacheFileUtils.md5Hex(bytes))) {
                        if (!file.isFile()) {
                            file.getParentFile().mkdirs();
                            try (FileOutputStream out = new FileOutputStream(file)) {
                                out.write(bytes);
                            }
                        }
                        // decodeByteArray returns null for bytes it cannot decode, which ends in
                        // onFailed just like an IO error.
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    } else {
                        LogUtils.debug("ImageLoader", "md5 mismatch for " + url);
                    }
                } catch (IOException e) {
                    LogUtils.error("ImageLoader", url, e);
                }
                final Bitmap loaded = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded != null) {
                            callback.onLoaded(url, loaded);
                        } else {
                            callback.onFailed();
                        }
                    }
                });
            }
        });
    }

    interface Callback {
        void onLoaded(String url, Bitmap bitmap);

        void onFailed();
    }
}
