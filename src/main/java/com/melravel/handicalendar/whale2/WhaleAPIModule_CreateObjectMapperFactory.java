/*
 * Supplies the ObjectMapper binding by calling the static WhaleAPIModule.createObjectMapper, so it
 * needs no module instance and one shared factory lives in a lazily loaded holder; each get still
 * builds a new mapper.
 */
package com.melravel.handicalendar.whale2;

import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class WhaleAPIModule_CreateObjectMapperFactory implements Factory<ObjectMapper> {
  @Override
  public ObjectMapper get() {
    return createObjectMapper();
  }

  public static WhaleAPIModule_CreateObjectMapperFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ObjectMapper createObjectMapper() {
    return Preconditions.checkNotNullFromProvides(WhaleAPIModule.createObjectMapper());
  }

  private static final class InstanceHolder {
    private static final WhaleAPIModule_CreateObjectMapperFactory INSTANCE = new WhaleAPIModule_CreateObjectMapperFactory();
  }
}
