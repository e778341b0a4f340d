// Stand-in for the xUtils library, written for this app: builds an entity from a cursor row.
package com.lidroid.xutils.db.sqlite;

import android.database.Cursor;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.table.Column;
import com.lidroid.xutils.db.table.Finder;
import com.lidroid.xutils.db.table.Table;

import java.lang.reflect.Constructor;

public class CursorUtils {

    /**
     * Fills a new entity from the columns of the current row, then its @Finder fields from their
     * child tables. Returns null when that fails. findCacheSequence is not used.
     */
    public static <T> T getEntity(DbUtils db, Cursor cursor, Class<T> entityType, long findCacheSequence) {
        try {
            Table table = Table.get(db, entityType);
            Constructor<T> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                Column column = table.getColumn(cursor.getColumnName(i));
                if (column != null && !(column instanceof Finder)) column.setValueFromCursor(entity, cursor, i);
            }
            for (Column column : table.columnMap.values()) {
                if (column instanceof Finder) ((Finder) column).load(db, entity, table);
            }
            return entity;
        } catch (Exception e) {
            Log.e("CursorUtils", "cannot read " + entityType.getName(), e);
            return null;
        }
    }
}
