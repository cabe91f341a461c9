/*
 * Shares one lazily created instance that reads the primary language of the app's current
 * configuration.
 */
package br.com.belvizo.balboa.models.managers;

import br.com.belvizo.balboa.ZUApplication;

public class ZUConfigManager {

    private static ZUConfigManager configManager;

    public static ZUConfigManager getInstance() {
        if (configManager == null) {
            configManager = new ZUConfigManager();
        }
        return configManager;
    }

    /**
     * The device's language code, such as "pt" or "es".
     */
    public String getCurrentLanguage() {
        // Reads the first locale of the list on every call, so a locale change shows at once.
        return ZUApplication.getContext().getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
