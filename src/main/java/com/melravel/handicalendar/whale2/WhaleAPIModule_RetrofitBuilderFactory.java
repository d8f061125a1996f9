/*
 * Supplies Retrofit.Builder by passing an OkHttpClient.Builder from its provider to the module's
 * retrofitBuilder, which builds the client immediately; a null result becomes a
 * NullPointerException.
 */
package com.melravel.handicalendar.whale2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class WhaleAPIModule_RetrofitBuilderFactory implements Factory<Retrofit.Builder> {
  private final WhaleAPIModule module;

  private final Provider<OkHttpClient.Builder> builderProvider;

  public WhaleAPIModule_RetrofitBuilderFactory(WhaleAPIModule module,
      Provider<OkHttpClient.Builder> builderProvider) {
    this.module = module;
    this.builderProvider = builderProvider;
  }

  @Override
  public Retrofit.Builder get() {
    // Each get asks the provider for a builder and returns a new Retrofit.Builder set to
    // WhaleUserData's URL as it stands at that moment.
    return retrofitBuilder(module, builderProvider.get());
  }

  public static WhaleAPIModule_RetrofitBuilderFactory create(WhaleAPIModule module,
      Provider<OkHttpClient.Builder> builderProvider) {
    return new WhaleAPIModule_RetrofitBuilderFactory(module, builderProvider);
  }

  public static Retrofit.Builder retrofitBuilder(WhaleAPIModule instance,
      OkHttpClient.Builder okHttpClientBuilder) {
    return Preconditions.checkNotNullFromProvides(instance.retrofitBuilder(okHttpClientBuilder));
  }
}
