package net.renvonia.common.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SQLiteDatabaseUtil {

    /** True when the table has this column. */
    public static boolean checkColumnExist1(SQLiteDatabase db, String table, String column) {
        Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        try {
            return cursor.getColumnIndex(column) != -1;
        } finally {
            cursor.close();
        }
    }
}
