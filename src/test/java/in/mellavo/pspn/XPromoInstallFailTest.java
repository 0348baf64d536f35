/*
 * Checks that two identical startInstall calls for one game, made after the connection is marked
 * up, go through without any toast being shown.
 */
package in.mellavo.pspn;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import in.mellavo.common.PSDTXPromoInstalls;
import in.mellavo.common.PSUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XPromoInstallFailTest {

    @Test
    public void anInstallThatThrowsLetsTheGameBeTappedAgain() {
        PSUtil.init(Robolectric.buildActivity(Activity.class).setup().get());
        // The Ignite SDK was never initialized here, so its install call throws.
        PSDTXPromoInstalls.handleIgniteConnected();
        XPromoIgniteHandler.startInstall("in.cardgame.solitaire", "home", "10", true, false, 0);
        XPromoIgniteHandler.startInstall("in.cardgame.solitaire", "home", "10", true, false, 0);
        // Runs whatever the two calls posted to the main thread before the toast is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
