/*
 * Builds one report URL for each ad event and sends it as a GET on the shared network executor, so
 * callers return at once. The four report methods only pick the event name and the name-value
 * pairs. send() appends those pairs after the event and the page's trackId, URL-encoding each
 * value, and a failed request is only logged.
 */
package com.ixtavio.mobad.contentad;

import com.ixtavio.cmn.an.log.LogUtils;
import com.ixtavio.cmn.biz.monitor.MonitorEvent;
import com.ixtavio.mobad.contentad.proto.Ad;

import java.io.IOException;

/**
 * Sends the exposure, click, action and video reports of a page's ads to the ad server, off the
 * main thread.
 */
final class AdReporter {
    private final String serverUrl;
    /**
     * trackId comes from the ad page, so every report for one page carries the same id.
     */
    private final String trackId;

    AdReporter(String serverUrl, String trackId) {
        this.serverUrl = serverUrl;
        this.trackId = trackId;
    }

    void reportExpose(String posId, long sessionTime, Ad ad, int adIndex) {
        send("expose", "posId", posId, "sessionTime", sessionTime, "adId", ad.id, "index", adIndex);
    }

    void reportClick(String posId, long sessionTime, Ad ad, int adIndex, MonitorEvent.TargetType targetType,
                     int downX, int downY, int upX, int upY, boolean clicked) {
        // The four click coordinates travel as one comma-joined value. For example, a press at
        // (10,20) released at (12,21) gives points=10%2C20%2C12%2C21 after encoding.
        send("click", "posId", posId, "sessionTime", sessionTime, "adId", ad.id, "index", adIndex,
                "target", targetType, "points", downX + "," + downY + "," + upX + "," + upY, "clicked", clicked);
    }

    void reportAction(Ad ad, int adIndex, MonitorEvent.TargetType targetType, int linkType,
                      int downX, int downY, int upX, int upY) {
        send("action", "adId", ad.id, "index", adIndex, "target", targetType, "linkType", linkType,
                "points", downX + "," + downY + "," + upX + "," + upY);
    }

    void reportVideoProgress(String posId, long sessionTime, Ad ad, int adIndex, long position, long duration) {
        send("video", "posId", posId, "sessionTime", sessionTime, "adId", ad.id, "index", adIndex,
                "position", position, "duration", duration);
    }

    /**
     * One GET of /report with the event, the page's trackId and the given names and values.
     */
    private void send(String event, Object... namesAndValues) {
        try {
            StringBuilder url = new StringBuilder(serverUrl).append("/report?event=").append(event)
                    .append("&trackId=").append(AdRequestManager.encode(trackId));
            // namesAndValues must alternate name and value. Names go in unencoded, and values pass
            // through String.valueOf, so a null value becomes the text null.
            for (int i = 0; i < namesAndValues.length; i += 2) {
                url.append('&').append(namesAndValues[i]).append('=')
                        .append(AdRequestManager.encode(String.valueOf(namesAndValues[i + 1])));
            }
            final String reportUrl = url.toString();
            // Only the URL string crosses to the worker thread. Failures there are logged and
            // never reach the caller.
            AdRequestManager.NETWORK.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdRequestManager.get(reportUrl);
                    } catch (IOException e) {
                        LogUtils.error("AdReporter", "report failed: " + reportUrl, e);
                    }
                }
            });
        } catch (IOException e) {
            // This catch covers only the encoding step, which URLEncoder declares may throw.
            LogUtils.error("AdReporter", event, e);
        }
    }
}
