/*
 * Lets Dagger create GetUserLicenseRequest instances. It holds providers for the Retrofit client
 * and ErrorsHandler, resolves them whenever get() is called, and builds the request with
 * newInstance.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class GetUserLicenseRequest_Factory implements Factory<GetUserLicenseRequest> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<ErrorsHandler> errorsHandlerProvider;

  public GetUserLicenseRequest_Factory(Provider<Retrofit> retrofitProvider,
      Provider<ErrorsHandler> errorsHandlerProvider) {
    this.retrofitProvider = retrofitProvider;
    this.errorsHandlerProvider = errorsHandlerProvider;
  }

  @Override
  public GetUserLicenseRequest get() {
    // Both providers are read on each call, and every call returns a different request object.
    return newInstance(retrofitProvider.get(), errorsHandlerProvider.get());
  }

  /**
   * Captures the providers without resolving them.
   */
  public static GetUserLicenseRequest_Factory create(Provider<Retrofit> retrofitProvider,
      Provider<ErrorsHandler> errorsHandlerProvider) {
    return new GetUserLicenseRequest_Factory(retrofitProvider, errorsHandlerProvider);
  }

  public static GetUserLicenseRequest newInstance(Retrofit retrofit, ErrorsHandler errorsHandler) {
    return new GetUserLicenseRequest(retrofit, errorsHandler);
  }
}
