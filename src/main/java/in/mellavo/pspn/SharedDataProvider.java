package in.mellavo.pspn;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * This game's share of cross-game progress, read by the sister games at
 * content://in.mellavo.wordbingo.PROVIDER. The first selection argument is the game id whose row
 * is asked for, as XPromoUtil sends it; the data is written only by this game, through DBHelper.
 */
public class SharedDataProvider extends ContentProvider {
    private DBHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new DBHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (selectionArgs == null || selectionArgs.length == 0) {
            return null;
        }
        try {
            return dbHelper.getData(Integer.parseInt(selectionArgs[0]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Shared data is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Shared data is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Shared data is read-only");
    }
}
