/*
 * Supplies OkHttpClient.Builder by calling the module's okHttpClientBuilder with a logging
 * interceptor and a cache fetched from their providers on each get. Each module call returns a new
 * builder holding new interceptor objects, so adding to it leaves the client from okHttpClient
 * untouched. The static okHttpClientBuilder helper makes the same call without a factory, and
 * checkNotNullFromProvides throws NullPointerException on a null result.
 */
package com.melravel.handicalendar.whale2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class WhaleAPIModule_OkHttpClientBuilderFactory implements Factory<OkHttpClient.Builder> {
  private final WhaleAPIModule module;

  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  private final Provider<Cache> cacheProvider;

  public WhaleAPIModule_OkHttpClientBuilderFactory(WhaleAPIModule module,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider, Provider<Cache> cacheProvider) {
    this.module = module;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public OkHttpClient.Builder get() {
    return okHttpClientBuilder(module, loggingInterceptorProvider.get(), cacheProvider.get());
  }

  public static WhaleAPIModule_OkHttpClientBuilderFactory create(WhaleAPIModule module,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider, Provider<Cache> cacheProvider) {
    return new WhaleAPIModule_OkHttpClientBuilderFactory(module, loggingInterceptorProvider, cacheProvider);
  }

  public static OkHttpClient.Builder okHttpClientBuilder(WhaleAPIModule instance,
      HttpLoggingInterceptor httpLoggingInterceptor, Cache cache) {
    return Preconditions.checkNotNullFromProvides(instance.okHttpClientBuilder(httpLoggingInterceptor, cache));
  }
}
