/*
 * Base activity for the app's screens. In onCreate it draws edge to edge from API 30, asks for one
 * missing runtime permission, locks portrait if configured, installs a hardware key handler,
 * records a finish id in a shared static map and listens for the local logout broadcast.
 * Subclasses then call drawLayout to inflate their layout and bind the toolbar. On each resume it
 * unlocks the toolbar and checks authentication, sending the user to WhaleLoginView when not
 * logged in or when the license has expired. Permission requests chain through
 * onRequestPermissionsResult, and the draw-over prompt ends in onActivityResult.
 */
package com.melravel.handicalendar.shared.views;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.auth.WhaleLoginView;
import com.melravel.handicalendar.common.log.ActivityLogger;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.shared.other.IOnHwKeyClick;
import com.melravel.handicalendar.shared.other.StdHwKeyClick;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.threadhandlers.HandiWorker;
import com.melravel.handicalendar.shared.widgets.Toolbar;
import com.melravel.handicalendar.util.PermissionsUtil;
import com.melravel.handicalendar.whale2.LogoutHelper;
import com.melravel.handicalendar.whale2.WhaleUserData;
import com.melravel.handicalendar.whale2.exceptions.BaseError;
import com.melravel.handicalendar.whale2.exceptions.InternetStatusException;

import java.util.HashMap;
import java.util.Map;

