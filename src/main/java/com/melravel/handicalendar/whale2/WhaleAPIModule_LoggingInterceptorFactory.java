/*
 * Supplies the HttpLoggingInterceptor by delegating to the module's loggingInterceptor method on
 * every get, so each call yields a new interceptor; checkNotNullFromProvides turns a null result
 * into a NullPointerException.
 */
package com.melravel.handicalendar.whale2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;

public final class WhaleAPIModule_LoggingInterceptorFactory implements Factory<HttpLoggingInterceptor> {
  private final WhaleAPIModule module;

  public WhaleAPIModule_LoggingInterceptorFactory(WhaleAPIModule module) {
    this.module = module;
  }

  @Override
  public HttpLoggingInterceptor get() {
    return loggingInterceptor(module);
  }

  public static WhaleAPIModule_LoggingInterceptorFactory create(WhaleAPIModule module) {
    return new WhaleAPIModule_LoggingInterceptorFactory(module);
  }

  public static HttpLoggingInterceptor loggingInterceptor(WhaleAPIModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.loggingInterceptor());
  }
}
