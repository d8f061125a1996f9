package com.melravel.handicalendar;

import com.melravel.handicalendar.common.settings.ConfigSettings;

/**
 * The stored login state of a logged-in user (SERVER.md §1.4), which tests seed themselves to start
 * behind the login and licence check. The app's own code never writes it this way.
 */
public final class TestState {

    public static final long OWNER_ID = 42L;

    private TestState() {
    }

    /** Logged in with a licence that ends in a year; serverBase may be null to keep the default. */
    public static void seedLoggedIn(String serverBase) {
        ConfigSettings.getEditor()
                .add(ConfigSettings.WHALE_AUTHENTICATED, true)
                .add(ConfigSettings.WHALE_LICENSE_END_DATE, System.currentTimeMillis() + 365L * 24 * 3600 * 1000)
                .add(ConfigSettings.WHALE_X_AUTH_TOKEN, "token-1")
                .add(ConfigSettings.WHALE_RENEW_TOKEN, "renew-1")
                .add(ConfigSettings.WHALE_OWNER_ID, OWNER_ID)
                .add(ConfigSettings.WHALE_USER_NAME, "anna")
                .add(ConfigSettings.WHALE_PUSH_REG_ID, "push-1")
                .write();
        if (serverBase != null) {
            ConfigSettings.WHALE_SERVER_BASE.set(serverBase);
        }
    }
}
