package com.ixtavio.mobad.biz.ui.data;

import com.ixtavio.mobad.biz.ui.util.ClickAreaType;

import java.util.Arrays;
import java.util.List;

/**
 * A splash ad as the app hands it to a creative.
 */
public final class AdItemData {
    private final boolean skippable;
    private final long countdownMillis;
    private final int skipPosition;
    private final List<MaterialData> materialDataList;
    private final String actionText;
    private final List<ClickAreaType> clickAreas;

    /**
     * @param skipPosition 1 or 2 put the skip area at the bottom (2 over the main view too), else at the top
     * @param actionText   the text of the ad's action, or null for the default
     * @param clickAreas   the areas that take clicks
     */
    public AdItemData(boolean skippable, long countdownMillis, int skipPosition, List<MaterialData> materialDataList,
                      String actionText, ClickAreaType... clickAreas) {
        this.skippable = skippable;
        this.countdownMillis = countdownMillis;
        this.skipPosition = skipPosition;
        this.materialDataList = materialDataList;
        this.actionText = actionText;
        this.clickAreas = Arrays.asList(clickAreas);
    }

    public boolean isSkippable() {
        return skippable;
    }

    public long getCountdownMillis() {
        return countdownMillis;
    }

    public int getSkipPosition() {
        return skipPosition;
    }

    public List<MaterialData> getMaterialDataList() {
        return materialDataList;
    }

    public String getActionText() {
        return actionText;
    }

    public boolean isClickEnabled(ClickAreaType areaType) {
        return clickAreas.contains(areaType);
    }
}
