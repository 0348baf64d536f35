/*
 * Keeps shared game data in a local SQLite table whose rows are keyed by PSPNGameSpecific.GAME_ID.
 * insertContact inserts when the table is empty and otherwise updates the row with that id.
 * updateContact only updates, getData reads rows by id and deleteContact removes them. Raising the
 * schema version drops the table, so the stored data is lost on upgrade.
 */
package in.mellavo.pspn;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import in.mellavo.PSPNGameSpecific;

import java.util.HashMap;

public class DBHelper extends SQLiteOpenHelper {


    public static final String DATABASE_NAME = "PSShareData.db";
    public static final String CONTACTS_TABLE_NAME = "sharedData";
    public static final String CONTACTS_COLUMN_ID = "id";
    public static final String CONTACTS_COLUMN_ALL_GAMES_DATA = "allGamesData";
    public static final String CONTACTS_COLUMN_LAST_UPDATE = "lastUpdate";
    public static final String CONTACTS_CROSS_GAME_PROGRESS = "crossGameProgress";


    private HashMap cache;

    public DBHelper(Context context) {
        // Version 2: when an existing database has a lower version, SQLiteOpenHelper calls
        // onUpgrade, which throws away all rows.
        super(context, DATABASE_NAME , null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // These column names must match the CONTACTS_ constants, which the other methods use for
        // puts and queries. lastUpdate is int8, so the long timestamp fits.
        db.execSQL(
                "create table sharedData " +
                        "(id int, allGamesData text, lastUpdate int8, crossGameProgress text)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped rather than migrated, and onCreate then rebuilds it empty.
        db.execSQL("DROP TABLE IF EXISTS "+CONTACTS_TABLE_NAME);
        onCreate(db);

    }

    public boolean insertContact  (String allGamesData, long lastUpdated,String crossGameProgress)
    {
        Log.i("WORDROLL","this is sql insert");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CONTACTS_COLUMN_ID, PSPNGameSpecific.GAME_ID);
        contentValues.put(CONTACTS_COLUMN_ALL_GAMES_DATA, allGamesData);
        contentValues.put(CONTACTS_COLUMN_LAST_UPDATE, lastUpdated);
        contentValues.put(CONTACTS_CROSS_GAME_PROGRESS, crossGameProgress);
        // The choice depends on any row existing, not on a row with this id. If the only rows
        // carry another id, the update matches none of them and nothing is written.
        if(numberOfRows()==0)
        {
            db.insert(CONTACTS_TABLE_NAME, null, contentValues);

        }
        else
        {
            db.update(CONTACTS_TABLE_NAME, contentValues, "id = ? ", new String[] { Integer.toString(PSPNGameSpecific.GAME_ID) } );

        }


        // The method returns true whatever the insert or update did.
        return true;
    }

    public Cursor getData(int id)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // The id comes from an int, so the text joined into the query holds only digits. The
        // caller owns the returned Cursor and must close it.
        Cursor res =  db.rawQuery( "select * from "+CONTACTS_TABLE_NAME+" where "+CONTACTS_COLUMN_ID+"="+Integer.toString(id), null );
        return res;
    }

    public int numberOfRows()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries returns a long, which is narrowed to int here.
        int numRows = (int) DatabaseUtils.queryNumEntries(db, CONTACTS_TABLE_NAME);
        return numRows;
    }

    public boolean updateContact (String allGamesData, long lastUpdated,String crossGameProgress)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CONTACTS_COLUMN_ID, PSPNGameSpecific.GAME_ID);
        contentValues.put(CONTACTS_COLUMN_ALL_GAMES_DATA, allGamesData);
        contentValues.put(CONTACTS_COLUMN_LAST_UPDATE, lastUpdated);
        contentValues.put(CONTACTS_CROSS_GAME_PROGRESS, crossGameProgress);
        // This only updates, so on an empty table nothing is stored and the first write has to go
        // through insertContact.
        db.update(CONTACTS_TABLE_NAME, contentValues, "id = ? ", new String[] { Integer.toString(PSPNGameSpecific.GAME_ID) } );
        return true;
    }

    public Integer deleteContact (Integer id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of rows deleted, which is 0 when no row has this id. A null id fails
        // when it is unboxed for Integer.toString.
        return db.delete(CONTACTS_TABLE_NAME,
                "id = ? ",
                new String[] { Integer.toString(id) });
    }




}
