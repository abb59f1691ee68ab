/*
 * Checks the single-row config table behind ConfigStore: the defaults of a new database, an
 * upgrade from a version-1 table, and put/get round trips. readRow reads the table straight
 * through SQLite and asserts exactly one row. That lets the upgrade test compare every column of
 * an upgraded database against a freshly created one.
 */
package dorvidor.app.pureweather.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import dorvidor.app.pureweather.StandIn;
import dorvidor.app.pureweather.database.ConfigHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)

public class ConfigStoreTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        StandIn.freshStores();
    }

    private static Map<String, String> readRow(SQLiteDatabase db) {
        Map<String, String> row = new HashMap<>();
        // No column list and no filter means every column is read. getString turns integers into
        // text such as "1", and a null column maps to null.
        Cursor cursor = db.query("config", null, null, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            row.put(cursor.getColumnName(i), cursor.getString(i));
        }
        // A second row would mean that creation or upgrade inserted twice, and the test fails on
        // it.
        assertFalse("the table holds one row", cursor.moveToNext());
        cursor.close();
        return row;
    }

    @Test
    public void newDatabaseHoldsTheDefaults() {
        ConfigStore store = ConfigStore.getInstance(context);

        assertTrue(store.getBoolean("notification_service"));
        assertEquals(1, store.getInt("auto_update_weather_interval"));
        assertEquals("07:00", store.getString("morning_remind_time"));
        assertEquals("20:00", store.getString("evening_remind_time"));
        // widget_bg_color is 0xffffff, with no alpha bits, while desk_widget_text_color is -1,
        // with all 32 bits set.
        assertEquals(0xffffff, store.getInt("widget_bg_color"));
        assertEquals(-1, store.getInt("desk_widget_text_color"));
        assertEquals("晴", store.getString("assign_live_wallpaper_weather_type"));
        assertFalse(store.getBoolean("dev_mode"));
    }

    @Test
    public void versionOneUpgradesToTheSameColumnsAndDefaults() throws Exception {
        // The reference row comes from a database created by the current helper.
        Map<String, String> fresh = readRow(ConfigHelper.getInstance(context).getReadableDatabase());
        // The helper is closed before the file is deleted, and StandIn.freshStores runs again
        // before the old table is written.
        ConfigHelper.getInstance(context).close();
        context.deleteDatabase("config.db");
        StandIn.freshStores();

        // 第一版的表: 只有后来各版都没有加的列
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("config.db"), null);
        // notification_color is created but left unset by the insert below, so it holds null in
        // the old row.
        old.execSQL("create table config(notification_service Integer, notification_color Integer,"
                + " widget_text_color Integer, auto_update_weather Integer, auto_update_weather_mode Integer,"
                + " auto_update_weather_interval Integer, default_page Integer)");
        ContentValues values = new ContentValues();
        values.put("notification_service", 1);
        values.put("widget_text_color", 0);
        values.put("auto_update_weather", 1);
        values.put("auto_update_weather_mode", 0);
        values.put("auto_update_weather_interval", 1);
        values.put("default_page", 0);
        old.insert("config", null, values);
        // A stored version of 1 makes SQLiteOpenHelper run onUpgrade, not onCreate, when
        // ConfigHelper next opens the file.
        old.setVersion(1);
        old.close();

        SQLiteDatabase upgraded = ConfigHelper.getInstance(context).getReadableDatabase();
        // Every column name and value must equal the fresh row, so an upgrade step that adds a
        // column without its default, or alters an old value, shows up as a mismatch.
        assertEquals(13, upgraded.getVersion());
        assertEquals(fresh, readRow(upgraded));
    }

    @Test
    public void valuesPutAreReadBackAndBooleansAreStoredAsOneOrZero() {
        ConfigStore store = ConfigStore.getInstance(context);

        store.putString("morning_remind_time", "06:30");
        store.putInt("auto_update_weather_interval", 3);
        assertEquals("06:30", store.getString("morning_remind_time"));
        assertEquals(3, store.getInt("auto_update_weather_interval"));

        store.putBoolean("dev_mode", true);
        assertTrue(store.getBoolean("dev_mode"));
        // true is stored as 1 and false as 0, so getInt reads back the raw value.
        assertEquals(1, store.getInt("dev_mode"));
        store.putBoolean("notification_service", false);
        assertFalse(store.getBoolean("notification_service"));
        assertEquals(0, store.getInt("notification_service"));
    }
}
