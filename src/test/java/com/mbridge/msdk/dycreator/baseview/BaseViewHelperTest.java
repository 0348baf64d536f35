/*
 * Checks that BaseViewHelper.applyNotificationContent sets a title, text, tap PendingIntent and
 * auto-cancel flag on a Notification.Builder and returns that builder. The built notification must
 * then carry each value in its extras, contentIntent and flags.
 */
package com.mbridge.msdk.dycreator.baseview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseViewHelperTest {
    /** The notification content the notification code sets through the helper: title, text, tap intent, auto-cancel. */
    @Test
    public void applyNotificationContentFillsTheNotification() {
        Context context = RuntimeEnvironment.getApplication();
        // FLAG_IMMUTABLE is given because recent Android versions require every PendingIntent to
        // state its mutability.
        PendingIntent tap = PendingIntent.getActivity(context, 7, new Intent("open"), PendingIntent.FLAG_IMMUTABLE);

        Notification n = BaseViewHelper.applyNotificationContent(new Notification.Builder(context, "ch"), "Daily bonus", "Come back", tap, true).build();

        assertEquals("Daily bonus", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertSame(tap, n.contentIntent);
        // Masking with FLAG_AUTO_CANCEL compares that one bit alone, whatever other flags the
        // builder sets.
        assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
    }
}
