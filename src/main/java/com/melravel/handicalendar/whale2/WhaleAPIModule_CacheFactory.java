/*
 * A Dagger factory for the OkHttp Cache: get first takes the cache File from its provider, then
 * hands it to WhaleAPIModule.cache. Nothing is kept between calls, so every get runs both steps
 * again.
 */
package com.melravel.handicalendar.whale2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.io.File;

import javax.inject.Provider;

import okhttp3.Cache;

public final class WhaleAPIModule_CacheFactory implements Factory<Cache> {
  private final WhaleAPIModule module;

  private final Provider<File> cacheFileProvider;

  public WhaleAPIModule_CacheFactory(WhaleAPIModule module, Provider<File> cacheFileProvider) {
    this.module = module;
    this.cacheFileProvider = cacheFileProvider;
  }

  @Override
  public Cache get() {
    // The file is asked for here rather than in the constructor, so it is only made when a Cache
    // is wanted.
    return cache(module, cacheFileProvider.get());
  }

  public static WhaleAPIModule_CacheFactory create(WhaleAPIModule module,
      Provider<File> cacheFileProvider) {
    return new WhaleAPIModule_CacheFactory(module, cacheFileProvider);
  }

  public static Cache cache(WhaleAPIModule instance, File cacheFile) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.cache(cacheFile));
  }
}
