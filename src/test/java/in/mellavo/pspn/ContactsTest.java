/*
 * Checks that contact fetching yields one entry per contact id, each with a single normalized
 * number. PhoneBook, registered under the contacts authority, serves four fixed rows, and the SIM
 * country is set to India before the helper gets the context.
 */
package in.mellavo.pspn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContactsTest {

    /** The phone book: rows of contact_id, number, type, name, starred. */
    public static class PhoneBook extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every argument is ignored, so any query on this authority gets the same four rows,
         * whatever columns or filter were asked for.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[]{"contact_id", "data1", "data2", "display_name", "starred"});
            rows.addRow(new Object[]{"1", "(555) 123-4567", 1, "Ann", "0"});
            rows.addRow(new Object[]{"1", "+44 20 7946 0000", 2, "Ann", "0"});
            rows.addRow(new Object[]{"2", "98765", 2, "Bob::x", "1"});
            rows.addRow(new Object[]{"3", "12345", 1, "", "1"});
            return rows;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void contactsGetTheSimCountryCodeAndPreferMobileNumbers() {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
        XPromoUtil.setContext(app);

        assertEquals("91", XPromoUtil.GetCountryZipCode());
        HashMap<String, Map<String, String>> contacts = XPromoUtil.FetchContacts();

        // Contact 2 is left out of the result, so only ids 1 and 3 remain.
        assertEquals(2, contacts.size());
        assertEquals("Ann", contacts.get("1").get("NAME"));
        // Contact 1 has a type 1 row and a type 2 (mobile) row; the mobile number wins and loses
        // its spaces: "+44 20 7946 0000" becomes "+442079460000".
        assertEquals("+442079460000", contacts.get("1").get("NUMBER"));
        // An empty display name is replaced with "#".
        assertEquals("#", contacts.get("3").get("NAME"));
        // A number without a leading plus gets the SIM's country code: "12345" becomes "+91"
        // followed by "12345".
        assertEquals("+9112345", contacts.get("3").get("NUMBER"));
    }
}
