/*
 * Exercises GoogleSignInPlugin through the messages it sends to Unity. A sign-in with a client id
 * answers with a success message carrying the account. A cancelled credential request answers with
 * the failure reason and leaves the plugin signed out, and an empty client id is rejected. The
 * messages collect in UnityPlayer.sentMessages, so the test clears that list first and reads it by
 * position.
 */
package com.mellavo.googlesignin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.credentials.CredentialManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GoogleSignInPluginTest {

    /**
     * Polls up to 200 times at 10 ms, about 2 s, until the message at this position exists, then
     * returns it.
     */
    private static String awaitMessage(int index) throws InterruptedException {
        for (int i = 0; i < 200 && UnityPlayer.sentMessages.size() <= index; i++) {
            Thread.sleep(10);
        }
        return UnityPlayer.sentMessages.get(index);
    }

    @Test
    public void signInAnswersUnityWithTheAccountOrTheReason() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.sentMessages.clear();
        GoogleSignInPlugin plugin = GoogleSignInPlugin.getInstance();

        plugin.signIn("client-1");
        String success = awaitMessage(0);
        assertTrue(success, success.startsWith("GoogleSignInManager.OnGoogleSignInSuccess("));
        assertTrue(success, success.endsWith("||player@example.com)"));
        assertTrue(plugin.isSignedIn());
        assertEquals("player@example.com", plugin.getCurrentGoogleId());

        // Makes the next credential request fail with the user-cancelled type; the finally block
        // resets it so later calls are not affected.
        CredentialManager.failWithType = "android.credentials.GetCredentialException.TYPE_USER_CANCELED";
        try {
            plugin.signIn("client-1");
            assertEquals("GoogleSignInManager.OnGoogleSignInFailure(Sign-in cancelled by user)", awaitMessage(1));
            // The earlier successful sign-in does not survive a cancelled one.
            assertFalse(plugin.isSignedIn());
        } finally {
            CredentialManager.failWithType = null;
        }

        plugin.signIn("");
        // Position 2 because messages accumulate over all three sign-ins; the list is cleared only
        // at the start.
        assertEquals("GoogleSignInManager.OnGoogleSignInFailure(Web Client ID cannot be null or empty)", awaitMessage(2));
    }
}
