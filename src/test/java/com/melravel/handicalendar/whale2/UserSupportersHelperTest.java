package com.melravel.handicalendar.whale2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.Screens;
import com.melravel.handicalendar.TestState;
import com.melravel.handicalendar.calendar.AvailableForView;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.whale2.data.userinfo.UserSupporter;
import com.melravel.standin.WhaleStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserSupportersHelperTest {

    @Test
    public void supportPersonsFromRolesToAreStoredAndOfferedByTheAvailableForScreen() throws Exception {
        WhaleStandInServer server = TestState.server();
        TestState.seedLoggedIn(server.getUrl());
        // Two entries, with role ids 6 and 3. The assertions expect only Eva (role 6, entity 7) to
        // be stored and Olle to be absent from the screen, so entries are kept or dropped by their
        // role id.
        server.setRolesTo(TestState.OWNER_ID, "[{\"role\":{\"id\":6},\"entity\":{\"id\":7,\"name\":\"Eva\"}},"
                + "{\"role\":{\"id\":3},\"entity\":{\"id\":8,\"name\":\"Olle\"}}]");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AvailableForView.class)
                .putExtra(AvailableForView.AVAILABLE_FOR_PRE_SECRET, true)
                .putExtra(AvailableForView.AVAILABLE_FOR_PRE_EXEMPTIONS, "7");

        AvailableForView screen = Robolectric.buildActivity(AvailableForView.class, intent).setup().get();
        // The list arrives from the server after the screen starts, so the stored settings are
        // read only once Eva appears.
        Screens.await(() -> Screens.texts(screen.getWindow().getDecorView()).contains("Eva"));

        UserSupporter[] supporters = ConfigSettings.WHALE_USER_SUPPORTERS.get();
        assertEquals(1, supporters.length);
        assertEquals(7, supporters[0].getId());
        assertEquals("Eva", supporters[0].getName());
        List<String> texts = Screens.texts(screen.getWindow().getDecorView());
        assertTrue(texts.contains(screen.getString(R.string.availablefor_selected_support_person)));
        assertFalse(texts.contains("Olle"));
    }
}
