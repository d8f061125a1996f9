/*
 * Empty module; it gives the component no bindings.
 */
package com.melravel.handicalendar;

import dagger.Module;

@Module
public class HandiCalendarModule {
}
