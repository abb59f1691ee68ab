/*
 * Rebuilds the area table of the location database from a tab-separated asset file inside one
 * transaction, so a failed import leaves the earlier rows in place.
 */
package dorvidor.app.pureweather.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import dorvidor.app.pureweather.storage.AreaUtils;

/**
 * 存储相关工具
 */
public class StorageUtils {

    private static final String AREA_DATA_FILE = "areas.txt";

    /**
     * 用 assets 中的地区数据 (每行: 编号\t名称\t城市\t省份, # 开头为注释) 重建地区表
     *
     * @return 是否成功
     */
    public static boolean copyLocationDb(Context context) {
        AreaUtils.init(context);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(AreaUtils.DB_NAME), null);
        db.beginTransaction();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(AREA_DATA_FILE), "UTF-8"));
            // The schema is applied before clearing so the table exists on a first run, and delete
            // then removes every old row.
            db.execSQL(AreaUtils.SCHEMA);
            db.delete("area", null, null);
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines and lines starting with # are skipped. Every other line must split
                // into exactly four fields to fill the four placeholders.
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] fields = line.split("\t");
                db.execSQL("insert into area(id, name, city, province) values (?, ?, ?, ?)", fields);
            }
            reader.close();
            // Reached only when every line was inserted. On IOException, endTransaction rolls back
            // both the delete and any partial inserts.
            db.setTransactionSuccessful();
            return true;
        } catch (IOException e) {
            FileLogger.writeLog("copyLocationDb: " + e, context);
            return false;
        } finally {
            // The transaction is ended and the database closed on every path.
            db.endTransaction();
            db.close();
        }
    }
}
