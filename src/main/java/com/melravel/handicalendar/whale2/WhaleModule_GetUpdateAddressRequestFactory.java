/*
 * Creates UpdateAddressRequest objects on demand. get() pulls a Retrofit and an ErrorsHandler from
 * the stored providers and passes them through the static getUpdateAddressRequest, which calls
 * WhaleModule and refuses a null result. The constructor and create only capture the module and
 * the providers.
 */
package com.melravel.handicalendar.whale2;

import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;
import com.melravel.handicalendar.whale2.requests.UpdateAddressRequest;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class WhaleModule_GetUpdateAddressRequestFactory implements Factory<UpdateAddressRequest> {
  private final WhaleModule module;

  private final Provider<Retrofit> retrofitProvider;

  private final Provider<ErrorsHandler> errorsHandlerProvider;

  public WhaleModule_GetUpdateAddressRequestFactory(
      WhaleModule module,
      Provider<Retrofit> retrofitProvider,
      Provider<ErrorsHandler> errorsHandlerProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
    this.errorsHandlerProvider = errorsHandlerProvider;
  }

  @Override
  public UpdateAddressRequest get() {
    // Arguments are resolved left to right, Retrofit first. If the Retrofit provider throws, the
    // ErrorsHandler is never requested.
    return getUpdateAddressRequest(module, retrofitProvider.get(), errorsHandlerProvider.get());
  }

  public static WhaleModule_GetUpdateAddressRequestFactory create(
      WhaleModule module,
      Provider<Retrofit> retrofitProvider,
      Provider<ErrorsHandler> errorsHandlerProvider) {
    return new WhaleModule_GetUpdateAddressRequestFactory(
        module, retrofitProvider, errorsHandlerProvider);
  }

  public static UpdateAddressRequest getUpdateAddressRequest(
      WhaleModule instance, Retrofit retrofit, ErrorsHandler errorsHandler) {
    // Throws NullPointerException when WhaleModule returns null for this non-nullable binding.
    return Preconditions.checkNotNullFromProvides(
        instance.getUpdateAddressRequest(retrofit, errorsHandler));
  }
}
