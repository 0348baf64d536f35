/*
 * Checks the static Unity helpers against Robolectric's records of what an Activity asked the
 * device to do: permission requests, dialogs, started intents and the shadow TextToSpeech. Every
 * test first calls game(), which points each helper at one new Activity. A custom shadow stands in
 * for a device whose speech engine fails at startup.
 */
package velvinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import in.mellavo.common.PSUtil;
import in.mellavo.pspn.XPromoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UnityHelpersTest {

    /**
     * Util, PSUtil, XPromoUtil and TextToSpeechService each keep their own reference, so all of
     * them are set to the same fresh Activity. That way every started intent and dialog shows up
     * on it.
     */
    private static Activity game() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Util.setContext(game);
        Util.setActivity(game);
        PSUtil.init(game);
        XPromoUtil.setActivity(game);
        TextToSpeechService.setActivity(game);
        return game;
    }

    @Test
    public void permissionIsExplainedThenRequestedOnlyWhileMissing() {
        Activity game = game();

        // While the permission is missing, the call returns true and first shows the rationale
        // text instead of requesting at once.
        assertTrue(Util.checkAndAskForPermission(Manifest.permission.READ_CONTACTS, "friends", "Find your friends"));
        // The dialog may be posted to the main looper, so the looper is drained before reading the
        // latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Find your friends", shadowOf(prompt).getMessage().toString());
        // Only a positive click on the rationale leads to the real permission request checked
        // below.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        assertEquals(3223, asked.requestCode);
        // permissionScreen keeps the screen tag passed with the request, here "friends".
        assertEquals("friends", Util.permissionScreen);

        // Once granted, the same call returns false, so the caller can go ahead without asking.
        shadowOf(game).grantPermissions(Manifest.permission.READ_CONTACTS);
        assertFalse(Util.checkAndAskForPermission(Manifest.permission.READ_CONTACTS, "friends", "Find your friends"));
    }

    @Test
    public void shareSmsAndSpeechAreHandedToTheDevice() {
        Activity game = game();

        // The first and third arguments are empty, and the result is a plain-text ACTION_SEND
        // carrying only the middle argument.
        Util.ShareTo("", "Join me in Word Roll", "");
        Intent share = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Join me in Word Roll", share.getStringExtra(Intent.EXTRA_TEXT));

        // The number goes in the "address" extra and the text in "sms_body", with the data left as
        // the bare "sms:" scheme.
        assertTrue(XPromoUtil.openSmsWithContact("Play with me", "5550100"));
        Intent sms = shadowOf(game).getNextStartedActivity();
        assertEquals("sms:", sms.getDataString());
        assertEquals("5550100", sms.getStringExtra("address"));
        assertEquals("Play with me", sms.getStringExtra("sms_body"));

        TextToSpeechService.PlayTextToSpeech("apple");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test fires the init callback itself with SUCCESS; only then is "apple" expected as
        // spoken.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("apple", shadowOf(tts).getLastSpokenText());
        // Finishing the utterance with id "ttsUId" is expected to shut the engine down.
        shadowOf(tts).getUtteranceProgressListener().onDone("ttsUId");
        assertTrue(shadowOf(tts).isShutdown());
    }

    /** A device with no speech engine: TextToSpeech reports ERROR from inside its constructor. */
    @Implements(TextToSpeech.class)
    public static class NoSpeechEngine extends ShadowTextToSpeech {
        @Implementation
        @Override
        protected void __constructor__(Context context, TextToSpeech.OnInitListener listener, String engine,
                String packageName, boolean useFallback) {
            super.__constructor__(context, listener, engine, packageName, useFallback);
            listener.onInit(TextToSpeech.ERROR);
        }
    }

    @Test
    @Config(shadows = NoSpeechEngine.class)
    public void speechOnADeviceWithoutEngineDoesNotCrash() {
        // The test has no assertion; it passes as long as PlayTextToSpeech throws nothing when
        // init fails.
        game();

        TextToSpeechService.PlayTextToSpeech("apple");
    }
}
