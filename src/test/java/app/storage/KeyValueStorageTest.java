/*
 * Robolectric test that writes through one SharedPreferencesStorage and reads through a second one
 * built on the same preferences name. It checks that missing keys read as null or as the default,
 * that a double comes back exactly, and that remove and clear take effect.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import storage.SharedPreferencesStorage;

/** The ad layer's settings store, as DataBaseHelper builds it on the "admon" preferences. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyValueStorageTest {
    @Test
    public void valuesSurviveANewStorageOnTheSameFile() {
        Context context = RuntimeEnvironment.getApplication();
        KeyValueStorage settings = new SharedPreferencesStorage(context.getSharedPreferences("admon", Context.MODE_PRIVATE));
        assertNull(settings.getBooleanOrNull("migration_column_addition"));
        // No ratio is stored yet, so getDouble returns the default by way of getDoubleOrNull's
        // null.
        assertEquals(2.5, settings.getDouble("ratio", 2.5), 0.0);

        settings.putBoolean("migration_column_addition", true);
        settings.putDouble("ratio", 0.1);
        settings.putString("store", "{\"a\":1}");

        KeyValueStorage reopened = new SharedPreferencesStorage(context.getSharedPreferences("admon", Context.MODE_PRIVATE));
        assertEquals(Boolean.TRUE, reopened.getBooleanOrNull("migration_column_addition"));
        // The delta of 0.0 demands an exact match, which holds because the double is stored as its
        // raw bits.
        assertEquals(0.1, reopened.getDoubleOrNull("ratio"), 0.0);
        assertEquals("{\"a\":1}", reopened.getStringOrNull("store"));
        assertEquals(3, reopened.getSize());

        reopened.remove("store");
        assertFalse(reopened.hasKey("store"));
        reopened.clear();
        // The first instance sees the clear made through the second one, since both use the same
        // preferences name.
        assertEquals(0, settings.getKeys().size());
    }
}
