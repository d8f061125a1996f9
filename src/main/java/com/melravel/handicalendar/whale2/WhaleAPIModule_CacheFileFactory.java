/*
 * A Dagger factory for the cache File: get takes a Context from its provider and passes it to
 * WhaleAPIModule.cacheFile, and the static cacheFile does the same for callers that already hold a
 * module and a Context.
 */
package com.melravel.handicalendar.whale2;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.io.File;

import javax.inject.Provider;

public final class WhaleAPIModule_CacheFileFactory implements Factory<File> {
  private final WhaleAPIModule module;

  private final Provider<Context> contextProvider;

  public WhaleAPIModule_CacheFileFactory(WhaleAPIModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public File get() {
    // The Context is asked for on each call, so the factory holds nothing between calls.
    return cacheFile(module, contextProvider.get());
  }

  public static WhaleAPIModule_CacheFileFactory create(WhaleAPIModule module,
      Provider<Context> contextProvider) {
    return new WhaleAPIModule_CacheFileFactory(module, contextProvider);
  }

  public static File cacheFile(WhaleAPIModule instance, Context context) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.cacheFile(context));
  }
}
