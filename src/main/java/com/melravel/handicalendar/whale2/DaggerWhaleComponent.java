/*
 * Dagger component implementation that wires the network stack, hands out request objects and
 * fills request fields of sync clients. initialize builds a chain of memoized providers. The
 * logging interceptor and Context feed the cache file, then the cache, then the OkHttp client and
 * its builder, then Retrofit and the errors handler. Each provider is wrapped in DoubleCheck, so
 * each shared object is created once per component on first use. Every request object, by
 * contrast, is built anew on each call. A component is obtained through builder(), which requires
 * a ContextModule and supplies defaults for the other two modules.
 */
package com.melravel.handicalendar.whale2;

import android.content.Context;

import com.melravel.handicalendar.calendarbase.sync.WhaleCalendarSyncClient;
import com.melravel.handicalendar.calendarbase.sync.WhaleCalendarSyncClient_MembersInjector;
import com.melravel.handicalendar.common.storage.sync.WhaleFileJob;
import com.melravel.handicalendar.common.storage.sync.WhaleFileJob_MembersInjector;
import com.melravel.handicalendar.common.storage.sync.WhaleStorageSyncClient;
import com.melravel.handicalendar.common.storage.sync.WhaleStorageSyncClient_MembersInjector;
import com.melravel.handicalendar.sortable.localsortable.sync.WhaleSortableItemSyncClient;
import com.melravel.handicalendar.sortable.localsortable.sync.WhaleSortableItemSyncClient_MembersInjector;
import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;
import com.melravel.handicalendar.whale2.requests.BaseDataRequest;
import com.melravel.handicalendar.whale2.requests.DownloadFileBySha1Request;
import com.melravel.handicalendar.whale2.requests.DownloadFileRequest;
import com.melravel.handicalendar.whale2.requests.GetActivitiesRequest;
import com.melravel.handicalendar.whale2.requests.GetInstallFilesRequest;
import com.melravel.handicalendar.whale2.requests.GetLatestFileSystemRevisionRequest;
import com.melravel.handicalendar.whale2.requests.GetRolesToRequest;
import com.melravel.handicalendar.whale2.requests.GetSortableItemsRequest;
import com.melravel.handicalendar.whale2.requests.GetStorageFilesRequest;
import com.melravel.handicalendar.whale2.requests.GetUserInfoRequest;
import com.melravel.handicalendar.whale2.requests.GetUserLicenseRequest;
import com.melravel.handicalendar.whale2.requests.PostActivitiesRequest;
import com.melravel.handicalendar.whale2.requests.PostFilesExistsRequest;
import com.melravel.handicalendar.whale2.requests.PostSortableItemsRequest;
import com.melravel.handicalendar.whale2.requests.PostStorageFilesRequest;
import com.melravel.handicalendar.whale2.requests.UpdateAddressRequest;
import com.melravel.handicalendar.whale2.requests.UploadFileRequest;
import com.melravel.handicalendar.whale2.requests.Whale2LogInRequest;
import com.melravel.handicalendar.whale2.requests.Whale2LogOutRequest;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.io.File;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public final class DaggerWhaleComponent implements WhaleComponent {
  /**
   * These nine provider fields are assigned once in initialize. Each wraps a module factory in
   * DoubleCheck, so repeated get() calls return one shared instance.
   */
  private Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  private Provider<File> cacheFileProvider;

  private Provider<Context> getContextProvider;

  private Provider<Cache> cacheProvider;

  private Provider<OkHttpClient.Builder> okHttpClientBuilderProvider;

  private Provider<Retrofit.Builder> retrofitBuilderProvider;

  private Provider<OkHttpClient> okHttpClientProvider;

  private Provider<Retrofit> createRetrofitProvider;

  private Provider<ErrorsHandler> errorsHandlerProvider;

  /**
   * The module itself is kept because its request methods are called directly on each request, not
   * through a cached provider.
   */
  private WhaleModule whaleModule;

  private DaggerWhaleComponent(
      WhaleModule whaleModuleParam,
      WhaleAPIModule whaleAPIModuleParam,
      ContextModule contextModuleParam) {
    this.whaleModule = whaleModuleParam;
    // initialize builds providers only from the API and context modules; the stored WhaleModule is
    // used by the accessor methods further down.
    initialize(whaleModuleParam, whaleAPIModuleParam, contextModuleParam);
  }

  /**
   * The only way to obtain a Builder, since its constructor is private.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each private request method takes the shared Retrofit and ErrorsHandler from the cached
   * providers and returns a new request, so every injection gets its own request object.
   */
  private PostActivitiesRequest postActivitiesRequest() {
    return new PostActivitiesRequest(createRetrofitProvider.get(), errorsHandlerProvider.get());
  }

  private GetActivitiesRequest getActivitiesRequest() {
    return new GetActivitiesRequest(createRetrofitProvider.get(), errorsHandlerProvider.get());
  }

  private PostSortableItemsRequest postSortableItemsRequest() {
    return new PostSortableItemsRequest(createRetrofitProvider.get(), errorsHandlerProvider.get());
  }

  private GetSortableItemsRequest getSortableItemsRequest() {
    return new GetSortableItemsRequest(createRetrofitProvider.get(), errorsHandlerProvider.get());
  }

  private GetStorageFilesRequest getStorageFilesRequest() {
    return new GetStorageFilesRequest(createRetrofitProvider.get(), errorsHandlerProvider.get());
  }

  private PostStorageFilesRequest postStorageFilesRequest() {
    return new PostStorageFilesRequest(createRetrofitProvider.get(), errorsHandlerProvider.get());
  }

  private GetLatestFileSystemRevisionRequest getLatestFileSystemRevisionRequest() {
    return new GetLatestFileSystemRevisionRequest(
        createRetrofitProvider.get(), errorsHandlerProvider.get());
  }

  private PostFilesExistsRequest postFilesExistsRequest() {
    return new PostFilesExistsRequest(createRetrofitProvider.get(), errorsHandlerProvider.get());
  }

  private UploadFileRequest uploadFileRequest() {
    return new UploadFileRequest(createRetrofitProvider.get(), errorsHandlerProvider.get());
  }

  private DownloadFileRequest downloadFileRequest() {
    return new DownloadFileRequest(createRetrofitProvider.get(), errorsHandlerProvider.get());
  }

  private DownloadFileBySha1Request downloadFileBySha1Request() {
    return new DownloadFileBySha1Request(createRetrofitProvider.get(), errorsHandlerProvider.get());
  }

  /**
   * Order matters here: each factory is handed provider fields assigned above it, so moving a line
   * ahead of its dependency would pass a field that is still null.
   */
  @SuppressWarnings("unchecked")
  private void initialize(
      final WhaleModule whaleModuleParam,
      final WhaleAPIModule whaleAPIModuleParam,
      final ContextModule contextModuleParam) {

    // One interceptor instance is shared by both the client builder and the built client below.
    this.loggingInterceptorProvider =
        DoubleCheck.provider(
            WhaleAPIModule_LoggingInterceptorFactory.create(whaleAPIModuleParam));
    this.getContextProvider = DoubleCheck.provider(ContextModule_GetContextFactory.create(contextModuleParam));
    // The cache file is derived from the Context, and the cache below is derived from that file.
    this.cacheFileProvider =
        DoubleCheck.provider(
            WhaleAPIModule_CacheFileFactory.create(
                whaleAPIModuleParam, getContextProvider));
    this.cacheProvider =
        DoubleCheck.provider(
            WhaleAPIModule_CacheFactory.create(
                whaleAPIModuleParam, cacheFileProvider));
    // The builder and the built client are separate singletons made from the same interceptor and
    // cache; the builder reaches only the Retrofit builder used by login.
    this.okHttpClientBuilderProvider =
        DoubleCheck.provider(
            WhaleAPIModule_OkHttpClientBuilderFactory.create(
                whaleAPIModuleParam, loggingInterceptorProvider, cacheProvider));
    this.retrofitBuilderProvider =
        DoubleCheck.provider(
            WhaleAPIModule_RetrofitBuilderFactory.create(
                whaleAPIModuleParam, okHttpClientBuilderProvider));
    // This client, not the builder above, backs the shared Retrofit used by every other request.
    this.okHttpClientProvider =
        DoubleCheck.provider(
            WhaleAPIModule_OkHttpClientFactory.create(
                whaleAPIModuleParam, loggingInterceptorProvider, cacheProvider));
    this.createRetrofitProvider =
        DoubleCheck.provider(
            WhaleAPIModule_CreateRetrofitFactory.create(
                whaleAPIModuleParam, okHttpClientProvider));
    // The errors handler is built from the shared Retrofit, so the first request for either one
    // creates the whole client chain.
    this.errorsHandlerProvider =
        DoubleCheck.provider(
            WhaleAPIModule_ErrorsHandlerFactory.create(
                whaleAPIModuleParam, createRetrofitProvider));
  }

  /**
   * Login is the only request given the OkHttp and Retrofit builders instead of the built
   * Retrofit; what it makes of them is up to the WhaleModule method.
   */
  @Override
  public Whale2LogInRequest getLoginRequest() {
    return WhaleModule_GetLoginRequestFactory.getLoginRequest(
        whaleModule,
        okHttpClientBuilderProvider.get(),
        retrofitBuilderProvider.get(),
        errorsHandlerProvider.get());
  }

  @Override
  public GetUserInfoRequest getUserInfoRequest() {
    // Module-built requests are not scoped here, so each call goes through the WhaleModule method
    // again with the shared Retrofit and errors handler.
    return WhaleModule_GetUserInfoRequestFactory.getUserInfoRequest(
        whaleModule, createRetrofitProvider.get(), errorsHandlerProvider.get());
  }

  @Override
  public GetUserLicenseRequest getUserLicenseRequest() {
    return WhaleModule_GetUserLicenseRequestFactory.getUserLicenseRequest(
        whaleModule, createRetrofitProvider.get(), errorsHandlerProvider.get());
  }

  @Override
  public UpdateAddressRequest getUpdateAddressRequest() {
    return WhaleModule_GetUpdateAddressRequestFactory.getUpdateAddressRequest(
        whaleModule, createRetrofitProvider.get(), errorsHandlerProvider.get());
  }

  @Override
  public Whale2LogOutRequest getLogoutRequest() {
    // These requests are constructed directly, without a module method, from the shared Retrofit
    // and errors handler.
    return new Whale2LogOutRequest(createRetrofitProvider.get(), errorsHandlerProvider.get());
  }

  @Override
  public GetRolesToRequest getRolesToRequest() {
    return new GetRolesToRequest(createRetrofitProvider.get(), errorsHandlerProvider.get());
  }

  @Override
  public GetInstallFilesRequest getGetInstallFilesRequest() {
    return new GetInstallFilesRequest(createRetrofitProvider.get(), errorsHandlerProvider.get());
  }

  /**
   * Returns the single shared handler, the same instance passed to every request that takes one.
   */
  @Override
  public ErrorsHandler getErrorsHandler() {
    return errorsHandlerProvider.get();
  }

  @Override
  public BaseDataRequest getBaseDataRequest() {
    // Unlike the other requests, the base data request receives no errors handler.
    return WhaleModule_GetBaseDataRequestFactory.getBaseDataRequest(
        whaleModule, createRetrofitProvider.get());
  }

  /**
   * Each inject overload fills the target's request fields in place through its members injector;
   * the target must already exist and is not created here.
   */
  @Override
  public void inject(LoginHelper loginHelper) {
    injectLoginHelper(loginHelper);
  }

  @Override
  public void inject(WhaleCalendarSyncClient whaleCalendarSyncClient) {
    injectWhaleCalendarSyncClient(whaleCalendarSyncClient);
  }

  @Override
  public void inject(WhaleSortableItemSyncClient whaleSortableItemSyncClient) {
    injectWhaleSortableItemSyncClient(whaleSortableItemSyncClient);
  }

  @Override
  public void inject(WhaleStorageSyncClient whaleStorageSyncClient) {
    injectWhaleStorageSyncClient(whaleStorageSyncClient);
  }

  @Override
  public void inject(WhaleFileJob whaleFileJob) {
    injectWhaleFileJob(whaleFileJob);
  }

  /**
   * Goes through the public accessors, so LoginHelper gets new login, user-info and license
   * requests on every injection.
   */
  private LoginHelper injectLoginHelper(LoginHelper instance) {
    LoginHelper_MembersInjector.injectMLogInRequest(instance, getLoginRequest());
    LoginHelper_MembersInjector.injectMUserInfoRequest(instance, getUserInfoRequest());
    LoginHelper_MembersInjector.injectMLicenseRequest(instance, getUserLicenseRequest());
    return instance;
  }

  private WhaleCalendarSyncClient injectWhaleCalendarSyncClient(
      WhaleCalendarSyncClient instance) {
    WhaleCalendarSyncClient_MembersInjector.injectMPostActivitiesRequest(
        instance, postActivitiesRequest());
    WhaleCalendarSyncClient_MembersInjector.injectMGetActivitiesRequest(
        instance, getActivitiesRequest());
    return instance;
  }

  private WhaleSortableItemSyncClient injectWhaleSortableItemSyncClient(
      WhaleSortableItemSyncClient instance) {
    WhaleSortableItemSyncClient_MembersInjector.injectMPostSortableItemsRequest(
        instance, postSortableItemsRequest());
    WhaleSortableItemSyncClient_MembersInjector.injectMGetSortableItemsRequest(
        instance, getSortableItemsRequest());
    return instance;
  }

  /**
   * Five request fields are filled in this order, all sharing the same Retrofit and errors
   * handler.
   */
  private WhaleStorageSyncClient injectWhaleStorageSyncClient(WhaleStorageSyncClient instance) {
    WhaleStorageSyncClient_MembersInjector.injectMGetStorageFilesRequest(
        instance, getStorageFilesRequest());
    WhaleStorageSyncClient_MembersInjector.injectMPostStorageFilesRequest(
        instance, postStorageFilesRequest());
    WhaleStorageSyncClient_MembersInjector.injectMGetLatestFileSystemRevisionRequest(
        instance, getLatestFileSystemRevisionRequest());
    WhaleStorageSyncClient_MembersInjector.injectMPostFilesExistsRequest(
        instance, postFilesExistsRequest());
    WhaleStorageSyncClient_MembersInjector.injectMUploadFileRequest(
        instance, uploadFileRequest());
    return instance;
  }

  /**
   * The file job receives both download requests, each freshly built from the shared providers.
   */
  private WhaleFileJob injectWhaleFileJob(WhaleFileJob instance) {
    WhaleFileJob_MembersInjector.injectMDownloadFileRequest(
        instance, downloadFileRequest());
    WhaleFileJob_MembersInjector.injectMDownloadFileBySha1Request(
        instance, downloadFileBySha1Request());
    return instance;
  }

  /**
   * Collects the three modules; each setter rejects null through Preconditions, so a module can be
   * missing only when its setter was never called.
   */
  public static final class Builder {
    private WhaleModule whaleModule;

    private WhaleAPIModule whaleAPIModule;

    private ContextModule contextModule;

    private Builder() {}

    public Builder whaleModule(WhaleModule whaleModule) {
      this.whaleModule = Preconditions.checkNotNull(whaleModule);
      return this;
    }

    public Builder whaleAPIModule(WhaleAPIModule whaleAPIModule) {
      this.whaleAPIModule = Preconditions.checkNotNull(whaleAPIModule);
      return this;
    }

    public Builder contextModule(ContextModule contextModule) {
      this.contextModule = Preconditions.checkNotNull(contextModule);
      return this;
    }

    /**
     * WhaleModule and WhaleAPIModule fall back to no-argument instances. ContextModule has no
     * default because it needs a Context, so build() throws IllegalStateException if it is not
     * set.
     */
    public WhaleComponent build() {
      if (whaleModule == null) {
        this.whaleModule = new WhaleModule();
      }
      if (whaleAPIModule == null) {
        this.whaleAPIModule = new WhaleAPIModule();
      }
      if (contextModule == null) {
        throw new IllegalStateException(
            ContextModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerWhaleComponent(whaleModule, whaleAPIModule, contextModule);
    }
  }
}
