/*
 * Supplies OkHttpClient by calling the module's okHttpClient with a logging interceptor and a
 * cache fetched from their providers on each get. The static helper makes the same call for code
 * that already holds both values, and a null result becomes a NullPointerException.
 */
package com.melravel.handicalendar.whale2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class WhaleAPIModule_OkHttpClientFactory implements Factory<OkHttpClient> {
  private final WhaleAPIModule module;

  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  private final Provider<Cache> cacheProvider;

  public WhaleAPIModule_OkHttpClientFactory(WhaleAPIModule module,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider, Provider<Cache> cacheProvider) {
    this.module = module;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public OkHttpClient get() {
    // Each module call builds a new client with fresh interceptor objects; only the logging
    // interceptor and cache can be shared, and only when the providers return the same instances.
    return okHttpClient(module, loggingInterceptorProvider.get(), cacheProvider.get());
  }

  public static WhaleAPIModule_OkHttpClientFactory create(WhaleAPIModule module,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider, Provider<Cache> cacheProvider) {
    return new WhaleAPIModule_OkHttpClientFactory(module, loggingInterceptorProvider, cacheProvider);
  }

  public static OkHttpClient okHttpClient(WhaleAPIModule instance,
      HttpLoggingInterceptor httpLoggingInterceptor, Cache cache) {
    return Preconditions.checkNotNullFromProvides(instance.okHttpClient(httpLoggingInterceptor, cache));
  }
}
