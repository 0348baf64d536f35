/*
 * Sets an ANDROID_ID, clears the messages recorded for Unity, then launches AppActivity and drains
 * the main looper so its startup work runs. With no Ignite service installed, Unity must receive a
 * HandleIgniteConnectionCallback whose data reports isIgniteDevice false, and the wrapper must
 * report no connection. The install-source check is then tried with two installer packages: the
 * Play Store package gives false, the other gives true.
 */
package in.mellavo.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import in.mellavo.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IgniteBridgeTest {

    @Test
    public void unityHearsTheIgniteStateAndTheInstallSource() {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        UnityPlayer.sentMessages.clear();

        Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // No Ignite service app is installed, so the connection fails and Unity is told so.
        assertTrue(UnityPlayer.sentMessages.toString(), UnityPlayer.sentMessages.contains(
                "NativeCallbackHandler.HandleBridgeCall({\"handle\":\"HandleIgniteConnectionCallback\",\"data\":\"{\\\"isIgniteDevice\\\":\\\"false\\\"}\"})"));
        // The data field is itself a JSON string, so its quotes are escaped once inside the outer
        // JSON and again in the Java literal.
        assertFalse(PSDTIgniteSdkWrapper.GetIsIgniteConnected());

        // The same package is passed as both initiating and installing source, so the check sees
        // one value whichever field it reads.
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.android.vending", "com.android.vending");
        assertFalse(PSDTIgniteSdkWrapper.IsLastInstallSourceFromDT());
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.dti.att", "com.dti.att");
        assertTrue(PSDTIgniteSdkWrapper.IsLastInstallSourceFromDT());
    }
}
