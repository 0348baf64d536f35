/*
 * Sets UnityPlayer.currentActivity to a built activity and clears the recorded Unity messages. It
 * then calls initialise and initialiseCMP and drains the main looper. The first message sent to
 * Unity must be an onCMPInitialised bridge call whose data holds status true, and the bridge's
 * isCMPInitialised flag must be set.
 */
package in.mellavo.crux;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import in.mellavo.crux.compliance.ComplianceBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ComplianceBridgeTest {

    @Test
    public void unityStartsTheConsentPlatformAndHearsItIsReady() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.sentMessages.clear();

        ComplianceBridge.initialise("settings-1", "");
        ComplianceBridge.initialiseCMP();
        shadowOf(Looper.getMainLooper()).idle();

        // get(0) throws if nothing was sent, so a missing callback fails here. Only the first
        // message is examined, so the callback must be the first thing sent.
        String message = UnityPlayer.sentMessages.get(0);
        assertTrue(message, message.startsWith("NativeCallbackHandler.HandleBridgeCall({\"handle\":\"onCMPInitialised\""));
        assertTrue(message, message.contains("\\\"status\\\":true"));
        assertTrue(ComplianceBridge.isCMPInitialised);
    }
}
