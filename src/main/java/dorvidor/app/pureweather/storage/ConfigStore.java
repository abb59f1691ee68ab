/*
 * Persists app settings as columns of the config table, reached through one shared writable
 * database opened from ConfigHelper. Every put writes the named column across the table inside its
 * own transaction. Every get reads that column from the first row returned, falling back to false,
 * 0 or null when no row comes back. Callers reach the store through getInstance or create it early
 * with init, and the key always names a column, not a row.
 */
package dorvidor.app.pureweather.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dorvidor.app.pureweather.database.ConfigHelper;

public class ConfigStore {
    /**
     * Created lazily on the first getInstance call; the Context passed then decides which database
     * is opened, and later contexts are ignored.
     */
    private static ConfigStore instance = null;
    private SQLiteDatabase database;

    private ConfigStore(Context context) {
        database = ConfigHelper.getInstance(context).getWritableDatabase();
    }

    public static ConfigStore getInstance(Context context) {
        // Checked without the lock for the common already-created path, then again under the lock
        // so that two racing threads construct only one store.
        if (instance == null) {

            synchronized (ConfigStore.class) {
                if (instance == null) {
                    instance = new ConfigStore(context);
                }

            }

        }

        return instance;
    }

    public static void init(Context context) {
        getInstance(context);
    }

    public void putInt(String key, int value) {
        database.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(key, value);
            // With no where clause the update sets this column on every row of config; an empty
            // table gets nothing written and raises no error. If update throws, endTransaction in
            // finally rolls back because setTransactionSuccessful was never reached.
            database.update("config", contentValues, null, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void putString(String key, String value) {
        database.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(key, value);
            database.update("config", contentValues, null, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void putBoolean(String key, boolean value) {
        database.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            // Booleans are stored as 1 or 0, which getBoolean reads back through its
            // greater-than-zero test.
            contentValues.put(key, value ? 1 : 0);
            database.update("config", contentValues, null, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public boolean getBoolean(String key) {
        boolean value;
        Cursor cursor = database.query("config", new String[]{key}, null, null, null, null, null);
        if (cursor != null) {
            // Only the first row is read; an empty table gives false, the same as a null cursor.
            if (cursor.moveToNext()) {
                value = cursor.getInt(cursor.getColumnIndex(key)) > 0;
            } else {
                value = false;
            }
            cursor.close();
        } else {
            value = false;
        }

        return value;
    }

    public int getInt(String key) {
        int value;
        Cursor cursor = database.query("config", new String[]{key}, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                value = cursor.getInt(cursor.getColumnIndex(key));
            } else {
                value = 0;
            }
            cursor.close();
        } else {
            value = 0;
        }

        return value;
    }

    public String getString(String key) {
        String value = null;

        Cursor cursor = database.query("config", new String[]{key}, null, null, null, null, null);
        if (cursor != null) {
            // With no row the value stays null, so callers must handle null here as well as a
            // stored null column.
            if (cursor.moveToNext()) {
                value = cursor.getString(cursor.getColumnIndex(key));
            }
            cursor.close();
        }


        return value;
    }
}
