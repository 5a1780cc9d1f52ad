/*
 * Immutable pair of an image material's URL and md5, implementing IMaterial; both are stored as
 * given, null included.
 */
package com.ixtavio.mobad.ad.common;

public final class Material implements IMaterial {
    private final String url;
    private final String md5;

    public Material(String url, String md5) {
        this.url = url;
        this.md5 = md5;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getMd5() {
        return md5;
    }
}
