package com.ixtavio.mobad.core.config;

/**
 * What the app hands the SDK.
 */
public final class AdConfig {
    private final String serverUrl;

    /**
     * @param serverUrl the ad server's address, such as http://host:port
     */
    public AdConfig(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
