/*
 * Login screen activity. The user name and password are entered on TextInputView screens, and the
 * results come back through onActivityResult, keyed by request code. A login click checks
 * connectivity, starts LoginHelper and stores the credentials; LoginHelper then calls
 * loginComplete or one of the loginFailed overloads. On success the user is marked authenticated
 * and is either asked about downloading voices or sent straight to the initial sync before the
 * screen finishes. On resume, pending credentials-changed or licence-expired messages are shown
 * and marked notified once their message screen returns OK. A long press on the header opens a
 * backend URL chooser.
 */
package com.melravel.handicalendar.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.common.utils.LoginUtil;
import com.melravel.handicalendar.configuration.DownloadVoicesWizardView;
import com.melravel.handicalendar.configuration.InitialSyncActivity;
import com.melravel.handicalendar.shared.net.NetworkUtils;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.views.dialogs.HandiSpinnerDialog;
import com.melravel.handicalendar.shared.views.pickers.TextInputView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.Toolbar;
import com.melravel.handicalendar.util.MixpanelKt;
import com.melravel.handicalendar.util.message.CredentialsMessageFactory;
import com.melravel.handicalendar.util.message.LicenseMessageFactory;
import com.melravel.handicalendar.util.message.MessageFactory;
import com.melravel.handicalendar.util.message.NotifiedMessageData;
import com.melravel.handicalendar.whale2.LoginHelper;
import com.melravel.handicalendar.whale2.WhaleUserData;
import com.melravel.handicalendar.whale2.exceptions.BaseError;
import com.melravel.handicalendar.whale2.exceptions.ExpiredLicenseException;
import com.melravel.handicalendar.whale2.exceptions.NoLicenseException;

import java.util.LinkedHashMap;

public class WhaleLoginView extends RootView implements LoginHelper.LoginHelperListener {

    /**
     * These request codes tell onActivityResult which child screen returned, so they must all
     * differ from one another.
     */
    private static final int REQUEST_CODE_NEW_CREDENTIALS = 103;
    private static final int REQUEST_CODE_EXPIRED_LICENSE = 104;
    private static final int REQUEST_CODE_VOICE_DOWNLOAD = 105;
    private static final int REQUEST_CODE_VOICE_WIZARD = 106;
    private static final int REQUEST_CODE_USER_NAME = 101;
    private static final int REQUEST_CODE_PASSWORD = 102;

