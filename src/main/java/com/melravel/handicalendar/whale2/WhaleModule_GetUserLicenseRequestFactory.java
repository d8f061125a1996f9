/*
 * Builds GetUserLicenseRequest objects lazily. The constructor and create only keep the module and
 * two providers. get() then resolves a Retrofit and an ErrorsHandler and routes them through the
 * static getUserLicenseRequest, which calls WhaleModule and checks that the result is not null.
 */
package com.melravel.handicalendar.whale2;

import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;
import com.melravel.handicalendar.whale2.requests.GetUserLicenseRequest;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class WhaleModule_GetUserLicenseRequestFactory implements Factory<GetUserLicenseRequest> {
  private final WhaleModule module;

  private final Provider<Retrofit> retrofitProvider;

  private final Provider<ErrorsHandler> errorsHandlerProvider;

  public WhaleModule_GetUserLicenseRequestFactory(
      WhaleModule module,
      Provider<Retrofit> retrofitProvider,
      Provider<ErrorsHandler> errorsHandlerProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
    this.errorsHandlerProvider = errorsHandlerProvider;
  }

  @Override
  public GetUserLicenseRequest get() {
    // Each call resolves both providers afresh, so the sharing of Retrofit or ErrorsHandler
    // follows their own bindings.
    return getUserLicenseRequest(module, retrofitProvider.get(), errorsHandlerProvider.get());
  }

  public static WhaleModule_GetUserLicenseRequestFactory create(
      WhaleModule module,
      Provider<Retrofit> retrofitProvider,
      Provider<ErrorsHandler> errorsHandlerProvider) {
    return new WhaleModule_GetUserLicenseRequestFactory(
        module, retrofitProvider, errorsHandlerProvider);
  }

  public static GetUserLicenseRequest getUserLicenseRequest(
      WhaleModule instance, Retrofit retrofit, ErrorsHandler errorsHandler) {
    // Throws NullPointerException if WhaleModule hands back null, since this binding may not be
    // null.
    return Preconditions.checkNotNullFromProvides(
        instance.getUserLicenseRequest(retrofit, errorsHandler));
  }
}
