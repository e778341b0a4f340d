package com.allerel;

import com.allerel.manager.ServerUrlManager;

/**
 * The hosts manager.ApiUrls builds its endpoints on, read once from ServerUrlManager.
 */
public interface ApiHosts {
    String apiBaseUrl = ServerUrlManager.getApiUrl();
    String secondaryHost = ServerUrlManager.getWebUrl();
}
