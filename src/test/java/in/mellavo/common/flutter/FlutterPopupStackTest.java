/*
 * Drives Flutter activities through Robolectric lifecycle steps to check how the app's foreground
 * state and background timestamp react when one screen stops under another. The first and third
 * tests open a second activity while the first is paused, then stop the first. They expect the app
 * still to count as on an activity, with the background time left at zero. The second test brings
 * the base back, sends it to the background, moves its background time 301 seconds back, and
 * expects the restart to finish the activity.
 */
package in.mellavo.common.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import in.mellavo.GameSpecific;
import in.mellavo.common.PSUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FlutterPopupStackTest {

    @Test
    public void screenStoppingUnderAPopupDoesNotCountAsLeavingTheApp() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        GameSpecific.setActivityBackgroundTime(0);
        // The order pause, open the top, then stop follows Android's launch sequence. When the
        // base stops, another activity is already showing.
        ActivityController<FlutterPopupActivity> base = Robolectric.buildActivity(FlutterPopupActivity.class).setup();
        base.pause();
        ActivityController<FlutterPopupActivity> popup = Robolectric.buildActivity(FlutterPopupActivity.class).setup();
        base.stop();

        assertTrue(PSUtil.isOnAnyAppActivity());
        // Zero is the value set at the start, so this shows the stop under the popup recorded no
        // background time.
        assertEquals(0, GameSpecific.getActivityBackgroundTime());
        popup.pause().stop();
    }

    @Test
    public void screenBackFromUnderAPopupStillRestartsAfterALongBackground() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ActivityController<FlutterPopupActivity> base = Robolectric.buildActivity(FlutterPopupActivity.class).setup();
        base.pause();
        ActivityController<FlutterPopupActivity> popup = Robolectric.buildActivity(FlutterPopupActivity.class).setup();
        base.stop();
        popup.pause();
        // The base returns to the front while the popup is only paused. The popup is then stopped
        // and destroyed, leaving the base alone.
        base.restart().resume();
        popup.stop().destroy();

        base.pause().stop();
        // The time is set after the stop, so it replaces whatever the stop recorded. The restart
        // then sees an app that has been in the background for 301 seconds.
        GameSpecific.setActivityBackgroundTime(PSUtil.getCurrentTimestamp() - 301);
        base.restart();
        // Being finished on restart is how the long background shows here, and the earlier popup
        // round trip must not prevent it.
        assertTrue(base.get().isFinishing());
    }

    @Test
    public void viewStoppingUnderAnotherViewDoesNotCountAsLeavingTheApp() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        GameSpecific.setActivityBackgroundTime(0);
        // The same rule is checked for FlutterViewActivity, stacked on another
        // FlutterViewActivity.
        ActivityController<FlutterViewActivity> base = Robolectric.buildActivity(FlutterViewActivity.class).setup();
        base.pause();
        ActivityController<FlutterViewActivity> top = Robolectric.buildActivity(FlutterViewActivity.class).setup();
        base.stop();

        assertTrue(PSUtil.isOnAnyAppActivity());
        assertEquals(0, GameSpecific.getActivityBackgroundTime());
        top.pause().stop();
    }
}
