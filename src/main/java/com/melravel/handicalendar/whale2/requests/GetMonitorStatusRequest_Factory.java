/*
 * Supplies GetMonitorStatusRequest instances to Dagger by holding providers for Retrofit and
 * ErrorsHandler and resolving both each time get() runs.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class GetMonitorStatusRequest_Factory implements Factory<GetMonitorStatusRequest> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<ErrorsHandler> errorsHandlerProvider;

  public GetMonitorStatusRequest_Factory(Provider<Retrofit> retrofitProvider, Provider<ErrorsHandler> errorsHandlerProvider) {
    this.retrofitProvider = retrofitProvider;
    this.errorsHandlerProvider = errorsHandlerProvider;
  }

  @Override
  public GetMonitorStatusRequest get() {
    // Both providers are read on every call, Retrofit first and then ErrorsHandler, and
    // newInstance always constructs a new request object.
    return newInstance(retrofitProvider.get(), errorsHandlerProvider.get());
  }

  /**
   * Only stores the providers; neither is asked for a value until get() is called.
   */
  public static GetMonitorStatusRequest_Factory create(Provider<Retrofit> retrofitProvider,
      Provider<ErrorsHandler> errorsHandlerProvider) {
    return new GetMonitorStatusRequest_Factory(retrofitProvider, errorsHandlerProvider);
  }

  /**
   * Static path that skips the providers, for callers that already hold both dependencies.
   */
  public static GetMonitorStatusRequest newInstance(Retrofit retrofit, ErrorsHandler errorsHandler) {
    return new GetMonitorStatusRequest(retrofit, errorsHandler);
  }
}
