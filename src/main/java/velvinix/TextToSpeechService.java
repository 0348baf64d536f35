/*
 * Speaks one text at a time through a TextToSpeech engine that is created per request and released
 * when done. All state is static and shared, and the public and private methods lock on the class.
 * PlayTextToSpeech sets the busy flag and builds the engine with the activity from setActivity, so
 * setActivity is called first. Once the engine reports SUCCESS, speakText runs; completion, error
 * or init failure all end in doneSpeaking.
 */
package velvinix;

import android.app.Activity;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

public class TextToSpeechService {
    private static TextToSpeech tts;
    private static String textToSpeak;

    private static boolean isSpeaking;
    private static Activity activity;

    private static final String UTTERANCE_ID = "ttsUId";

    public TextToSpeechService() {
    }

    public static synchronized void PlayTextToSpeech(String textToSpeak) {
        // Requests made while an utterance is active are dropped, not queued, until doneSpeaking
        // clears the flag.
        if (isSpeaking)
            return;

        if (textToSpeak == null || textToSpeak.isEmpty())
            return;

        isSpeaking = true;
        TextToSpeechService.textToSpeak = textToSpeak;
        //set speech synth and context
        tts = new TextToSpeech(activity, status -> {
            if (status == TextToSpeech.SUCCESS) {
                // Release the engine once the utterance is finished
                tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        doneSpeaking();
                    }

                    @Override
                    public void onError(String utteranceId) {
                        doneSpeaking();
                    }
                });
                speakText();
            } else {
                doneSpeaking();
            }
        });
    }

    private static synchronized void doneSpeaking() {
        // Makes repeat calls, such as onError after onDone, a no-op.
        if (!isSpeaking)
            return;

        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        isSpeaking = false;
    }

    /**
     * @param activity activity to set value
     */
    public static void setActivity(Activity activity) {
        TextToSpeechService.activity = activity;
    }

    //region Private Methods

    private static synchronized void speakText() {
        // After doneSpeaking, tts is null, so this check must come before speak.
        if (!isSpeaking)
            return;

        // On an immediate ERROR result, the engine is released right away.
        if (tts.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null, UTTERANCE_ID) == TextToSpeech.ERROR)
            doneSpeaking();
    }


    //endregion
}
