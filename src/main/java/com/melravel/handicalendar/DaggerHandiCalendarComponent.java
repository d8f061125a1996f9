/*
 * Fills the fields of six helper, service and activity classes with request objects taken from a
 * WhaleComponent, through each class's members injector. A Builder must receive the WhaleComponent
 * before build() can create the component. Each public inject method hands off to a private helper
 * that sets fields on the given instance in place and returns it. Nothing is cached here: every
 * inject call asks the WhaleComponent again, so whether two targets share a request object depends
 * on the WhaleComponent.
 */
package com.melravel.handicalendar;

import com.melravel.handicalendar.auth.FetchLicencesHelper;
import com.melravel.handicalendar.auth.FetchLicencesHelper_MembersInjector;
import com.melravel.handicalendar.configuration.DownloadInstallFilesActivity;
import com.melravel.handicalendar.configuration.DownloadInstallFilesActivity_MembersInjector;
import com.melravel.handicalendar.whale2.LoginHelper;
import com.melravel.handicalendar.whale2.LoginHelper_MembersInjector;
import com.melravel.handicalendar.whale2.LogoutHelper;
import com.melravel.handicalendar.whale2.LogoutHelper_MembersInjector;
import com.melravel.handicalendar.whale2.UserSupportersHelper;
import com.melravel.handicalendar.whale2.UserSupportersHelper_MembersInjector;
import com.melravel.handicalendar.whale2.WhaleComponent;
import com.melravel.handicalendar.whale2.push.PushMessagingService;
import com.melravel.handicalendar.whale2.push.PushMessagingService_MembersInjector;

import dagger.internal.Preconditions;

public final class DaggerHandiCalendarComponent implements HandiCalendarComponent {
  /**
   * The only source of dependencies; set once in the constructor and never replaced.
   */
  private final WhaleComponent whaleComponent;

  private final DaggerHandiCalendarComponent handiCalendarComponent = this;

  /**
   * Private so that instances are made only through Builder.build(), which checks that the
   * WhaleComponent is present.
   */
  private DaggerHandiCalendarComponent(WhaleComponent whaleComponent) {
    this.whaleComponent = whaleComponent;

  }

  /**
   * Entry point: call whaleComponent(...) on the returned Builder, then build().
   */
  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(LoginHelper loginHelper) {
    injectLoginHelper(loginHelper);
  }

  @Override
  public void inject(LogoutHelper logoutHelper) {
    injectLogoutHelper(logoutHelper);
  }

  @Override
  public void inject(FetchLicencesHelper fetchLicencesHelper) {
    injectFetchLicencesHelper(fetchLicencesHelper);
  }

  @Override
  public void inject(PushMessagingService pushMessagingService) {
    injectPushMessagingService(pushMessagingService);
  }

  @Override
  public void inject(DownloadInstallFilesActivity downloadInstallFilesActivity) {
    injectDownloadInstallFilesActivity(downloadInstallFilesActivity);
  }

  @Override
  public void inject(UserSupportersHelper userSupportersHelper) {
    injectUserSupportersHelper(userSupportersHelper);
  }

  /**
   * Sets three requests on the helper, in order: login, user info and user licence. The licence
   * request comes from the same getter that FetchLicencesHelper also uses.
   */
  private LoginHelper injectLoginHelper(LoginHelper instance) {
    // checkNotNullFromComponent throws if the WhaleComponent getter returns null, so a missing
    // binding fails at injection time rather than on first use.
    LoginHelper_MembersInjector.injectMLogInRequest(instance, Preconditions.checkNotNullFromComponent(whaleComponent.getLoginRequest()));
    LoginHelper_MembersInjector.injectMUserInfoRequest(instance, Preconditions.checkNotNullFromComponent(whaleComponent.getUserInfoRequest()));
    LoginHelper_MembersInjector.injectMLicenseRequest(instance, Preconditions.checkNotNullFromComponent(whaleComponent.getUserLicenseRequest()));
    return instance;
  }

  private LogoutHelper injectLogoutHelper(LogoutHelper instance) {
    LogoutHelper_MembersInjector.injectMLogoutRequest(instance, Preconditions.checkNotNullFromComponent(whaleComponent.getLogoutRequest()));
    return instance;
  }

  private FetchLicencesHelper injectFetchLicencesHelper(FetchLicencesHelper instance) {
    FetchLicencesHelper_MembersInjector.injectMGetUserLicenseRequest(instance, Preconditions.checkNotNullFromComponent(whaleComponent.getUserLicenseRequest()));
    return instance;
  }

  private PushMessagingService injectPushMessagingService(PushMessagingService instance) {
    PushMessagingService_MembersInjector.injectMUpdateAddressRequest(instance, Preconditions.checkNotNullFromComponent(whaleComponent.getUpdateAddressRequest()));
    return instance;
  }

  private DownloadInstallFilesActivity injectDownloadInstallFilesActivity(
      DownloadInstallFilesActivity instance) {
    DownloadInstallFilesActivity_MembersInjector.injectMBaseDataRequest(instance, Preconditions.checkNotNullFromComponent(whaleComponent.getBaseDataRequest()));
    return instance;
  }

  private UserSupportersHelper injectUserSupportersHelper(UserSupportersHelper instance) {
    UserSupportersHelper_MembersInjector.injectMGetRolesToRequest(instance, Preconditions.checkNotNullFromComponent(whaleComponent.getRolesToRequest()));
    return instance;
  }

  public static final class Builder {
    private WhaleComponent whaleComponent;

    private Builder() {
    }

    /**
     * Accepts the module only to null-check it and then discards it, because HandiCalendarModule
     * declares no bindings.
     */
    @Deprecated
    public Builder handiCalendarModule(HandiCalendarModule handiCalendarModule) {
      Preconditions.checkNotNull(handiCalendarModule);
      return this;
    }

    public Builder whaleComponent(WhaleComponent whaleComponent) {
      // A null argument fails here at once, not later in build().
      this.whaleComponent = Preconditions.checkNotNull(whaleComponent);
      return this;
    }

    /**
     * checkBuilderRequirement throws if whaleComponent(...) was never called, so a component can't
     * exist without its dependency.
     */
    public HandiCalendarComponent build() {
      Preconditions.checkBuilderRequirement(whaleComponent, WhaleComponent.class);
      return new DaggerHandiCalendarComponent(whaleComponent);
    }
  }
}
