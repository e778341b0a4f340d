/*
 * Wraps one DbUtils ORM handle for the app's SQLite database. Most methods delegate to it and
 * print any DbException rather than throwing, so a failed lookup returns null and a failed write
 * returns silently. The handle is static, so init or setDbUtils must run before any other call,
 * and whichever ran last decides the database every caller sees. dropUnusedTables removes tables
 * with no matching entity class and reports how much the database file shrank.
 */
package com.base.framework.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.CursorUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.List;

public class DbManager {

    private String dbName;
    /**
     * Static and shared by every instance; init and setDbUtils overwrite it.
     */
    private static DbUtils dbUtils;
    private static volatile DbManager instance;
    private DbUtils.DbUpgradeListener upgradeListener;

    /**
     * Double-checked locking on the volatile field creates at most one instance.
     */
    public static DbManager getInstance(){
        if(instance == null){
            synchronized (DbManager.class){
                if(instance == null){
                    instance = new DbManager();
                }
            }
        }
        return instance;
    }

    public static void setDbUtils(DbUtils utils){
        dbUtils = utils;
    }

    public long dropUnusedTables(Context context, List<Class<?>> dbObjs){
        // File length is measured before and after. Example: 40960 bytes before and 32768 after
        // returns 8192.
        File file = new File(dbUtils.getDatabase().getPath());
        long beforeClean = file.length();
        Cursor cursor = null;
        try {
            cursor = dbUtils.execQuery("SELECT name FROM sqlite_master WHERE type='table'");
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    boolean flag = false;
                    String tableName = cursor.getString(cursor.getColumnIndex("name"));
                    // A table is kept if it is SQLite's or Android's bookkeeping table, or if its
                    // name equals the simple name of a listed class.
                    for (Class<?> clazz : dbObjs) {
                        if (tableName.equals("sqlite_sequence") ||
                                tableName.equals("android_metadata") ||
                                tableName.equals(clazz.getSimpleName())) {
                            flag = true;
                            break;
                        }
                    }
                    // An empty class list drops nothing. Otherwise the table's class is loaded
                    // from the "obj" subpackage of the app package name, e.g.
                    // com.example.app.obj.Note. If that lookup or the drop throws, the catch below
                    // ends the scan for the remaining tables.
                    if (!flag && !dbObjs.isEmpty()) {
                        Class<?> tableClz = Class.forName(String.format("%s.obj.%s", context.getPackageName(), tableName));
                        dbUtils.dropTable(tableClz);
                    }
                    cursor.moveToNext();
                }
            }
        }catch(DbException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) cursor.close();
        }
        long afterClean = new File(dbUtils.getDatabase().getPath()).length();
        return beforeClean - afterClean;
    }

    public <T> T getEntity(Cursor cursor, Class<T> t){
        return CursorUtils.getEntity(dbUtils, cursor, t, System.currentTimeMillis());
    }

    public <T> T fromCursor(Cursor cursor, Class<T> t){
        // Alias of getEntity.
        return getEntity(cursor, t);
    }

    public <T> T findById(Class<T> clazz, Object idValue){
        try{
            return dbUtils.findById(clazz, idValue);
        }catch (DbException e){
            e.printStackTrace();
        }
        // Null is also returned when a DbException was caught.
        return null;
    }

    public List<?> findAll(Selector selector){
        // Stays null when the query throws.
        List<?> datas = null;
        try{
            datas = dbUtils.findAll(selector);
        }catch (DbException e){
            e.printStackTrace();
        }
        return datas;
    }

    public List<?> findAll(Class<?> clazz){
        List<?> datas = null;
        try{
            datas = dbUtils.findAll(clazz);
        }catch (DbException e){
            e.printStackTrace();
        }
        return datas;
    }

    public void init(Context context, String dbName, String appVersion, int version, DbUtils.DbUpgradeListener l){
        // The app version is appended to the name, e.g. "app.db" with "1.2" opens "app.db1.2", so
        // each app version gets its own database name.
        if(appVersion != null)
            dbName+=appVersion;
        // Only the first non-null listener is kept; later calls reuse it even if they pass
        // another.
        if (upgradeListener == null)
            upgradeListener = l;
        this.dbName = dbName;
        dbUtils = DbUtils.create(context, dbName, version, upgradeListener);
    }

    public void deleteById(Class<?> id, Object idValue){
        try{
            dbUtils.deleteById(id, idValue);
        }catch (DbException e){
            e.printStackTrace();
        }
    }

    public void saveOrUpdate(Object object){
        try{
            dbUtils.saveOrUpdate(object);
        }catch (DbException e){
            e.printStackTrace();
        }
    }

    public void saveOrUpdateAll(List<?> datas){
        try{
            dbUtils.saveOrUpdateAll(datas);
        }catch (DbException e){
            e.printStackTrace();
        }
    }

    public DbUtils getDbUtils(){
        return dbUtils;
    }

    public void createTable(Class<?> clazz){
        try{
            dbUtils.createTableIfNotExist(clazz);
        }catch (DbException e){
            e.printStackTrace();
        }
    }

    public void saveBindingIds(List<?> datas) {
        try{
            // Saves one item at a time. The first DbException stops the loop, and the items after
            // it are not attempted.
            for (Object d : datas){
                dbUtils.saveBindingId(d);
            }
        }catch (DbException e){
            e.printStackTrace();
        }
    }

    public SQLiteDatabase getDatabase(){
        return dbUtils.getDatabase();
    }

    public void deleteAll(Class<?> clazz) {
        try{
            dbUtils.deleteAll(clazz);
        }catch (DbException e){
            e.printStackTrace();
        }
    }

    public void deleteAllList(List<?> datas) {
        try{
            dbUtils.deleteAll(datas);
        }catch (DbException e){
            e.printStackTrace();
        }
    }
}
