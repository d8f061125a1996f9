/*
 * Builds GetLatestFileSystemRevisionRequest objects for Dagger. It keeps a provider for the
 * Retrofit client and one for ErrorsHandler, and each get() pulls one value from each provider and
 * hands them to the constructor through newInstance.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class GetLatestFileSystemRevisionRequest_Factory implements Factory<GetLatestFileSystemRevisionRequest> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<ErrorsHandler> errorsHandlerProvider;

  public GetLatestFileSystemRevisionRequest_Factory(Provider<Retrofit> retrofitProvider, Provider<ErrorsHandler> errorsHandlerProvider) {
    this.retrofitProvider = retrofitProvider;
    this.errorsHandlerProvider = errorsHandlerProvider;
  }

  @Override
  public GetLatestFileSystemRevisionRequest get() {
    // The providers are asked on every call, so whether two requests share a Retrofit or an
    // ErrorsHandler depends on how those bindings are scoped.
    return newInstance(retrofitProvider.get(), errorsHandlerProvider.get());
  }

  public static GetLatestFileSystemRevisionRequest_Factory create(
      Provider<Retrofit> retrofitProvider, Provider<ErrorsHandler> errorsHandlerProvider) {
    return new GetLatestFileSystemRevisionRequest_Factory(retrofitProvider, errorsHandlerProvider);
  }

  public static GetLatestFileSystemRevisionRequest newInstance(Retrofit retrofit,
      ErrorsHandler errorsHandler) {
    return new GetLatestFileSystemRevisionRequest(retrofit, errorsHandler);
  }
}
