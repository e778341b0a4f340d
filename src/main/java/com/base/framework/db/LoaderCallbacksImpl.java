/*
 * Connects a support-library LoaderManager to the app's SQLite database. onCreateLoader builds a
 * DatabaseLoader from the query that an AbsCursorLoaderParameters describes. When loading
 * finishes, the cursor goes to an adapter that AbsCursorLoaderCallbacks supplies. The database is
 * taken from the DbManager at construction, so that manager must be initialised first. Only the id
 * from the latest onCreateLoader is bound; notifyChange forwards to the current loader's change(),
 * and onLoaderReset detaches the cursor from the adapter.
 */
package com.base.framework.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.widget.Filterable;

import com.base.framework.gui.adapter.GroupCursorAdapter;
import com.base.framework.log.LoggerImpl;
import com.base.framework.net.AbstractBaseObj;

public class LoaderCallbacksImpl implements LoaderManager.LoaderCallbacks {

    private SQLiteDatabase database;
    private DbManager dbManager;
    private FragmentActivity activity;
    private AbsCursorLoaderParameters parameters;
    private AbsCursorLoaderCallbacks callbacks;
    private CursorLoader cursorLoader;
    private Filterable adapter;
    /**
     * Id of the most recently created loader; bindCursor ignores results from any other id.
     */
    private int loaderId;

    public void notifyChange(){
        if (cursorLoader != null){
            LoggerImpl.getInstance().debug("LoaderCallbacksImpl", "notifyChange");
            cursorLoader.change();
        } else {
            LoggerImpl.getInstance().debugFormat("LoaderCallbacksImpl", "notifyChange error: %s", "cursorLoader is null");
        }
    }

    public void bindCursor(Loader<Cursor> loader, Cursor data){
        if (loader.getId() == loaderId) {
            LoggerImpl.getInstance().debugFormat("LoaderCallbacksImpl", "onLoadFinished %s", loader.getId());

            if (callbacks != null) {
                // The callback picks the adapter on every load. It is kept so onLoaderReset can
                // detach it.
                adapter = callbacks.onBindAdapter(loader, data);
                if (adapter != null) {
                    // swapCursor on a support CursorAdapter hands back the old cursor without
                    // closing it. GroupCursorAdapter uses changeCursor instead, and any other
                    // Filterable type is only logged.
                    if (adapter instanceof CursorAdapter) {
                        ((CursorAdapter)adapter).swapCursor(data);
                        ((CursorAdapter)adapter).notifyDataSetChanged();
                    } else if (adapter instanceof GroupCursorAdapter) {
                        ((GroupCursorAdapter) adapter).changeCursor(data);
                        ((GroupCursorAdapter) adapter).notifyDataSetChanged();
                    } else {
                        LoggerImpl.getInstance().debug("LoaderCallbacksImpl", "cursorAdapter class type error");
                    }
                }
            }
        }
    }

    public LoaderCallbacksImpl(FragmentActivity activity, DbManager dbManager, AbsCursorLoaderParameters parameters, AbsCursorLoaderCallbacks callbacks){
        this.activity = activity;
        this.dbManager = dbManager;
        // Captured once here, so a later DbManager init does not reach this instance.
        this.database = dbManager.getDatabase();
        this.parameters = parameters;
        this.callbacks = callbacks;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        loaderId = id;
        LoggerImpl.getInstance().debugFormat("LoaderCallbacksImpl", "onCreateLoader %s", id);

        // Creates the table first so the query has a table to read even on a fresh database.
        dbManager.createTable(parameters.getObjClass());
        // The notification URI ends in the entity's simple class name, which is also the table
        // name given to the loader.
        cursorLoader = new CursorLoader(activity, database, Uri.parse("content://com.allerel.provider/" + parameters.getObjClass().getSimpleName()), parameters);
        if (callbacks != null)
            callbacks.onCreateLoader(cursorLoader);

        return cursorLoader;
    }

    private static class CursorLoader extends DatabaseLoader {

        public CursorLoader(Context context, SQLiteDatabase db, Uri notificationUri, AbsCursorLoaderParameters parameters) {
            // Columns come from reflecting over the entity class. The rest of the query is read
            // from parameters once, when the loader is built.
            super(context, db, notificationUri, parameters.getObjClass().getSimpleName(),
                    AbstractBaseObj.reflect(parameters.getObjClass()),
                    parameters.selection(), parameters.selectionArgs(), parameters.getGroupBy(), parameters.getHaving(), parameters.sortOrder(), parameters.getLimit());
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        // The callbacks use raw types, so the result arrives as Object and is cast back to Cursor.
        bindCursor(loader, (Cursor) cursor);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        LoggerImpl.getInstance().debugFormat("LoaderCallbacksImpl", "onLoaderReset %s", loader.getId());

        if (callbacks != null)
            callbacks.onLoaderReset(loader);

        // Passing null drops the adapter's reference to the cursor that the reset loader releases.
        if (adapter != null) {
            if (adapter instanceof CursorAdapter)
                ((CursorAdapter)adapter).swapCursor(null);

            if (adapter instanceof GroupCursorAdapter)
                ((GroupCursorAdapter)adapter).changeCursor(null);
        }
    }

    public interface AbsCursorLoaderParameters {

        public String[] selectionArgs();
        public String selection();

        public String getLimit();

        public String getGroupBy();

        public String sortOrder();

        public String getHaving();

        public Class<?> getObjClass();
    }

    public interface AbsCursorLoaderCallbacks {

        public void onCreateLoader(DatabaseLoader cursorLoader);

        public void onLoaderReset(Loader<Cursor> cursorLoader);

        public Filterable onBindAdapter(Loader<Cursor> cursorLoader, Cursor cursor);
    }
}
