/*
 * Holds a sound Uri with an optional display name, which toString returns. Equality compares names
 * when the Uri is Uri.EMPTY and a name exists, and compares Uris otherwise, while hashCode uses
 * only the name.
 */
package com.melravel.handicalendar.shared.util;

import android.net.Uri;

public class SoundInfo {
    private String mSoundName;
    private Uri mSound = Uri.EMPTY;

    public SoundInfo(Uri sound) {
        mSound = sound;
    }

    public SoundInfo(String soundName, Uri sound) {
        mSoundName = soundName;
        mSound = sound;
    }

    public Uri getSound() {
        return mSound;
    }

    @Override
    public String toString() {
        return mSoundName;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if (!(o instanceof SoundInfo)) {
            return false;
        }

        SoundInfo si = (SoundInfo)o;

        // This identity check matches only the shared Uri.EMPTY instance, not any other empty Uri.
        if(mSound == Uri.EMPTY && mSoundName != null) {
            return mSoundName.equals(si.mSoundName);
        }

        return mSound != null ? mSound.equals(si.mSound) : false;
    }

    @Override
    public int hashCode() {
        return mSoundName != null ? mSoundName.hashCode() : 0;
    }
}
