/*
 * Routes hardware key events to one of two inner handlers, picked once in the constructor by
 * whether the device has a permanent menu key. Each handler watches for a hidden key sequence,
 * consumes the keys that match it, and calls handleStartSettings on the registered view when the
 * sequence completes, so registerView must be called before that can happen. The outer class can
 * also report Back as consumed, independent of the sequence.
 */
package com.melravel.handicalendar.shared.other;

import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.shared.views.RootView;

public class StdHwKeyClick implements IOnHwKeyClick{

    private IOnHwKeyClick mHwClick;
    private boolean mPreventBack;

    private static IOnHwKeyClick createIOnHwKeyClick() {
        // isIceCreamSandwichDeviceAtLeast always returns true, so the choice rests on hasMenuKey
        // alone: no permanent menu key gives the Volume Up sequence, otherwise the Menu/Back
        // sequence.
        if (isIceCreamSandwichDeviceAtLeast() && !hasMenuKey()) {
            return new NoMenuIOnHwKeyClick();
        } else {
            return new MenuIOnHwKeyClick();
        }
    }

    private static boolean hasMenuKey() {
        // Reads the device configuration through the application-wide context from RootProject,
        // not through any activity.
        return ViewConfiguration.get(RootProject.getContext()).hasPermanentMenuKey();
    }

    private static boolean isIceCreamSandwichDeviceAtLeast() {
        return true;
    }

    public StdHwKeyClick() {
    	this(false);
    }
    
    /**
     * With preventBackEvent true, every Back key-down is reported as consumed, even when the inner
     * handler returns false for it.
     */
    public StdHwKeyClick(boolean preventBackEvent) {
        mHwClick = createIOnHwKeyClick();
        mPreventBack = preventBackEvent;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The inner handler runs first, so its sequence state advances on every key, Back
        // included; the Back check only decides the value returned.
        return mHwClick.onKeyDown(keyCode, event) || (keyCode == KeyEvent.KEYCODE_BACK && mPreventBack);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mHwClick.onKeyUp(keyCode, event);
    }

    @Override
    public void registerView(RootView view) {
        mHwClick.registerView(view);
    }

    private static class MenuIOnHwKeyClick implements IOnHwKeyClick {

        /**
         * Window in milliseconds measured from the first key of the sequence, not from the
         * previous key.
         */
        private final static int MAX_TIME_TO_START_SETTINGS = 2000;
        private final static int[] SETTINGS_KEY_COMBO = new int[] {
            KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_BACK,
            KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_BACK
        };
        private RootView mView;
        /**
         * Index of the next key expected in SETTINGS_KEY_COMBO.
         */
        private int mCurrSettingsComboPosition = 0;
        private long mKeyComboStartTime = 0;        

        @Override
        public void registerView(RootView view) {
            mView = view;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            boolean doAction = false;

            // mKeyComboStartTime starts at 0, so the first press after creation always resets.
            // Example: Menu at t=0, Back at 500, Menu at 1000, Back at 2500; at 2500 the elapsed
            // 2500 exceeds 2000, the position drops to 0, and Back fails against Menu.
            if (System.currentTimeMillis() - mKeyComboStartTime > MAX_TIME_TO_START_SETTINGS) {
                mCurrSettingsComboPosition = 0;
            }

            // Post-increment compares first and then advances. A mismatching key resets to 0
            // without being tried as a new first key, so Menu, Menu leaves the position at 0.
            if (keyCode == SETTINGS_KEY_COMBO[mCurrSettingsComboPosition++]) {
                doAction = true;
                // Position 1 means the first key just matched, which starts the time window.
                if (mCurrSettingsComboPosition == 1) {
                    mKeyComboStartTime = System.currentTimeMillis();
                } else if (mCurrSettingsComboPosition == SETTINGS_KEY_COMBO.length) {
                    mView.handleStartSettings();
                    mCurrSettingsComboPosition = 0;
                }
            } else {
                mCurrSettingsComboPosition = 0;
            }

            return doAction;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            return false;
        }
    }

    private static class NoMenuIOnHwKeyClick implements IOnHwKeyClick {

        private final static int[] SETTINGS_KEY_COMBO = new int[] {
            KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP
        };
        private RootView mView;
        /**
         * True while Back is held: set on its key-down, cleared on its key-up.
         */
        private boolean mBackPressed = false;
        private int mCurrSettingsComboPosition = 0;
        
        @Override
        public void registerView(RootView view) {
            mView = view;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Back itself is never consumed here; it only arms the sequence.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                mBackPressed = true;
                return false;
            }
            boolean doAction = false;

            // The && short-circuits, so the position only advances while Back is held. Example:
            // hold Back and press Volume Up twice; the second press opens settings. Volume Up
            // without Back resets and is not consumed.
            if (mBackPressed && keyCode == SETTINGS_KEY_COMBO[mCurrSettingsComboPosition++]) {
                doAction = true;
                if (mCurrSettingsComboPosition == SETTINGS_KEY_COMBO.length) {
                    mView.handleStartSettings();
                    mCurrSettingsComboPosition = 0;
                }
            } else {
                mCurrSettingsComboPosition = 0;
            }

            return doAction;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                mBackPressed = false;
            }
            return false;
        }
    }
}