public abstract class RootView extends FragmentActivity implements Toolbar.OnToolbarClickListener,
        LogoutHelper.LogoutHelperListener {

    /**
     * Intent extra whose value is cast to IOnHwKeyClick in onCreate; when it is absent,
     * getStdHwKey supplies the handler.
     */
    public static final String HARDWARE_CLICK_HANDLER = "rootViewHardwareClickHandler";

    public static final String SETTINGS_MODE = "se.melravel.shared.views.RootView.SETTINGS_MODE";

    /**
     * Local broadcast action; on receipt this activity reruns checkAuthentication, so an open
     * screen closes to the login view once the user is no longer authenticated.
     */
    public static final String LOGOUT_INTENT = "com.melravel.handicalendar.LOGOUT";
    /**
     * Request codes are distinct so onRequestPermissionsResult and onActivityResult can tell
     * requests apart; the overlay code is used with startActivityForResult, not with a permission
     * request.
     */
    private static final int REQUEST_CALL_PHONE_PERMISSION = 24377;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION = 24375;
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 24376;
    private static final int REQUEST_ACTION_READ_PHONE_STATE = 24379;
    private static final int REQUEST_ACTION_MANAGE_OVERLAY_PERMISSION = 24378;
    private static final int REQUEST_POST_NOTIFICATION_PERMISSION = 24380;
    private static final int REQUEST_MEDIA_IMAGES_PERMISSION = 24381;

    protected Toolbar mToolbar;
    /**
     * Static, so one map is shared by every RootView instance: a finish id is put as false when
     * the activity is created and set to true in finish; entries are never removed here.
     */
    static Map<String, Boolean> mExtraFinishData = new HashMap<>();

    /**
     * True only when the launching intent carried the started-by-activity flag as true; it makes
     * finish mark mHandleFinishId in mExtraFinishData.
     */
    private boolean mHandleFinish;
    private String mHandleFinishId;

    private IOnHwKeyClick mOnHwKeyClickHandler;
    private HandiWorker mWorker;
    /**
     * Set by ignoreLoginCheck; when true, checkAuthentication does nothing, whether it is called
     * from onResume or from the logout broadcast.
     */
    private boolean mIgnoreLoginCheck;

    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy, so it only
     * fires while the activity exists.
     */
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (LOGOUT_INTENT.equals(intent.getAction())) {
                checkAuthentication();
            }
        }
    };

    /**
     * Passes this activity as the listener, so the logoutComplete and logoutFailed callbacks below
     * receive the result of startLogout.
     */
    private final LogoutHelper mLogoutHelper = new LogoutHelper(this);
    private final ActivityLogger mLogger = new ActivityLogger(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLogger.logOnCreate();

        // From API 30 the content draws behind the system bars; drawLayout then pads the content
        // view with the bar insets so nothing is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Runs before the subclass calls drawLayout, so the first permission prompt can appear
        // over a screen that is still empty.
        checkAndAskForMissingPermissions();
        if (isPortraitOnly()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        IOnHwKeyClick handler;
        final Intent intent = getIntent();
        // A handler passed by the caller takes precedence; otherwise the overridable default from
        // getStdHwKey is used.
        if (intent.hasExtra(HARDWARE_CLICK_HANDLER)) {
            handler = (IOnHwKeyClick) intent.getExtras().get(HARDWARE_CLICK_HANDLER);
        } else {
            handler = getStdHwKey();
        }

        // With the flag present, the finish id is registered as false; if the id extra is missing
        // the key is null, which HashMap accepts.
        if (intent.hasExtra("se.melravel.shared.RootStartView.startedByActivityFlag")) {
            mHandleFinish = intent.getBooleanExtra("se.melravel.shared.RootStartView.startedByActivityFlag",
                    false);
            mHandleFinishId = intent.getStringExtra("se.melravel.shared.RootStartView.extraFinishData");
            mExtraFinishData.put(mHandleFinishId, false);
        }
        // Must be set before any key event arrives, since onKeyDown and onKeyUp call the handler
        // without a null check.
        setHwKeyHandler(handler);

        LocalBroadcastManager.getInstance(this).registerReceiver((logoutReceiver),
                new IntentFilter(LOGOUT_INTENT));
    }

    protected boolean isPortraitOnly() {
        return getResources().getBoolean(R.bool.portrait_only);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLogger.logOnResume();

        // mToolbar is null unless drawLayout found R.id.toolbar; unlockToolbar undoes the lock set
        // when this activity started another one.
        if (mToolbar != null) {
            mToolbar.refresh();
            mToolbar.unlockToolbar();
        }

        // Runs on every resume, so returning to this screen after a logout elsewhere still
        // redirects to the login view.
        checkAuthentication();

        // A zero, zero transition turns off the animation when the activity comes back into view.
        overridePendingTransition(0, 0);
    }

    /**
     * Both branches start WhaleLoginView and finish; the expired-license branch also starts a
     * server logout, whose logoutComplete callback calls finish again.
     */
    protected void checkAuthentication() {
        if (!mIgnoreLoginCheck) {
            if (!ConfigSettings.WHALE_AUTHENTICATED.get()) {
                Logg.d("User is not logged in, starting log in view.");
                startActivity(new Intent(this, WhaleLoginView.class));
                finish();
            } else if (WhaleUserData.hasExpiredLicense()) {
                Logg.d("User has expired license, logging out and starting log in view.");
                logOut();
                startActivity(new Intent(this, WhaleLoginView.class));
                finish();
            }
        }
    }

    /**
     * Takes effect for later checks only, so call it in onCreate, before the first onResume runs
     * checkAuthentication.
     */
    protected void ignoreLoginCheck() {
        mIgnoreLoginCheck = true;
    }

    protected IOnHwKeyClick getStdHwKey() {
        return new StdHwKeyClick();
    }

    /**
     * -1 means no fullscreen theme is applied.
     */
    public void drawLayout(int layoutResourceId) {
        drawLayout(layoutResourceId, -1);
    }

    /**
     * Themes and requestWindowFeature have to come before setContentView to take effect; any value
     * other than -1 adds the fullscreen theme, and the value itself is not used otherwise.
     */
    public void drawLayout(int layoutResourceId, int fulscreenStatusbar) {
        setTheme(R.style.Theme_Modern);

        if (fulscreenStatusbar != -1) {
            setTheme(R.style.fullscreen_fix);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResourceId);
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            mToolbar.setOnClickListener(this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ViewGroup content = findViewById(android.R.id.content);
            if (content != null) {
                // Returning CONSUMED stops the insets from reaching child views, so padding from
                // applyWindowInsets is the only inset handling below the content view.
                ViewCompat.setOnApplyWindowInsetsListener(content, (v, windowInsets) -> {
                    applyWindowInsets(content, windowInsets);
                    return WindowInsetsCompat.CONSUMED;
                });
                // Asks for an insets pass so the listener runs at once for the current bars.
                ViewCompat.requestApplyInsets(content);
            }
        }
    }

    @Override
    public void onDestroy() {
        mLogger.logOnDestroy();
        // mWorker exists only if getHandiWorker was called.
        if (mWorker != null) {
            mWorker.dismiss();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    /**
     * With CLEAR_TOP, if the target activity is already in the task, every activity above it is
     * finished and the existing instance receives the intent with the long extra.
     */
    protected void gotoActivity(final Class<?> activity, final String key, final long value) {
        Intent intent = new Intent(this, activity);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(key, value);
        startActivity(intent);
    }

    /**
     * Locking the toolbar blocks a second tap from launching another activity; onResume unlocks it
     * when this screen returns.
     */
    @Override
    public void startActivity(final Intent intent) {
        if (mToolbar != null) {
            mToolbar.lockToolbar();
        }
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {
        if (mToolbar != null) {
            mToolbar.lockToolbar();
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The MessageView prompt returns here; on RESULT_OK the system overlay settings open under
        // the same request code, so leaving settings comes back here again. Any other result with
        // the permission still missing switches alarms to notifications.
        if (requestCode == REQUEST_ACTION_MANAGE_OVERLAY_PERMISSION) {
            if (resultCode == RESULT_OK) {
                // Open the system settings so the user can grant the permission himself
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName())),
                        REQUEST_ACTION_MANAGE_OVERLAY_PERMISSION);
            } else {
                // If user did not allow the permission change notification settings
                if (!PermissionsUtil.hasDrawOverPermission()) {
                    changeAlarmToNotification();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the codes this class sends are handled; results for requests made by subclasses are
        // left to them.
        if (requestCode != REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION &&
                requestCode != REQUEST_RECORD_AUDIO_PERMISSION &&
                requestCode != REQUEST_ACTION_READ_PHONE_STATE &&
                requestCode != REQUEST_CALL_PHONE_PERMISSION &&
                requestCode != REQUEST_POST_NOTIFICATION_PERMISSION &&
                requestCode != REQUEST_MEDIA_IMAGES_PERMISSION
        ) {
            return;
        }

        // Response from callback for permission
        // If request is cancelled, the result arrays are empty. PERMISSION RESPONSE IS GRANTED
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkAndAskForMissingPermissions();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.RECORD_AUDIO) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CALL_PHONE) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.POST_NOTIFICATIONS)) {
            showAlertDialog(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        } else if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            showAlertDialog(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        } else {
            finish();
        }
    }

    /**
     * The positive button opens the given settings action for this package so the user can grant
     * permissions by hand; the negative button finishes the activity.
     */
    private void showAlertDialog(String settingsAction) {
        new AlertDialog.Builder(RootView.this)
                .setTitle(R.string.permissions_title)
                .setMessage(R.string.permission_string)
                .setPositiveButton(R.string.permissions_settings,
                        (dialog, which) -> {
                        Intent i = new Intent();
                        i.setAction(settingsAction);
                        i.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(i);
                    })
                .setNegativeButton(android.R.string.no, (dialog, which) -> finish())
                .show();
    }

    /**
     * Empty default; subclasses override it to act on their toolbar buttons.
     */
    @Override
    public void onToolbarClick(Toolbar toolbar, int buttonId) {
    }

    /**
     * Marks this activity's finish id as true in the shared map before the normal finish.
     */
    @Override
    public void finish() {
        if (mHandleFinish) {
            mExtraFinishData.put(mHandleFinishId, true);
        }
        super.finish();
    }

    /**
     * Created lazily on first use and dismissed in onDestroy.
     */
    protected HandiWorker getHandiWorker() {
        if (mWorker == null) {
            mWorker = new HandiWorker(this);
        }
        return mWorker;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The installed handler sees each key first; the default activity handling runs only when
        // the handler returns false.
        return mOnHwKeyClickHandler.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        return mOnHwKeyClickHandler.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    /**
     * SettingsView overrides this as a final no-op, so the toast never appears there.
     */
    public void handleStartSettings() {
        Toast.makeText(this, "No longer supported.", Toast.LENGTH_LONG).show();
    }

    /**
     * Both failure callbacks still clear the stored credentials, so the user is logged out locally
     * even when the server call fails; unlike logoutComplete, they do not finish the activity.
     */
    @Override
    public void logoutFailed(final Throwable throwable) {
        if (throwable instanceof InternetStatusException) {
            Logg.d("Logout failed due to internet connection issues: " + throwable.toString());
        } else {
            Logg.d("Logout failed, unknown error: " + throwable.toString());
        }

        WhaleUserData.clearCredentialsAndUserData();
    }

    @Override
    public void logoutFailed(BaseError baseError) {
        // Checks for null before reading the status; a 401 gets its own log message, and a null
        // error is logged as the text null.
        if (baseError != null && baseError.getStatus() == 401) {
            Logg.d("Logout failed, but flag as complete: " + baseError.toString());
        } else {
            Logg.d("Logout failed, unknown error: " + baseError);
        }

        WhaleUserData.clearCredentialsAndUserData();
    }

    @Override
    public void logoutComplete() {
        Logg.d("Successfully logged out!");
        WhaleUserData.clearCredentialsAndUserData();
        finish();
    }

    protected void logOut() {
        mLogoutHelper.startLogout();
    }

    /**
     * registerView gives the handler this activity before any key event reaches it.
     */
    protected void setHwKeyHandler(IOnHwKeyClick hwKeyClickHandler) {
        mOnHwKeyClickHandler = hwKeyClickHandler;
        hwKeyClickHandler.registerView(this);
    }

    protected void checkAndAskForMissingPermissions() {
        // At most one permission is requested per call, in this order: storage (only up to API
        // 32), microphone, phone calls, phone state, then notifications from API 33. A grant calls
        // this method again to move down the list. The overlay dialog runs only from API 29, and
        // only after every earlier permission is granted.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2
                && needsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);
        } else if (needsPermission(Manifest.permission.RECORD_AUDIO)) {
            requestPermission(Manifest.permission.RECORD_AUDIO, REQUEST_RECORD_AUDIO_PERMISSION);
        } else if (needsPermission(Manifest.permission.CALL_PHONE)) {
            requestPermission(Manifest.permission.CALL_PHONE, REQUEST_CALL_PHONE_PERMISSION);
        } else if (needsPermission(Manifest.permission.READ_PHONE_STATE)) {
            requestPermission(Manifest.permission.READ_PHONE_STATE,
                    REQUEST_ACTION_READ_PHONE_STATE);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (needsPermission(Manifest.permission.POST_NOTIFICATIONS)) {
                        requestPermission(Manifest.permission.POST_NOTIFICATIONS,
                                REQUEST_POST_NOTIFICATION_PERMISSION);
                        // Returning here postpones the overlay check until the notification result
                        // calls this method again.
                        return;
                    }
                }
                if (PermissionsUtil.needsDrawOverPermission()) {
                    showDrawOverPermissionDialog();
                }
            }
        }
    }

    /**
     * Writes 1 under the alarm-notification setting key; commit writes synchronously before
     * returning.
     */
    private void changeAlarmToNotification() {
        final SharedPreferences.Editor editor =
                new HandiPreferences(this).getEditor();
        editor.putInt(getResources().getString(R.string.setting_use_alarm_notification), 1);
        editor.commit();
    }

    /**
     * Opens MessageView with OK and Cancel buttons, filling the permission name into the
     * explanation text; the answer arrives in onActivityResult under the overlay request code.
     */
    private void showDrawOverPermissionDialog() {
        Intent intent = new Intent(this, MessageView.class);
        final String permission = getString(R.string.draw_over_permission);
        String message = String.format(getString(R.string.draw_over_permission_text), permission);
        MessageView.MessageViewData data = new MessageView.MessageViewData(
                message, null, MessageView.TOOLBAR_OK_CANCEL);
        intent.putExtra("messageViewData", data);
        startActivityForResult(intent, REQUEST_ACTION_MANAGE_OVERLAY_PERMISSION);
    }

    private boolean needsPermission(final String permission) {
        return ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission(final String permission, final int requestcode) {
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestcode);
    }

    /**
     * Left, right and bottom padding come from the system bar insets. With a 63 px status bar the
     * top padding is 63, or 0 when isExpandedToolbar returns true, so the toolbar then draws under
     * the status bar.
     */
    protected void applyWindowInsets(final View layout, final WindowInsetsCompat insets) {
        boolean expandedToolbar = isExpandedToolbar();
        Insets innerPadding = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        layout.setPadding(innerPadding.left, expandedToolbar ? 0 : innerPadding.top,
                innerPadding.right , innerPadding.bottom);
    }

    /**
     * Subclasses return true when their toolbar should extend under the status bar.
     */
    protected boolean isExpandedToolbar() {
        return false;
    }
}
