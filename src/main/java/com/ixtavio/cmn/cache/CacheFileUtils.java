package com.ixtavio.cmn.cache;

import android.content.Context;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The cache of downloaded material files: one file per URL, under the app's cache folder.
 */
public final class CacheFileUtils {

    private CacheFileUtils() {
    }

    /**
     * Where url's copy is kept, whether or not it is there yet.
     */
    public static File getCacheFile(Context context, String url) {
        return new File(new File(context.getCacheDir(), "mobad"), md5Hex(url.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The md5 of bytes, in lower-case hex.
     */
    public static String md5Hex(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The local path of url's cached copy, or null when it is not cached.
     */
    public static String getFilePath(Context context, String url) {
        File file = getCacheFile(context, url);
        return file.isFile() ? file.getAbsolutePath() : null;
    }
}
