/*
 * Immutable bundle of a splash ad's title, description and three file lists for images, videos and
 * icons. The lists are stored by reference and handed back as given, so a caller may pass null for
 * a kind it lacks and the matching getter then returns null. Readers of a list have to allow for
 * that.
 */
package com.ixtavio.mobad.biz.ui.data;

import java.util.List;

/**
 * A splash ad's texts and files.
 */
public final class MaterialData {
    private final String title;
    private final String desc;
    private final List<MaterialFileData> imageFileList;
    private final List<MaterialFileData> videoFileList;
    private final List<MaterialFileData> iconFileList;

    public MaterialData(String title, String desc, List<MaterialFileData> imageFileList,
                        List<MaterialFileData> videoFileList, List<MaterialFileData> iconFileList) {
        this.title = title;
        this.desc = desc;
        this.imageFileList = imageFileList;
        this.videoFileList = videoFileList;
        this.iconFileList = iconFileList;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public List<MaterialFileData> getImageFileList() {
        return imageFileList;
    }

    public List<MaterialFileData> getVideoFileList() {
        return videoFileList;
    }

    public List<MaterialFileData> getIconFileList() {
        return iconFileList;
    }
}
