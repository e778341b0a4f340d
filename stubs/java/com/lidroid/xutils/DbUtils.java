// Stand-in for the xUtils library, written for this app: an ORM over Android's SQLite driven by the entity annotations.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.CursorUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.Column;
import com.lidroid.xutils.db.table.Finder;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    public static class DaoConfig {
        private final String dbName;

        DaoConfig(String dbName) {
            this.dbName = dbName;
        }

        public String getDbName() {
            return dbName;
        }
    }

    private final SQLiteDatabase database;
    private final DaoConfig daoConfig;
    /** Tables known to exist in this database. */
    private final Set<String> existingTables = Collections.synchronizedSet(new HashSet<String>());

    private DbUtils(Context context, String dbName) {
        daoConfig = new DaoConfig(dbName);
        database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    /**
     * Opens (or creates) the database file dbName. When the stored version differs from
     * dbVersion, an existing database is handed to the listener, or dropped when there is none.
     */
    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        // Each call opens a new instance; xUtils hands back the one it already keeps for that
        // database name.
        DbUtils db = new DbUtils(context, dbName);
        int oldVersion = db.database.getVersion();
        if (oldVersion != dbVersion) {
            if (oldVersion != 0) {
                if (listener != null) {
                    listener.onUpgrade(db, oldVersion, dbVersion);
                } else {
                    try {
                        db.dropDb();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
            db.database.setVersion(dbVersion);
        }
        return db;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public DaoConfig getDaoConfig() {
        return daoConfig;
    }

    public void close() {
        database.close();
    }

    public Cursor execQuery(String sql) throws DbException {
        try {
            return database.rawQuery(sql, null);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private void exec(String sql, Object[] args) throws DbException {
        try {
            database.execSQL(sql, args);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private boolean tableExists(Table table) throws DbException {
        if (existingTables.contains(table.tableName)) return true;
        try {
            if (DatabaseUtils.longForQuery(database, "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                    new String[]{table.tableName}) == 0) return false;
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
        existingTables.add(table.tableName);
        return true;
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        Table table = Table.get(this, entityType);
        if (tableExists(table)) return;
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.tableName)).append(" (");
        if (table.id != null) {
            sql.append(quote(table.id.getColumnName())).append(table.autoIncrement
                    ? " INTEGER PRIMARY KEY AUTOINCREMENT," : " " + table.id.getDbType() + " PRIMARY KEY,");
        }
        for (Column column : table.columnMap.values()) {
            if (column instanceof Finder) continue;
            // Only UNIQUE is written; xUtils also adds NOT NULL and CHECK constraints from the
            // column annotations.
            sql.append(quote(column.getColumnName())).append(' ').append(column.getDbType())
                    .append(column.isUnique() ? " UNIQUE," : ",");
        }
        sql.setCharAt(sql.length() - 1, ')');
        exec(sql.toString(), new Object[0]);
        existingTables.add(table.tableName);
    }

    private static boolean isEmptyId(Object id) {
        return id == null || (id instanceof Number && ((Number) id).longValue() == 0);
    }

    /**
     * Inserts the entity's id (unless the database assigns it) and columns with the given verb,
     * and sets an assigned id back into the entity.
     */
    private void insert(String verb, Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        Table table = Table.get(this, entity.getClass());
        boolean assignId = table.autoIncrement && isEmptyId(table.id.getDbValue(entity));
        List<Column> columns = new ArrayList<Column>();
        if (table.id != null && !assignId) columns.add(table.id);
        for (Column column : table.columnMap.values()) {
            if (!(column instanceof Finder)) columns.add(column);
        }
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (Column column : columns) {
            names.append(names.length() == 0 ? "" : ",").append(quote(column.getColumnName()));
            marks.append(marks.length() == 0 ? "?" : ",?");
        }
        try {
            SQLiteStatement statement = database.compileStatement(verb + quote(table.tableName)
                    + " (" + names + ") VALUES (" + marks + ")");
            try {
                for (int i = 0; i < columns.size(); i++) {
                    DatabaseUtils.bindObjectToProgram(statement, i + 1, columns.get(i).getDbValue(entity));
                }
                long rowId = statement.executeInsert();
                if (assignId) table.id.setRowId(entity, rowId);
            } finally {
                statement.close();
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** Inserts the entity; an autoincrement id is set back into it. */
    public boolean saveBindingId(Object entity) throws DbException {
        insert("INSERT INTO ", entity);
        // Always true, where xUtils returns false when it cannot read back an autoincrement id.
        return true;
    }

    /** Inserts the entity, replacing the row with the same id (or unique value). */
    public void saveOrUpdate(Object entity) throws DbException {
        insert("INSERT OR REPLACE INTO ", entity);
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) return;
        database.beginTransaction();
        try {
            for (Object entity : entities) saveOrUpdate(entity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Rows matching the selector, with their @Finder fields; empty when the table is missing. */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<T> entityType = (Class<T>) selector.getEntityType();
        List<T> result = new ArrayList<T>();
        Table table = Table.get(this, entityType);
        // xUtils returns null for a missing table; this returns the empty list.
        if (!tableExists(table)) return result;
        String sql = "SELECT * FROM " + quote(table.tableName);
        String[] args = null;
        WhereBuilder where = selector.getWhereBuilder();
        // Only the selector's where clause is used; xUtils also applies its ordering, limit and
        // offset.
        if (where != null) {
            sql += " WHERE " + where.getSql();
            args = new String[where.getArgs().length];
            for (int i = 0; i < args.length; i++) args[i] = String.valueOf(where.getArgs()[i]);
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, args);
            long sequence = System.currentTimeMillis();
            while (cursor.moveToNext()) {
                T entity = CursorUtils.getEntity(this, cursor, entityType, sequence);
                if (entity != null) result.add(entity);
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        Table table = Table.get(this, entityType);
        if (table.id == null) return null;
        List<T> found = findAll(Selector.from(entityType).where(table.id.getColumnName(), "=", idValue));
        return found.isEmpty() ? null : found.get(0);
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        Table table = Table.get(this, entityType);
        if (!tableExists(table)) return;
        exec("DELETE FROM " + quote(table.tableName) + " WHERE " + whereBuilder.getSql(), whereBuilder.getArgs());
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        Table table = Table.get(this, entityType);
        if (table.id != null) delete(entityType, WhereBuilder.b(table.id.getColumnName(), "=", idValue));
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        Table table = Table.get(this, entityType);
        if (tableExists(table)) exec("DELETE FROM " + quote(table.tableName), new Object[0]);
    }

    /** Deletes each entity's row by its id. */
    public void deleteAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) return;
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                Table table = Table.get(this, entity.getClass());
                if (table.id != null) deleteById(entity.getClass(), table.id.getDbValue(entity));
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void dropTable(Class<?> entityType) throws DbException {
        Table table = Table.get(this, entityType);
        exec("DROP TABLE IF EXISTS " + quote(table.tableName), new Object[0]);
        existingTables.remove(table.tableName);
    }

    /** Drops every table but SQLite's and Android's own. */
    public void dropDb() throws DbException {
        List<String> names = new ArrayList<String>();
        Cursor cursor = execQuery("SELECT name FROM sqlite_master WHERE type='table'"
                + " AND name NOT IN ('sqlite_sequence','android_metadata')");
        try {
            while (cursor.moveToNext()) names.add(cursor.getString(0));
        } finally {
            cursor.close();
        }
        for (String name : names) exec("DROP TABLE IF EXISTS " + quote(name), new Object[0]);
        existingTables.clear();
    }
}
