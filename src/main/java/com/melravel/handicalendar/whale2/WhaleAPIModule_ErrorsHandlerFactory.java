/*
 * Supplies ErrorsHandler by fetching a Retrofit from its provider on each get and passing it to
 * the module's errorsHandler method. The static errorsHandler helper makes the same call without a
 * factory object, and checkNotNullFromProvides throws NullPointerException if the module method
 * returns null.
 */
package com.melravel.handicalendar.whale2;

import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class WhaleAPIModule_ErrorsHandlerFactory implements Factory<ErrorsHandler> {
  private final WhaleAPIModule module;

  private final Provider<Retrofit> retrofitProvider;

  public WhaleAPIModule_ErrorsHandlerFactory(WhaleAPIModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ErrorsHandler get() {
    return errorsHandler(module, retrofitProvider.get());
  }

  public static WhaleAPIModule_ErrorsHandlerFactory create(WhaleAPIModule module,
      Provider<Retrofit> retrofitProvider) {
    return new WhaleAPIModule_ErrorsHandlerFactory(module, retrofitProvider);
  }

  public static ErrorsHandler errorsHandler(WhaleAPIModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(instance.errorsHandler(retrofit));
  }
}
