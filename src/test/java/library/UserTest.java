/*
 * Checks how User builds its identity. Fields come from the UserWrapper object in the
 * playerInfo.dat JSON, with empty fields filled from others. A tracking id kept in shared
 * preferences survives an empty player file.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import velvinix.Util;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserTest {

    @Test
    public void playerIdentityComesFromUnitysPlayerFile() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Util.setContext(app);
        User.setContext(app);
        String player = "{\"scriptsData\":{\"UserWrapper\":{\"refId\":\"p123\",\"name\":\"Ann\",\"email\":\"ann@example.com\","
                + "\"gender\":\"\",\"fbId\":\"\",\"deviceId\":\"d1\",\"infoHash\":\"h\",\"created\":\"2024-01-02\",\"gi\":\"g\","
                + "\"xh\":\"x\",\"trackingRefId\":\"Ab3-9z\",\"syncId\":\"\",\"xpromoId\":\"\",\"gpsid\":\"\",\"deviceHash\":\"dh\"}}}";
        // Written before User.get(), which reads it.
        Files.writeString(new File(app.getFilesDir(), "playerInfo.dat").toPath(), player);

        User user = User.get();
        assertEquals("p123", user.getPsId());
        // syncId is empty in the file, so it takes the refId.
        assertEquals("p123", user.getSyncId());
        assertEquals("Ab3-9z", user.getTrackingId());
        // gpsid is empty as well and takes trackingRefId.
        assertEquals("Ab3-9z", user.getGpsid());
        // The purchase token begins with the refId and the given number, joined by underscores.
        assertTrue(User.getPurchaseToken(3).startsWith("p123_3_"));
    }

    @Test
    public void storedTrackingIdIsKeptAfterRestartWithEmptyPlayerFile() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Util.setContext(app);
        User.setContext(app);
        Util.SetSharedPrefs("trackingId", "Qx7-1a");
        Files.writeString(new File(app.getFilesDir(), "playerInfo.dat").toPath(), "");
        // A new process starts with no User in memory.
        Field instance = User.class.getDeclaredField("user");
        instance.setAccessible(true);
        instance.set(null, null);

        assertEquals("Qx7-1a", User.get().getTrackingId());
    }
}
