package com.ixtavio.cmn.biz.monitor;

/**
 * 监测事件
 */
public final class MonitorEvent {

    /**
     * Where a click leads.
     */
    public enum TargetType {
        APP_SHOP, WEB_URL, APP_HOME, DEEP_LINK, QA, OTHER
    }

    private MonitorEvent() {
    }
}
