/*
 * Exposes ready-built Whale request objects and an ErrorsHandler from WhaleModule and
 * ContextModule. It also fills the dependencies of LoginHelper, the sync clients and a file job.
 * Callers either pull a request through one of the getters or pass an object they already built to
 * an inject method, which sets its dependencies in place.
 */
package com.melravel.handicalendar.whale2;

import com.melravel.handicalendar.calendarbase.sync.WhaleCalendarSyncClient;
import com.melravel.handicalendar.common.storage.sync.WhaleFileJob;
import com.melravel.handicalendar.common.storage.sync.WhaleStorageSyncClient;
import com.melravel.handicalendar.sortable.localsortable.sync.WhaleSortableItemSyncClient;
import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;
import com.melravel.handicalendar.whale2.requests.BaseDataRequest;
import com.melravel.handicalendar.whale2.requests.GetInstallFilesRequest;
import com.melravel.handicalendar.whale2.requests.GetRolesToRequest;
import com.melravel.handicalendar.whale2.requests.GetUserInfoRequest;
import com.melravel.handicalendar.whale2.requests.GetUserLicenseRequest;
import com.melravel.handicalendar.whale2.requests.UpdateAddressRequest;
import com.melravel.handicalendar.whale2.requests.Whale2LogInRequest;
import com.melravel.handicalendar.whale2.requests.Whale2LogOutRequest;

import dagger.Component;

/**
 * Bindings marked with RootApplicationScope are kept for the life of one component instance. The
 * WhaleModule provider methods carry no scope, so each getter backed by them builds a fresh
 * request on every call.
 */
@Component(modules = {WhaleModule.class, ContextModule.class})
@RootApplicationScope
public interface WhaleComponent {

    Whale2LogInRequest getLoginRequest();
    Whale2LogOutRequest getLogoutRequest();
    ErrorsHandler getErrorsHandler();
    GetUserInfoRequest getUserInfoRequest();
    GetUserLicenseRequest getUserLicenseRequest();
    UpdateAddressRequest getUpdateAddressRequest();
    GetInstallFilesRequest getGetInstallFilesRequest();
    BaseDataRequest getBaseDataRequest();
    GetRolesToRequest getRolesToRequest();

    // Each inject method sets the injectable members of an existing object. It must run before the
    // object uses those members, or they are still unset.
    void inject(LoginHelper loginHelper);
    void inject(WhaleCalendarSyncClient calendarSyncClient);
    void inject(WhaleStorageSyncClient whaleStorageSyncClient);
    void inject(WhaleFileJob whaleFileJob);
    void inject(WhaleSortableItemSyncClient whaleSortableItemSyncClient);
    
}
