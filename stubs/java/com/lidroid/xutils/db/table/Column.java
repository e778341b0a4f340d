// Stand-in for the xUtils library, written for this app: one stored field of an entity class.
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import com.lidroid.xutils.db.annotation.Unique;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class Column {

    private static final List<Class<?>> SIMPLE_TYPES = Arrays.<Class<?>>asList(int.class, Integer.class,
            long.class, Long.class, short.class, Short.class, boolean.class, Boolean.class, double.class,
            Double.class, float.class, Float.class, String.class, byte[].class, Date.class);

    protected final Field field;
    private final String columnName;

    Column(Field field, String columnName) {
        this.field = field;
        this.columnName = columnName;
        field.setAccessible(true);
    }

    static boolean isSimpleType(Class<?> type) {
        return SIMPLE_TYPES.contains(type);
    }

    public String getColumnName() {
        return columnName;
    }

    public boolean isUnique() {
        return field.isAnnotationPresent(Unique.class);
    }

    /** SQLite type of the column. */
    public String getDbType() {
        Class<?> t = field.getType();
        if (t == String.class) return "TEXT";
        if (t == byte[].class) return "BLOB";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        return "INTEGER";
    }

    /** The field's value as stored: booleans as 1/0, dates as milliseconds. */
    public Object getDbValue(Object entity) {
        try {
            Object value = field.get(entity);
            if (value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
            if (value instanceof Date) return ((Date) value).getTime();
            return value;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets a database-assigned row id into an int or long id field. */
    public void setRowId(Object entity, long rowId) throws IllegalAccessException {
        Class<?> t = field.getType();
        field.set(entity, t == int.class || t == Integer.class ? (Object) (int) rowId : (Object) rowId);
    }

    public void setValueFromCursor(Object entity, Cursor cursor, int index) throws IllegalAccessException {
        Class<?> t = field.getType();
        if (cursor.isNull(index)) {
            if (!t.isPrimitive()) field.set(entity, null);
            return;
        }
        Object v;
        if (t == int.class || t == Integer.class) v = cursor.getInt(index);
        else if (t == long.class || t == Long.class) v = cursor.getLong(index);
        else if (t == short.class || t == Short.class) v = cursor.getShort(index);
        else if (t == boolean.class || t == Boolean.class) v = cursor.getInt(index) != 0;
        else if (t == double.class || t == Double.class) v = cursor.getDouble(index);
        else if (t == float.class || t == Float.class) v = cursor.getFloat(index);
        else if (t == byte[].class) v = cursor.getBlob(index);
        else if (t == Date.class) v = new Date(cursor.getLong(index));
        else v = cursor.getString(index);
        field.set(entity, v);
    }
}
