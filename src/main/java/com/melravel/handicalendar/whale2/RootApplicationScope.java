/*
 * Scope annotation, kept at runtime, for bindings shared within the scoped component.
 */
package com.melravel.handicalendar.whale2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public  @interface RootApplicationScope {
}
