/*
 * Wraps one of several AudioController static callbacks as a Kotlin one-argument function,
 * choosing the target by the mode fixed at construction; each case casts the argument to the type
 * its target expects and returns that target's result.
 */
package in.mellavo.admon.audioMediation.audio;

import kotlin.jvm.functions.Function1;

public final class AudioErrorHandler implements Function1 {

    // Selects which AudioController callback this instance forwards to.
    public final int mode;

    public AudioErrorHandler(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (mode) {
            case 0: {
                return AudioController$canShowAudioAds$3.logFailure((Exception) obj);
            }
            case 1: {
                return AudioController.logScheduleTimerFailure((Exception) obj);
            }
            case 2: {
                return AudioController.logHandleViewFailFailure((Exception) obj);
            }
            // Mode 3 is the only case that takes a String rather than an Exception.
            case 3: {
                return AudioController.textChanged((String) obj);
            }
            // Mode 4 and any value outside 0 to 3 land here.
            default: {
                return AudioController.logAfterAudioAdCloseFailure((Exception) obj);
            }
        }
    }
}
