/*
 * Produces Whale2LogInRequest instances by passing WhaleModule.getLoginRequest three values: an
 * OkHttpClient builder, a Retrofit builder and an ErrorsHandler, each resolved from its own
 * provider. The constructor and create only store the module and the providers, and nothing is
 * resolved until get() is called. The static getLoginRequest lets a caller that already holds the
 * three values build a request without a factory instance, and it rejects a null result.
 */
package com.melravel.handicalendar.whale2;

import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;
import com.melravel.handicalendar.whale2.requests.Whale2LogInRequest;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class WhaleModule_GetLoginRequestFactory implements Factory<Whale2LogInRequest> {
  private final WhaleModule module;

  private final Provider<OkHttpClient.Builder> clientBuilderProvider;

  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  private final Provider<ErrorsHandler> errorsHandlerProvider;

  public WhaleModule_GetLoginRequestFactory(
      WhaleModule module,
      Provider<OkHttpClient.Builder> clientBuilderProvider,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<ErrorsHandler> errorsHandlerProvider) {
    this.module = module;
    this.clientBuilderProvider = clientBuilderProvider;
    this.retrofitBuilderProvider = retrofitBuilderProvider;
    this.errorsHandlerProvider = errorsHandlerProvider;
  }

  @Override
  public Whale2LogInRequest get() {
    // Every call asks each provider again. Whether the builders are shared between calls therefore
    // depends only on how those providers are bound.
    return getLoginRequest(
        module,
        clientBuilderProvider.get(),
        retrofitBuilderProvider.get(),
        errorsHandlerProvider.get());
  }

  public static WhaleModule_GetLoginRequestFactory create(
      WhaleModule module,
      Provider<OkHttpClient.Builder> clientBuilderProvider,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<ErrorsHandler> errorsHandlerProvider) {
    return new WhaleModule_GetLoginRequestFactory(
        module, clientBuilderProvider, retrofitBuilderProvider, errorsHandlerProvider);
  }

  public static Whale2LogInRequest getLoginRequest(
      WhaleModule instance,
      OkHttpClient.Builder builder,
      Retrofit.Builder retrofitBuilder,
      ErrorsHandler errorsHandler) {
    // A null from the module method raises NullPointerException here, before it can reach the
    // class being injected.
    return Preconditions.checkNotNullFromProvides(
        instance.getLoginRequest(builder, retrofitBuilder, errorsHandler));
  }
}
