/*
 * Holds the application context, the audio system service looked up from it, and a settings object
 * that callers assign later.
 */
package unity.android.bridge;

import android.content.Context;
import android.media.AudioManager;

public final class AudioServices {
    public final Context context;
    public final AudioManager audioManager;
    public AudioSettings settings;

    public AudioServices(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
