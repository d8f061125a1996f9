/*
 * Yields a GetUserInfoRequest each time get() is called. It resolves a Retrofit and an
 * ErrorsHandler from its providers and lets WhaleModule.getUserInfoRequest build the request. A
 * null result is rejected before it is returned.
 */
package com.melravel.handicalendar.whale2;

import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;
import com.melravel.handicalendar.whale2.requests.GetUserInfoRequest;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class WhaleModule_GetUserInfoRequestFactory implements Factory<GetUserInfoRequest> {
  private final WhaleModule module;

  private final Provider<Retrofit> retrofitProvider;

  /**
   * The provider is stored instead of the handler itself, so the handler is looked up again on
   * each get().
   */
  private final Provider<ErrorsHandler> errorsHandlerProvider;

  public WhaleModule_GetUserInfoRequestFactory(
      WhaleModule module,
      Provider<Retrofit> retrofitProvider,
      Provider<ErrorsHandler> errorsHandlerProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
    this.errorsHandlerProvider = errorsHandlerProvider;
  }

  @Override
  public GetUserInfoRequest get() {
    // No result is cached here, so two calls can return two different request objects.
    return getUserInfoRequest(module, retrofitProvider.get(), errorsHandlerProvider.get());
  }

  public static WhaleModule_GetUserInfoRequestFactory create(
      WhaleModule module,
      Provider<Retrofit> retrofitProvider,
      Provider<ErrorsHandler> errorsHandlerProvider) {
    return new WhaleModule_GetUserInfoRequestFactory(
        module, retrofitProvider, errorsHandlerProvider);
  }

  public static GetUserInfoRequest getUserInfoRequest(
      WhaleModule instance, Retrofit retrofit, ErrorsHandler errorsHandler) {
    // A null returned from the module method becomes a NullPointerException at this point.
    return Preconditions.checkNotNullFromProvides(
        instance.getUserInfoRequest(retrofit, errorsHandler));
  }
}
