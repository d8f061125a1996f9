/*
 * Checks which licence reminder the alarm client schedules for the stored licence end date and
 * what message it shows when fired. Each case stores an end date some days ahead and expects the
 * alarm at 14:00 on the end day, less a set number of days. For example, an end 100 days away
 * gives an alarm 90 days before that 14:00, showing the three-months text. An end only two days
 * away gives 0, meaning no alarm.
 */
package com.melravel.handicalendar.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.shared.views.MessageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseAlarmClientTest {

    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void remindsThreeMonthsThreeWeeksAndThreeDaysBeforeTheStoredEndDate() {
        long now = System.currentTimeMillis();
        // Each row holds the days until the end date, the days before it that the alarm should
        // fall and the period text expected in the message.
        int[][] cases = {{100, 90, R.string.three_months}, {30, 21, R.string.three_weeks}, {10, 3, R.string.three_days}};
        for (int[] c : cases) {
            HandiDate end = new HandiDate(now + c[0] * DAY);
            ConfigSettings.WHALE_LICENSE_END_DATE.set(end.getDateTimeInMs());
            // The stored value keeps the current time of day; setTime changes only the local copy,
            // which gives the 14:00 base the expected alarm is computed from.
            end.setTime(14, 0);
            LicenseAlarmClient client = new LicenseAlarmClient();

            long alarm = client.getNextAlarm(now);
            assertEquals(end.getDateTimeInMs() - c[1] * DAY, alarm);
            client.onAlarm(alarm);
            // The message screen is started from the application context, so the started intent is
            // read from the application's shadow.
            Intent message = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MessageView.class.getName(), message.getComponent().getClassName());
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.support_license_ending,
                            RuntimeEnvironment.getApplication().getString(c[2])),
                    ((MessageView.MessageViewData) message.getParcelableExtra("messageViewData")).getText());
        }

        ConfigSettings.WHALE_LICENSE_END_DATE.set(now + 2 * DAY);
        assertEquals(0, new LicenseAlarmClient().getNextAlarm(now));
    }
}
