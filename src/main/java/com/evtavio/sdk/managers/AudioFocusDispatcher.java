package com.evtavio.sdk.managers;

import android.media.AudioManager;

import com.inmobi.media.Z6;

/**
 * Routes an audio focus change to one of two targets picked by type: 0 sends it to
 * DeviceManager.dispatchAudioFocusChange, and any other value hands it to Z6.a.
 */
public final class AudioFocusDispatcher implements AudioManager.OnAudioFocusChangeListener {
    public final int type;
    public final Object target;

    /**
     * The target must match the class that type selects, because onAudioFocusChange casts it
     * without a check.
     */
    public AudioFocusDispatcher(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override // android.media.AudioManager.OnAudioFocusChangeListener
    public final void onAudioFocusChange(int i) {
        int i2 = this.type;
        Object obj = this.target;
        switch (i2) {
            case 0:
                DeviceManager.dispatchAudioFocusChange((DeviceManager) obj, i);
                return;
            default:
                Z6.a((Z6) obj, i);
                return;
        }
    }
}
