/*
 * Runtime-retained scope annotation that marks the HandiCalendarComponent's lifetime.
 */
package com.melravel.handicalendar;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface HandiCalendarApplicationScope {}
