/*
 * RootView whose handleStartSettings is a final no-op, suppressing the unsupported-feature toast.
 */
package com.melravel.handicalendar.shared.views;

public class SettingsView extends RootView {
    @Override
    public final void handleStartSettings() {
    }

}
