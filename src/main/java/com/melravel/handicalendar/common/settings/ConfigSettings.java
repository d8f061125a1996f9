/*
 * Declares the app-wide configuration settings as static constants, each built from a key and a
 * default and bound to one adapter over the config_specific_preferences store. SettingsAdapter.get
 * reads each constant's key and default to pick the provider getter. Writes go through getEditor,
 * and clear empties the store.
 */
package com.melravel.handicalendar.common.settings;

import com.melravel.handicalendar.common.settings.sharedp.SpSettingsProvider;
import com.melravel.handicalendar.common.settings.types.BooleanSetVal;
import com.melravel.handicalendar.common.settings.types.IntSetVal;
import com.melravel.handicalendar.common.settings.types.LongSetVal;
import com.melravel.handicalendar.common.settings.types.StringArraySetVal;
import com.melravel.handicalendar.common.settings.types.StringSetVal;
import com.melravel.handicalendar.common.settings.types.UserSupporterArraySetVal;
import com.melravel.handicalendar.whale2.data.userinfo.UserSupporter;

public class ConfigSettings extends CbSettings {
    public final static String CONFIG_SETTINGS = "config_specific_preferences";
    /**
     * Must stay above the constants: static fields initialize in textual order, so moving it below
     * would hand a null adapter to every setting built before it.
     */
    private static SettingsAdapter mSettingsAdapter = new SettingsAdapter(new SpSettingsProvider(CONFIG_SETTINGS));
    public static final StringSetVal WHALE_USER_NAME = setting("whale_username", "");
    public static final StringSetVal WHALE_PREVIOUS_USER_NAME = setting("whale_previous_username", "");
    public static final StringSetVal WHALE_PASSWORD = setting("whale_password", "");
    /**
     * The L suffix matters: 0L boxes to Long and yields a LongSetVal, while a plain 0 would box to
     * Integer, yield an IntSetVal and fail the cast to this field's type during class
     * initialization.
     */
    public static final LongSetVal WHALE_LICENSE_END_DATE = setting("whale_license_end_date", 0L);
    public static final StringSetVal WHALE_PUSH_REG_ID = setting("whale_regid", "");
    public static final IntSetVal WHALE_MAIN_CALENDAR_ID = setting("whale_main_calendar_id", 0);
    public static final IntSetVal WHALE_DATAITEM_BANK_ID = setting("whale_dataitem_bank_id", 0);
    public static final IntSetVal WHALE_STORAGE_ID = setting("whale_storage_id", 0);
    public static final BooleanSetVal WHALE_AUTHENTICATED = setting("whale_authenticate", false);
    public static final StringSetVal WHALE_SYNC_INFORMATION = setting("whale_sync_info", "");
    public static final StringSetVal WHALE_CLIENT_ID = setting("whale_client_id", "");
    public static final StringSetVal WHALE_X_AUTH_TOKEN = setting("whale_x_auth_token", "");
    public static final LongSetVal WHALE_OWNER_ID = setting("whale_owner_id", 0L);
    public static final StringSetVal WHALE_RENEW_TOKEN = setting("whale_renew_token", "");
    public static final LongSetVal WHALE_TOKEN_END_DATE = setting("auth_token_end_date", 0L);
    /**
     * This default is passed to the provider whenever the setting is read.
     */
    public static final StringSetVal WHALE_SERVER_BASE = setting("whale_server_base", "https://calendar-server.example");
    /**
     * The other hosts the app calls: the voices index (language and "/" are appended), the log
     * upload ("?version=" is appended) and the connectivity check.
     */
    public static final StringSetVal VOICES_INDEX_URL = setting("voices_index_url", "http://files.example/systemfiles2/");
    public static final StringSetVal LOG_UPLOAD_URL = setting("log_upload_url", "http://logs.example/dev/logging/push-upload.php");
    public static final StringSetVal CONNECTIVITY_CHECK_URL = setting("connectivity_check_url", "http://clients3.google.com/generate_204");
    /**
     * An empty array rather than null, so the runtime type check in CbSettings can pick
     * StringArraySetVal; a null default would match no type.
     */
    public static final StringArraySetVal MESSAGES = setting("messages", new String[0]);
    public static final LongSetVal WHALE_LATEST_FILE_SYSTEM_REVISION = setting("whale_latest_file_system_revision", 0L);
    public static final StringSetVal HANDICALENDAR_VERSION_NAME = setting("handicalendar_version_name", "0");
    public static final StringSetVal HANDICALENDAR_SUPPORT_ID = setting("handicalendar_support_id", "");
    public static final StringSetVal WHALE_LICENSE_KEY = setting("handicalendar_license_key", "");
    /**
     * The typed empty array selects UserSupporterArraySetVal here and the UserSupporter[] branch
     * in SettingsAdapter.get.
     */
    public static final UserSupporterArraySetVal WHALE_USER_SUPPORTERS = setting("whale_user_supporters", new UserSupporter[0]);

    public static CbSettingsEditor getEditor() {
        return mSettingsAdapter.getEditor();
    }

    /**
     * Binds each new setting to this class's adapter; it is protected and static so subclasses can
     * declare further constants against the same store.
     */
    protected static <T> T setting(String settingName, Object defval) {
        return get(settingName, defval, mSettingsAdapter);
    }

    /**
     * Clears the whole config store through the provider, not a single setting.
     */
    public static void clear() {
        mSettingsAdapter.clear();
    }

}
