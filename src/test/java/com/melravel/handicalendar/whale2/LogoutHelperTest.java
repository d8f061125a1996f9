package com.melravel.handicalendar.whale2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.melravel.handicalendar.Screens;
import com.melravel.handicalendar.TestState;
import com.melravel.handicalendar.auth.WhaleLoginView;
import com.melravel.handicalendar.common.path.PathHandler;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.shared.settings.AboutSettingView;
import com.melravel.handicalendar.shared.util.HandiUtil;
import com.melravel.standin.WhaleStandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LogoutHelperTest {

    private WhaleStandInServer mServer;
    private File mPicture;
    private File mVoice;

    @Before
    public void setUp() throws Exception {
        mServer = TestState.server();
        TestState.seedLoggedIn(mServer.getUrl());
        // One second before the current time, so the licence end already lies in the past when the
        // screen resumes.
        ConfigSettings.WHALE_LICENSE_END_DATE.set(System.currentTimeMillis() - 1000);
        mPicture = new File(PathHandler.getBasePath(), "user/picture/a.jpg");
        mVoice = new File(PathHandler.getBasePath() + HandiUtil.getVoicesRelativePath(), "sv/voice.dat");
        // mkdirs returns false when the folder already exists, and && then skips createNewFile, so
        // this assert also fails if earlier state left the folders behind.
        assertTrue(mPicture.getParentFile().mkdirs() && mPicture.createNewFile());
        assertTrue(mVoice.getParentFile().mkdirs() && mVoice.createNewFile());
    }

    @Test
    public void resumingAScreenWithAnExpiredLicenceLogsOutWipesAndShowsLogin() {
        resumeScreenAndAwaitWipe();
        assertTrue(mServer.getRequests().contains("DELETE /api/v1/auth/client"));
    }

    @Test
    public void localDataIsWipedEvenWhenTheServerRefusesTheLogout() {
        ConfigSettings.WHALE_RENEW_TOKEN.set("");
        mServer.revokeToken("token-1");
        resumeScreenAndAwaitWipe();
    }

    private void resumeScreenAndAwaitWipe() {
        AboutSettingView screen = Robolectric.buildActivity(AboutSettingView.class).setup().get();

        // setup() runs create, start and resume, so the login screen must already have been
        // started by the time it returns.
        assertEquals(WhaleLoginView.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // The later checks wait until the auth token is empty rather than assume the wipe was done
        // when setup returned.
        Screens.await(() -> ConfigSettings.WHALE_X_AUTH_TOKEN.get().isEmpty());
        assertFalse(ConfigSettings.WHALE_AUTHENTICATED.get());
        // The previous user name, the push registration id and the voice file must survive the
        // wipe, while the picture and every database must be gone.
        assertEquals("anna", ConfigSettings.WHALE_PREVIOUS_USER_NAME.get());
        assertEquals("push-1", ConfigSettings.WHALE_PUSH_REG_ID.get());
        assertFalse(mPicture.exists());
        assertTrue(mVoice.exists());
        assertEquals(0, RuntimeEnvironment.getApplication().databaseList().length);
    }
}
