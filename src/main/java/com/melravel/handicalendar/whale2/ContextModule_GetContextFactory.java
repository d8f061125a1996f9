/*
 * A Dagger factory that supplies the Context by asking ContextModule on each get; the static
 * getContext does the same without a factory object.
 */
package com.melravel.handicalendar.whale2;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextModule_GetContextFactory implements Factory<Context> {
  private final ContextModule module;

  public ContextModule_GetContextFactory(ContextModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    // Nothing is cached here, so each get calls the module again.
    return getContext(module);
  }

  public static ContextModule_GetContextFactory create(ContextModule module) {
    return new ContextModule_GetContextFactory(module);
  }

  public static Context getContext(ContextModule instance) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.getContext());
  }
}
