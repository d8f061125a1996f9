/*
 * Callback contract notified when a memory card is inserted or unmounted.
 */
package com.melravel.handicalendar.shared.util;

public interface MemCardStateListener {
    public void onMemCardInserted();
    public void onMemCardUnMounted();
}
