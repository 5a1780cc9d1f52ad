/*
 * Immutable holder of a title and subtitle; both fields are final and kept as given, null
 * included, so an instance never changes.
 */
package com.ixtavio.mobad.biz.ui.data;

/**
 * 标题、子标题文本
 */
public final class AdTextData {
    private final String title;
    private final String subtitle;

    public AdTextData(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
