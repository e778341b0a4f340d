// Stand-in for the xUtils library, written for this app: the table an entity class maps to, from its annotations.
package com.lidroid.xutils.db.table;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Transient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Table {

    private static final Map<String, Table> TABLES = new HashMap<String, Table>();

    public final String tableName;
    /** The id column (@Id, else a field named "id" or "_id"); null when the class has none. */
    public final Column id;
    /** An int/long id without @NoAutoIncrement, assigned by the database. */
    public final boolean autoIncrement;
    /** Every column but the id, by column name; includes the Finder fields. */
    public final LinkedHashMap<String, Column> columnMap = new LinkedHashMap<String, Column>();

    private Table(Class<?> type) {
        com.lidroid.xutils.db.annotation.Table table = type.getAnnotation(com.lidroid.xutils.db.annotation.Table.class);
        tableName = table != null ? table.name() : type.getSimpleName();
        Column idColumn = null;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || f.isAnnotationPresent(Transient.class)) continue;
                com.lidroid.xutils.db.annotation.Finder finder = f.getAnnotation(com.lidroid.xutils.db.annotation.Finder.class);
                Id idAnnotation = f.getAnnotation(Id.class);
                if (finder != null) {
                    columnMap.put(f.getName(), new Finder(f, finder.valueColumn(), finder.targetColumn()));
                } else if (!Column.isSimpleType(f.getType())) {
                    continue; // nested objects and lists without @Finder are not stored
                } else if (idAnnotation != null) {
                    idColumn = new Column(f, idAnnotation.column().isEmpty() ? f.getName() : idAnnotation.column());
                } else {
                    String name = columnName(f);
                    if (!columnMap.containsKey(name)) columnMap.put(name, new Column(f, name));
                }
            }
        }
        if (idColumn == null) idColumn = columnMap.remove("id");
        if (idColumn == null) idColumn = columnMap.remove("_id");
        id = idColumn;
        Class<?> idType = id == null ? null : id.field.getType();
        autoIncrement = id != null && !id.field.isAnnotationPresent(NoAutoIncrement.class)
                && (idType == int.class || idType == Integer.class || idType == long.class || idType == Long.class);
    }

    private static String columnName(Field f) {
        com.lidroid.xutils.db.annotation.Column column = f.getAnnotation(com.lidroid.xutils.db.annotation.Column.class);
        if (column != null && !column.column().isEmpty()) return column.column();
        Foreign foreign = f.getAnnotation(Foreign.class);
        if (foreign != null) return foreign.column();
        return f.getName();
    }

    public static Table get(DbUtils db, Class<?> type) {
        String key = db.getDaoConfig().getDbName() + "#" + type.getName();
        synchronized (TABLES) {
            Table table = TABLES.get(key);
            if (table == null) {
                table = new Table(type);
                TABLES.put(key, table);
            }
            return table;
        }
    }

    public static void remove(DbUtils db, Class<?> type) {
        synchronized (TABLES) {
            TABLES.remove(db.getDaoConfig().getDbName() + "#" + type.getName());
        }
    }

    /** The id or another column by its column name, or null. */
    public Column getColumn(String name) {
        return id != null && id.getColumnName().equals(name) ? id : columnMap.get(name);
    }
}