    /**
     * These hold the values that doLogin receives. onLoginFailed clears mPassword.
     */
    private String mUserName, mPassword;
    private Button mUserNameButton;
    private Button mPasswordButton;
    /**
     * This activity is the helper's listener, so results arrive in loginComplete and loginFailed.
     */
    private final LoginHelper mLoginHelper = new LoginHelper(this);
    /**
     * A new dialog is created for each attempt. It is dismissed in onStop and in every login
     * callback.
     */
    private HandiSpinnerDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ignoreLoginCheck();
        drawLayout(R.layout.whale_login_layout);
        initGui();
    }

    @Override
    protected void onResume() {
        super.onResume();
        final CredentialsMessageFactory credentialsMessageFactory = new CredentialsMessageFactory();
        // At most one message screen opens per resume, and credentials-changed takes precedence.
        // When that screen returns OK, onActivityResult marks it notified before the next
        // onResume, which can then show the licence message.
        if (credentialsMessageFactory.hasUnnotifiedMessage()) {
            showCredentialsChangedDialog();
        } else if (new LicenseMessageFactory().hasUnnotifiedMessage()) {
            showLicenseExpiredDialog();
        }

        // Falls back to the stored previous user name, which is used for the login call and to
        // pre-fill the input screen.
        if (StringsUtil.isNullOrEmpty(mUserName)) {
            mUserName = ConfigSettings.WHALE_PREVIOUS_USER_NAME.get();
        }
        // The check uses the button texts rather than the fields. Because onLoginFailed empties
        // the password button, login stays disabled until a password is entered again.
        final boolean loginButtonEnabled = !StringsUtil.isNullOrEmpty(mUserNameButton.getText().toString()) &&
                                           !StringsUtil.isNullOrEmpty(mPasswordButton.getText().toString());

        findViewById(R.id.login_button).setEnabled(loginButtonEnabled);

    }

    private void showCredentialsChangedDialog() {
        final Intent messageView = new Intent(this, MessageView.class);
        messageView.putExtra("messageViewData", new MessageView.MessageViewData(R.string.credentials_changed, null, 0));
        startActivityForResult(messageView, REQUEST_CODE_NEW_CREDENTIALS);
    }

    private void showLicenseExpiredDialog() {
        final Intent messageView = new Intent(this, MessageView.class);
        messageView.putExtra("messageViewData", new MessageView.MessageViewData(R.string.license_expired_message, null, 0));
        startActivityForResult(messageView, REQUEST_CODE_EXPIRED_LICENSE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any running login attempt and removes the spinner when the activity leaves the
        // foreground.
        mLoginHelper.stopLogin();
        if (mProgress != null)
            mProgress.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String text = "";
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CODE_PASSWORD:
                // The password button shows one asterisk per character, for example "abc1" becomes
                // "****". The real value is kept only in mPassword.
                mPassword = text = data.getStringExtra("handiTextInputResult");
                mPasswordButton.setText(text.replaceAll(".", "*")); // show *
                break;
            case REQUEST_CODE_USER_NAME:
                text = data.getStringExtra("handiTextInputResult");
                // An invalid entry leaves the previous user name and button text unchanged and
                // shows an error screen.
                if (LoginUtil.isValidEmail(text) || LoginUtil.isValidUsername(text)) {
                    mUserNameButton.setText(text);
                    mUserName = text;
                } else {
                    onEnteredInvalidUsername();
                }
                break;
            case REQUEST_CODE_VOICE_DOWNLOAD:
                // The result of the YES/NO question asked in onLoginDone.
                final boolean downloadVoices = data.getBooleanExtra("messageViewResult", false);
                if (downloadVoices) {
                    startActivityForResult(new Intent(WhaleLoginView.this, DownloadVoicesWizardView.class), REQUEST_CODE_VOICE_WIZARD);
                }
                break;
            case REQUEST_CODE_VOICE_WIZARD:
                setResult(RESULT_OK);
                startInitialSyncActivity();
                finish();
                break;
            case REQUEST_CODE_NEW_CREDENTIALS:
                final MessageFactory credentialsMessageFactory = new CredentialsMessageFactory();
                // Marking the stored message notified and saving it stops onResume from showing
                // the same message again.
                if (credentialsMessageFactory.hasMessage()) {
                    final NotifiedMessageData credentialsMessage = (NotifiedMessageData) credentialsMessageFactory.getMessage();
                    credentialsMessage.setNotified(true);
                    credentialsMessageFactory.insertOrUpdateMessage(credentialsMessage).save();
                }
                break;
            case REQUEST_CODE_EXPIRED_LICENSE:
                final MessageFactory licenseMessageFactory = new LicenseMessageFactory();
                if (licenseMessageFactory.hasMessage()) {
                    final NotifiedMessageData licenseMessage = (NotifiedMessageData) licenseMessageFactory.getMessage();
                    licenseMessage.setNotified(true);
                    licenseMessageFactory.insertOrUpdateMessage(licenseMessage).save();
                }
                break;

            }
        } else {
            // Cancelling the voice question or the wizard still continues to the initial sync, so
            // login is not blocked on voices.
            if (requestCode == REQUEST_CODE_VOICE_DOWNLOAD || requestCode == REQUEST_CODE_VOICE_WIZARD) {
                setResult(RESULT_OK);
                startInitialSyncActivity();
                finish();
            }
        }
    }

    @Override
    public void onToolbarClick(Toolbar toolbar, int buttonType) {
        // Button type 0 is the cancel button added in initGui.
        if (buttonType == 0) // Close
            finish();
    }

    public void onClick(View view) {
        if (view.getId() == R.id.user_name_button)
            onUserNameClick();
        else if (view.getId() == R.id.password_button)
            onPasswordClick();
        else if (view.getId() == R.id.login_button) {
            MixpanelKt.getAPI().track("Login Click");

            onLoginClick();
        }
    }

    private void selectBackend() {
        // An anonymous LinkedHashMap subclass filled in an instance initializer. Insertion order
        // is kept, so options and urls line up index by index.
        LinkedHashMap<String, String> backendMap = new LinkedHashMap<String, String>() {
            {
                put("Production", "https://calendar.example");
                put("Staging", "https://staging.calendar.example");
                put("Test", "https://test.calendar.example");
            }
        };

        String[] options = backendMap.keySet().toArray(new String[0]);
        String[] urls = backendMap.values().toArray(new String[0]);
        String whaleUrl = WhaleUserData.getWhaleUrl();
        // Searches backwards for the current URL. If none matches, the loop stops at index 0 and
        // Production is preselected. With the staging URL, the search stops at index 1.
        int selected = urls.length - 1;
        while (selected > 0 && urls[selected].equals(whaleUrl) == false) {
            selected--;
        }
        new AlertDialog
            .Builder(WhaleLoginView.this, R.style.Theme_MaterialComponents_Light_Dialog)
            .setTitle("Switch backend")
            .setSingleChoiceItems(options, selected, (dialog, which) -> {
                    // Picking an item switches the URL immediately; OK only closes the dialog.
                    WhaleUserData.setWhaleUrl(urls[which]);
            })
            .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
            .setCancelable(false)
            .create()
            .show();
    }

    private void initGui() {
        mToolbar.addButton(0, R.drawable.btn_cancel_pressed);
        final Caption caption = (Caption) findViewById(R.id.settingsCaption);
        caption.setTitle(R.string.handi_calendar_app_title);

        // Returning false reports the long click as not consumed.
        findViewById(R.id.loginHeader).setOnLongClickListener((View v) -> {
            selectBackend();
            return false;
        });
        mUserNameButton = (Button) findViewById(R.id.user_name_button);
        mPasswordButton = (Button) findViewById(R.id.password_button);

        // Only the button text is pre-filled here; onResume copies the same stored name into
        // mUserName.
        if (!ConfigSettings.WHALE_PREVIOUS_USER_NAME.get().isEmpty()) {
            mUserNameButton.setText(ConfigSettings.WHALE_PREVIOUS_USER_NAME.get());
        }

        final TextView loginInfoTextView = (TextView) findViewById(R.id.login_info_text);
        loginInfoTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // The text is parsed as HTML so it can contain links, which LinkMovementMethod makes
        // clickable.
        loginInfoTextView.setText(Html
            .fromHtml(getResources().getString(R.string.log_in_info), Html.FROM_HTML_MODE_LEGACY));

    }

    private void onEnteredInvalidUsername() {
        final MessageView.MessageViewData data = new MessageView.MessageViewData(getString(R.string.invalid_username),
                MessageView.MessageViewData.NO_IMAGE, MessageView.TOOLBAR_OK);
        final Intent messageViewIntent = new Intent(this, MessageView.class);
        messageViewIntent.putExtra("messageViewData", data);
        startActivity(messageViewIntent);
    }

    private void onUserNameClick() {
        final Intent intent = new Intent(this, TextInputView.class);
        intent.putExtra("se.melravel.shared.views.pickers.TextInputView.CAPTION_TITLE", getResources().getString(R.string.enter_user_name));
        intent.putExtra("handiTextInputIgnoreLoginCheck", true);
        intent.putExtra("handiInputType", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // The user-name screen is pre-filled with the current name. The password screen gets no
        // pre-filled text.
        intent.putExtra("handiTextInputPreFilledText", mUserName);

        startActivityForResult(intent, REQUEST_CODE_USER_NAME);
    }

    private void onPasswordClick() {
        final Intent passwordInput = new Intent(this, TextInputView.class);
        passwordInput.putExtra("se.melravel.shared.views.pickers.TextInputView.CAPTION_TITLE", getResources().getString(R.string.enter_password));
        passwordInput.putExtra("handiTextInputIgnoreLoginCheck", true);
        passwordInput.putExtra("handiInputType", InputType.TYPE_TEXT_VARIATION_PASSWORD);
        startActivityForResult(passwordInput, REQUEST_CODE_PASSWORD);
    }

    private void onLoginClick() {
        if (NetworkUtils.hasConnection(this)) {
            doLoginAttempt();
            // The credentials are stored after doLogin returns, whether loginComplete or
            // loginFailed follows.
            saveCredentials();
        } else {
            // Without a connection no spinner is shown, and the failure path runs directly, which
            // also clears the password.
            onLoginFailed(R.string.log_in_error_connection);
        }
    }

    private void doLoginAttempt() {
        mProgress = new HandiSpinnerDialog(this, R.string.logging_in);
        mProgress.show();
        mLoginHelper.doLogin(mUserName, mPassword);
    }

    private void onLoginDone() {
        ConfigSettings.WHALE_AUTHENTICATED.set(true);
        final String voicePackageName = HandiPreferences.getString(this, R.string.setting_voice_name, "");
        // An empty voice setting means no voice package has been chosen, so the user is asked a
        // YES/NO question whose answer returns under REQUEST_CODE_VOICE_DOWNLOAD.
        final boolean missingVoicePackage = voicePackageName.equals("");
        if (missingVoicePackage) {
            final Intent downloadVoicePackage = new Intent(this, MessageView.class);
            final MessageView.MessageViewData data = new MessageView.MessageViewData(R.string.download_voices_question, MessageView.MessageViewData.NO_IMAGE, MessageView.TOOLBAR_YES_NO);
            downloadVoicePackage.putExtra("messageViewData", data);
            startActivityForResult(downloadVoicePackage, REQUEST_CODE_VOICE_DOWNLOAD);
        } else {
            // The result is set before finish so the caller receives RESULT_OK.
            setResult(RESULT_OK);
            startInitialSyncActivity();
            finish();
        }
    }

    private void startInitialSyncActivity() {
        final Intent initialSync = new Intent(this, InitialSyncActivity.class);
        startActivity(initialSync);
    }

    private void saveCredentials() {
        ConfigSettings.getEditor()
                .add(ConfigSettings.WHALE_USER_NAME, mUserName)
                .add(ConfigSettings.WHALE_PASSWORD, mPassword)
                .write();
    }

    private void onLoginFailed(int resId) {
        onLoginFailed(getString(resId));
    }

    private void onLoginFailed(String msg) {
        // Clears both the field and the masked button, forcing the password to be entered again
        // before the next attempt.
        mPassword = "";
        mPasswordButton.setText(mPassword);
        final MessageView.MessageViewData data = new MessageView.MessageViewData(msg, MessageView.MessageViewData.NO_IMAGE, MessageView.TOOLBAR_OK);
        final Intent messageViewIntent = new Intent(this, MessageView.class);
        messageViewIntent.putExtra("messageViewData", data);
        startActivity(messageViewIntent);
    }

    @Override
    public void loginFailed(Throwable t) {
        // Relies on doLoginAttempt having created mProgress before the helper reports back.
        mProgress.dismiss();
        Logg.exception(t, "WhaleLoginView: login failed");
        // An expired licence shows a message formatted with the stored user name, which
        // saveCredentials wrote. A missing licence shows the exception's own text. The message
        // "AUTHENTICATION_FAILED" maps to the push-registration error, and everything else maps to
        // the unknown error.
        if (t instanceof ExpiredLicenseException) {
            final String licenseExpiredMessage = String.format(getString(R.string.login_error_license_expired), ConfigSettings.WHALE_USER_NAME.get());
            onLoginFailed(licenseExpiredMessage);
        } else if (t instanceof NoLicenseException) {
            onLoginFailed(t.getMessage());
        } else if ("AUTHENTICATION_FAILED".equals(t.getMessage())) {
            onLoginFailed(getString(R.string.login_error_push_could_not_register));
        } else {
            onLoginFailed(R.string.log_in_error_unknown);
        }
    }

    @Override
    public void loginFailed(BaseError t) {
        Logg.d("WhaleLoginView: login failed " + t.getMessage());
        mProgress.dismiss();
        // Status 401 maps to the authorization error; every other status maps to the unknown
        // error.
        if (t.getStatus() == 401) {
            onLoginFailed(R.string.log_in_error_authorization);
        } else {
            onLoginFailed(R.string.log_in_error_unknown);
        }
    }

    @Override
    public void loginComplete() {
        mProgress.dismiss();
        onLoginDone();
    }
}
