/*
 * Dependency graph whose six inject methods fill fields on login, logout, licence, supporter, push
 * and file-download classes. The objects come from the WhaleComponent dependency, and
 * HandiCalendarModule adds no bindings of its own.
 */
package com.melravel.handicalendar;

import com.melravel.handicalendar.auth.FetchLicencesHelper;
import com.melravel.handicalendar.configuration.DownloadInstallFilesActivity;
import com.melravel.handicalendar.whale2.LoginHelper;
import com.melravel.handicalendar.whale2.LogoutHelper;
import com.melravel.handicalendar.whale2.UserSupportersHelper;
import com.melravel.handicalendar.whale2.WhaleComponent;
import com.melravel.handicalendar.whale2.push.PushMessagingService;

import dagger.Component;

@HandiCalendarApplicationScope
@Component(dependencies = WhaleComponent.class, modules = HandiCalendarModule.class)
public interface HandiCalendarComponent {

    void inject(PushMessagingService pushMessagingService);

    void inject(DownloadInstallFilesActivity downloadInstallFilesActivity);

    void inject(LoginHelper loginHelper);

    void inject(LogoutHelper logoutHelper);

    void inject(FetchLicencesHelper fetchLicencesHelper);

    void inject(UserSupportersHelper userSupportersHelper);
}
