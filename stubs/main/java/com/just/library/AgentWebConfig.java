// Stands in for AgentWebConfig of AgentWeb (com.just.library), not served by Maven Central: cookie clearing only.
package com.just.library;

import android.webkit.CookieManager;

public class AgentWebConfig {

    public static void removeAllCookies() {
        CookieManager.getInstance().removeAllCookies(null);
    }
}
