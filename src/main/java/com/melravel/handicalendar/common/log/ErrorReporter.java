/*
 * Sets up ACRA crash reporting outside development mode and sends each report as a URL-encoded
 * form POST to a crash-collection endpoint. init installs the nested sender and stores the app key
 * as the ACRA form key, which the sender later uses to build the upload URL. Two pieces of static
 * state are read only when a report is built: the name of the preferences file to dump and a weak
 * reference to the currently visible object. setDeviceId and send both rely on ACRA's error
 * reporter, which init configures.
 */
package com.melravel.handicalendar.common.log;

import android.app.Application;
import android.content.SharedPreferences;

import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.common.utils.Dev;
import com.melravel.handicalendar.util.DeviceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ErrorReporter {
    /**
     * Name of the SharedPreferences file that getPrefs dumps. setSettingsPath replaces it, and the
     * change applies to reports built after that call.
     */
    private static String mSettingsPath = "se.handitek_preferences";
    /**
     * Held weakly so the crash dump does not keep the visible object alive. Once the object is
     * collected, getVisibleObject returns null and the dump is skipped.
     */
    private static WeakReference<Object> mCurrentVisibleObject;

    public static void init(Application appContext, String appKey) {
        // In development mode nothing is registered, so crashes are not sent anywhere.
        if (!Logg.isDevelopmentMode()) {
            ACRA.init(appContext);
            ACRAConfiguration acraConfig = ACRA.getNewDefaultConfig(appContext);
            // The form key becomes the middle segment of the upload URL in send.
            acraConfig.setFormKey(appKey);
            ACRA.setConfig(acraConfig);
            // Replaces ACRA's default sender, so every report goes through HockeySender.send.
            ACRA.getErrorReporter().setReportSender(new HockeySender());
        }
    }

    public static void setDeviceId(String id) {
        if (!Logg.isDevelopmentMode()) {
            // Stored under "ID" so that send can read it back as the userID form field.
            ACRA.getErrorReporter().putCustomData("ID", id);
        }
    }

    public static void setSettingsPath(String path) {
        ErrorReporter.mSettingsPath = path;
    }

    public static void setVisibleObject(Object object) {
        // Compares references, so passing the object already held does not allocate a new
        // WeakReference.
        if (object != getVisibleObject()) {
            mCurrentVisibleObject = new WeakReference<Object>(object);
        }
    }

    private static Object getVisibleObject() {
        return mCurrentVisibleObject != null ? mCurrentVisibleObject.get() : null;
    }

    static String getPrefs() {
        SharedPreferences prefs = RootProject.getContext()
                .getSharedPreferences(mSettingsPath, 0);
        Map<String, ?> settings = prefs.getAll();
        StringBuilder prefsString = new StringBuilder();
        for (Map.Entry<String, ?> setting : settings.entrySet()) {
            // Entries with null values are skipped. Every other entry becomes one "key=value"
            // line, for example "sound=true\n".
            if (setting.getValue() != null) {
                prefsString.append(setting.getKey()).append('=')
                        .append(setting.getValue()).append('\n');
            }
        }
        return prefsString.toString();
    }
    
    static String getMyMelravelPreferences() {
        StringBuilder prefs = new StringBuilder();
        // Any exception from reading a setting ends the list early. The lines already written are
        // kept, followed by the error text.
        try {
            prefs.append(ConfigSettings.WHALE_USER_NAME.getKey()).append('=')
            .append(ConfigSettings.WHALE_USER_NAME.get()).append('\n');
            
            prefs.append(ConfigSettings.WHALE_MAIN_CALENDAR_ID.getKey()).append('=')
            .append(ConfigSettings.WHALE_MAIN_CALENDAR_ID.get()).append('\n');

            prefs.append(ConfigSettings.WHALE_DATAITEM_BANK_ID.getKey()).append('=')
            .append(ConfigSettings.WHALE_DATAITEM_BANK_ID.get()).append('\n');
            
            prefs.append(ConfigSettings.WHALE_STORAGE_ID.getKey()).append('=')
            .append(ConfigSettings.WHALE_STORAGE_ID.get()).append('\n');
            
            prefs.append(ConfigSettings.WHALE_PUSH_REG_ID.getKey()).append('=')
            .append(ConfigSettings.WHALE_PUSH_REG_ID.get()).append('\n');
            
            prefs.append(ConfigSettings.WHALE_SYNC_INFORMATION.getKey()).append('=')
            .append(ConfigSettings.WHALE_SYNC_INFORMATION.get()).append('\n');
        } catch (Exception e) {
            prefs.append("Error writing myMelravel preferences: ").append(e).append('\n');
        }
        return prefs.toString();
    }

    private static class HockeySender implements ReportSender {
        private static final String BASE_URL = "https://rink.hockeyapp.net/api/2/apps/";
        private static final String CRASHES_PATH = "/crashes";

        /**
         * Produces header lines, a blank line, and then the stack trace. "Date" is when the report
         * is sent, not when the crash happened.
         */
        private static String createCrashLog(CrashReportData crash) {
            final Date now = new Date();

            // BUILD Crash Log
            final StringBuilder crashLogBuilder = new StringBuilder();
            crashLogBuilder.append("Package: ")
                    .append(crash.get(ReportField.PACKAGE_NAME)).append("\n");
            crashLogBuilder.append("Version: ")
                    .append(crash.get(ReportField.APP_VERSION_CODE)).append("\n");
            crashLogBuilder.append("Android: ")
                    .append(crash.get(ReportField.ANDROID_VERSION)).append("\n");
            crashLogBuilder.append("Manufacturer: ")
                    .append(DeviceUtil.getManufacturer()).append("\n");
            crashLogBuilder.append("Model: ")
                    .append(crash.get(ReportField.PHONE_MODEL)).append("\n");
            crashLogBuilder.append("Date: ").append(now).append("\n");
            crashLogBuilder.append("\n");
            crashLogBuilder.append(crash.get(ReportField.STACK_TRACE));
            return crashLogBuilder.toString();
        }

        private static String getDescriptionField(CrashReportData crash) {
            final StringBuilder dataBuilder = new StringBuilder();
            dataBuilder.append("LogCat:\n");
            dataBuilder.append(crash.get(ReportField.LOGCAT));
            // LogCat is appended before this block, so a failure while reading settings or dumping
            // the object still leaves the log in the description.
            try {
            	dataBuilder.append("\n\nSettings:\n").append(getPrefs());
            	dataBuilder.append("\n\nmyMelravel preferences:\n").append(getMyMelravelPreferences());
				Object visibleObject = getVisibleObject();
				if (visibleObject != null) {
					dataBuilder.append("\n\nActivity dump:\n")
							.append(Dev.dump(visibleObject));
				}
            } catch (Exception e) {
                dataBuilder.append("Error writing dump and settings: ")
                        .append(e);
            }
            return dataBuilder.toString();
        }

        @Override
        public void send(final CrashReportData crash)
                throws ReportSenderException {
            final String crashLog = createCrashLog(crash);
            // Example: with form key "abc", the URL is the base URL followed by "abc/crashes".
            final String url = BASE_URL + ACRA.getConfig().formKey() + CRASHES_PATH;
            final DefaultHttpClient httpclient = new DefaultHttpClient();
            try {
                final HttpPost httppost = new HttpPost(url);

                final String user = ACRA.getErrorReporter().getCustomData(
                        "ID");

                final List<NameValuePair> formParams = new ArrayList<NameValuePair>();
                formParams.add(new BasicNameValuePair("raw", crashLog));
                // Falls back to ACRA's installation id when setDeviceId was never called.
                formParams.add(new BasicNameValuePair("userID", user == null ? crash
                        .get(ReportField.INSTALLATION_ID) : user));
                formParams.add(new BasicNameValuePair("contact", crash
                        .get(ReportField.USER_EMAIL)));
                formParams.add(new BasicNameValuePair("description",
                        getDescriptionField(crash)));

                httppost.setEntity(new UrlEncodedFormEntity(formParams,
                        "UTF-8"));
                // The response is not inspected; only an exception from execute counts as a failed
                // send.
                httpclient.execute(httppost);

            } catch (final Exception e) {
                e.printStackTrace();
                // Wrapping the error in ReportSenderException reports the failure back to ACRA.
                throw new ReportSenderException("Error while sending crash report", e);
            } finally {
                // Runs on both success and failure, so the client's connections are released every
                // time.
                httpclient.getConnectionManager().shutdown();
            }
        }
    }
}
