package com.ixtavio.mobad.biz.ui.data;

/**
 * A material file; images are named by their local path, videos by their URL.
 */
public final class MaterialFileData {
    private final String url;

    public MaterialFileData(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
