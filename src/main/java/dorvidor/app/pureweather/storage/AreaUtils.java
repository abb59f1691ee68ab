/*
 * Static access to the location database. init opens the file once and creates the area table if
 * absent. Every later query runs on that shared handle, so init must come first. One helper
 * collects the first column as strings, and the other maps whole rows to Area objects. Both close
 * their cursors. Results are ordered by rowid, which keeps the order the rows were inserted in.
 */
package dorvidor.app.pureweather.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import dorvidor.app.pureweather.entity.Area;

/**
 * 地区表 (天气编号, 名称, 所属城市, 省份) 的查询. 表由 StorageUtils.copyLocationDb 从 assets 写入
 */
public class AreaUtils {

    public static final String DB_NAME = "location.db";
    public static final String SCHEMA = "create table if not exists area(id text primary key, name text,"
            + " city text, province text)";

    private static SQLiteDatabase database;

    /**
     * Synchronized and null-checked, so repeated or concurrent calls open the file only once.
     */
    public static synchronized void init(Context context) {
        if (database == null) {
            database = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DB_NAME), null);
            database.execSQL(SCHEMA);
        }
    }

    private static ArrayList<String> queryNames(String sql, String... args) {
        ArrayList<String> names = new ArrayList<>();
        Cursor cursor = database.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }

    private static ArrayList<Area> queryAreas(String selection, String... args) {
        ArrayList<Area> areas = new ArrayList<>();
        Cursor cursor = database.query("area", new String[]{"id", "name", "city", "province"},
                selection, args, null, null, "rowid");
        while (cursor.moveToNext()) {
            areas.add(new Area(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
        return areas;
    }

    /**
     * 省份 (含直辖市), 按数据文件中的顺序
     */
    public static ArrayList<String> getProvinceNames() {
        // Grouping removes duplicates, and ordering by each group's smallest rowid lists a
        // province where it first appears. For example, rows 1-10 in P and rows 11-20 in Q give P,
        // Q.
        return queryNames("select province from area group by province order by min(rowid)");
    }

    public static ArrayList<String> getCityNames(String province) {
        return queryNames("select city from area where province = ? group by city order by min(rowid)", province);
    }

    /**
     * 城市下各区县的名称, 与 getAreas 的顺序和长度相同
     */
    public static ArrayList<String> getAreaNames(String city) {
        // Uses the same filter and rowid order as getAreas, so index i names the same area in both
        // lists.
        return queryNames("select name from area where city = ? order by rowid", city);
    }

    public static ArrayList<Area> getAreas(String city) {
        return queryAreas("city = ?", city);
    }

    /**
     * 找不到时返回 null
     */
    public static Area getAreaByCode(String code) {
        ArrayList<Area> areas = queryAreas("id = ?", code);
        // id is the primary key, so at most one row matches.
        return areas.isEmpty() ? null : areas.get(0);
    }

    /**
     * 地区名称
     */
    public static String getCityName(String code) {
        Area area = getAreaByCode(code);
        // A missing code yields the empty string rather than null.
        return area == null ? "" : area.getName();
    }

    /**
     * 名称完全相同的地区
     */
    public static ArrayList<Area> queryByName(String name) {
        return queryAreas("name = ?", name);
    }

    /**
     * 名称或所属城市中含有关键字的地区
     */
    public static ArrayList<Area> searchAreas(String term) {
        // The term is a bound argument, but % and _ inside it still act as LIKE wildcards. An
        // empty term matches every row whose name or city is non-null.
        String like = "%" + term + "%";
        return queryAreas("name like ? or city like ?", like, like);
    }
}
