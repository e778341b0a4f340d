/*
 * Base for managers that load server data into a local database and show it through a
 * support-library cursor loader. A subclass calls init with an activity and a DbManager, then
 * calls startLoad with a LoaderId ordinal, an HTTP client, a URL, cursor parameters and a
 * DbLoaderManagerCallback. startLoad starts or restarts the local loader under that id and sends
 * the request. HttpClientCallback then writes the reply to the database through the
 * DbLoaderManagerCallback and reports success, failure and cursor results to its
 * LoaderManagerCallback.
 */
package com.allerel.manager;

import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.widget.Filterable;

import com.base.framework.db.DatabaseLoader;
import com.base.framework.db.DbManager;
import com.base.framework.db.LoaderCallbacksImpl;
import com.base.framework.log.Logger;
import com.base.framework.log.LoggerImpl;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.HttpClient;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.callback.SessionCallback;
import com.allerel.obj.UserEntity;

import java.util.ArrayList;
import java.util.List;

public abstract class DataLoaderManager {
    /**
     * The ordinals serve as loader ids: GOODS_ACTIVITIES is 0 and GOODS_GOODS_DETAIL is 3.
     * Inserting or reordering constants therefore changes the id of every later load.
     */
    public enum LoaderId {
        GOODS_ACTIVITIES,
        GOODS_EVENT_LIST,
        GOODS_EVENT_DETAIL_LIST,
        GOODS_GOODS_DETAIL,
        GOODS_EVENT_HISTORY,

        ODER_DETAIL,
        ODER_SUBMIT,
        ODER_PENDING_PAYMENT,
        ODER_SHIPPING,
        ODER_RECEIVING,
        ODER_DONE,
        ODER_CANCELED,
        ODER_CANCEL_ORDER,
        ODER_SUBMITTED_DETAIL,
        ODER_COUNT,
        ODER_RECEIVING_LIST,
        ORDER_COMPLETED_DETAIL,
        ORDER_RECEIVE_CONFIRM,

        ACTIVITY_MORE_EVENT,

        CART_ADD,
        CART_DELETE,
        CART_LIST,
        CART_SPECIAL_LIST,
        CART_EDIT,
        //address
        ADDRESS_LIST,
        ADDRESS_ADD,
        ADDRESS_EDIT,
        ADDRESS_DELETE,
        ADDRESS_SET_DEFAULT,
        //helpcenter
        HELP_CENTER_LIST,

        //wallet 钱包
        WALLET_DETAIL,
        WALLET_REFUND_LIST,
        WALLET_CASH_LIST,
        //buyer 买手
        BUYER_GOODS_UPLOAD, //商品上传
        BUYER_GET_GOODS_COLOR,
        BUYER_GET_GOODS_SIZE,
        BUYER_SET_GOODS_COLOR,
        BUYER_SET_GOODS_SIZE,
        BUYER_SET_GOODS_ACTIVITY_LIST,
        BUYER_SET_GOODS_TYPE_LIST,
        BUYER_GET_GOODS_ADDRESS_LIST,
        BUYER_GET_GOODS_UPLOAD_LIST,
        BUYER_DELETE_GOODS,
        BUYER_GOODS_UPDATE,
        // 优惠券
        COUPON_LIST,
        COUPON_GET,
    }


    protected FragmentActivity activity;
    protected DbManager dbManager;
    private final String logTag = "Data_Loader_Manager";
    private Logger logger = LoggerImpl.getInstance();


    /**
     * Gains one entry on each startLoad call, while currentLoaderCallbacks is overwritten with the
     * latest one.
     */
    protected List<LoaderCallbacksImpl> loaderCallbackList = new ArrayList<LoaderCallbacksImpl>();

    private LoaderCallbacksImpl currentLoaderCallbacks;

    /**
     * Describes one kind of load: the class handed to SessionCallback, how the reply is written to
     * the database, whether debug mode or test data apply, and which LoaderManagerCallback
     * receives the results.
     */
    public interface DbLoaderManagerCallback<T extends AbstractBaseObj> {
        LoaderManagerCallback getCallback();

        boolean isDebug();

        Class<T> onLoadClassT();

        ObjectContainer<AbstractBaseObj> onLoadTestData();

        void updateDateBase(ObjectContainer<T> objectContainer) throws DbException;

    }

    /**
     * Receives a load's outcome. loadFinished gets each cursor and may return the Filterable it
     * was bound to, onSuccess gets the reply container, and loadFailure gets an exception or null
     * together with a code and a message.
     */
    public interface LoaderManagerCallback {
        Filterable loadFinished(Loader<Cursor> loader, Cursor c);

        void onSuccess(ObjectContainer objectContainer);

        void loadFailure(HttpException cause, String code, String msg);
    }


    /**
     * init must have run first, because activity and dbManager are used here and in the reply
     * handlers.
     */
    protected void startLoad(int id, HttpClient httpClient, String url,
                             LoaderCallbacksImpl.AbsCursorLoaderParameters parameters, final DbLoaderManagerCallback callback) {
        logger.debugFormat(logTag, "startLoad, id:%s", id);
        // A one-element array lets the anonymous callbacks store the Filterable returned by
        // loadFinished; a captured local must be effectively final and could not be reassigned.
        final Filterable[] cursorAdapter = {null};
        currentLoaderCallbacks = new LoaderCallbacksImpl(activity, dbManager, parameters,
                new LoaderCallbacksImpl.AbsCursorLoaderCallbacks() {

                    @Override
                    public void onLoaderReset(Loader<Cursor> loader) {
                        if (callback != null && cursorAdapter[0] != null) {
                            logger.debugFormat(logTag, "%s:onLoaderReset call back, id:%s", callback.getClass().getName(), id);
                        }
                    }

                    @Override
                    public void onCreateLoader(DatabaseLoader ret) {

                    }

                    @Override
                    public Filterable onBindAdapter(Loader<Cursor> loader, Cursor cursor) {
                        // With no DbLoaderManagerCallback, nothing is bound and null is returned.
                        // Otherwise the cursor, which may be null, goes to the
                        // LoaderManagerCallback, and its result is kept for onLoaderReset.
                        if (callback != null) {
                            cursorAdapter[0] = callback.getCallback().loadFinished(loader, cursor);
                            if (cursor != null) {
                                logger.debugFormat(logTag, "%s:onBindAdapter call back, cursor count:%s", callback.getClass().getName(), cursor.getCount());
                            } else {
                                logger.debugFormat(logTag, "%s:onBindAdapter call back, cursor count:%s", callback.getClass().getName(), "cursor is null");
                            }
                            return cursorAdapter[0];
                        }
                        return null;
                    }
                });
        // restartLoader makes an existing loader under this id drop its old data and run again
        // with the new callbacks; initLoader creates one when none exists yet.
        if (activity.getSupportLoaderManager().getLoader(id) != null) {
            activity.getSupportLoaderManager().restartLoader(id, null, currentLoaderCallbacks);
        } else {
            activity.getSupportLoaderManager().initLoader(id, null, currentLoaderCallbacks);
        }
        loaderCallbackList.add(currentLoaderCallbacks);
        // The request is sent only after the loader is registered, and the handler receives the
        // same LoaderCallbacksImpl so it can notify it after writing.
        httpClient.send(url, new HttpClientCallback<AbstractBaseObj>(id, currentLoaderCallbacks, callback));
    }


    /**
     * Adapts SessionCallback events for one load: the parsing class, the database write, success,
     * and the three failure paths all go to the DbLoaderManagerCallback and its
     * LoaderManagerCallback.
     */
    private class HttpClientCallback<T> extends SessionCallback {

        private DbLoaderManagerCallback dbLoaderManagerCallback;
        private LoaderCallbacksImpl loaderCallbackImpl;
        private int id;

        public HttpClientCallback(int id, LoaderCallbacksImpl loaderCallbackImpl, DbLoaderManagerCallback dbLoaderManagerCallback) {
            this.dbLoaderManagerCallback = dbLoaderManagerCallback;
            this.loaderCallbackImpl = loaderCallbackImpl;
            this.id = id;
        }

        @Override
        protected Class<AbstractBaseObj> getClassT() {
            return dbLoaderManagerCallback != null ? dbLoaderManagerCallback.onLoadClassT() : null;
        }

        @Override
        protected boolean isDebug() {
            return dbLoaderManagerCallback.isDebug();
        }

        @Override
        protected void onSuccess(ObjectContainer objectContainer) {
            logger.debug(logTag, "HttpClient call back onSuccess");
            if (dbLoaderManagerCallback != null) {
                dbLoaderManagerCallback.getCallback().onSuccess(objectContainer);
            }
        }

        /**
         * Network failures run the SessionCallback handling in super first, then report code "-1"
         * along with the exception.
         */
        @Override
        public void onFailure(HttpException cause, String msg) {
            super.onFailure(cause, msg);
            if (dbLoaderManagerCallback != null) {
                logger.debugFormat(logTag, "%s:onFailure call back", dbLoaderManagerCallback.getClass().getName());
                dbLoaderManagerCallback.getCallback().loadFailure(cause, "-1", msg);
            }
        }

        /**
         * Writes the reply first, then calls notifyChange on the LoaderCallbacksImpl from
         * startLoad so the cursor side learns that rows changed. notifyChange runs even when there
         * is no DbLoaderManagerCallback.
         */
        @Override
        protected void updateDateBase(ObjectContainer obj) throws DbException {
            logger.debug(logTag, "HttpClient call back updateDateBase");
            if (dbLoaderManagerCallback != null) {
                dbLoaderManagerCallback.updateDateBase(obj);
            }
            loaderCallbackImpl.notifyChange();
        }

        @Override
        protected ObjectContainer<AbstractBaseObj> onLoadTestData() {
            return dbLoaderManagerCallback.onLoadTestData();
        }

        /**
         * A failed session deletes every stored UserEntity row, then reports code "-1" with no
         * exception.
         */
        @Override
        protected void onSessionFail(String cause) {
            super.onSessionFail(cause);
            dbManager.deleteAll(UserEntity.class);
            if (dbLoaderManagerCallback != null) {
                dbLoaderManagerCallback.getCallback().loadFailure(null, "-1", cause);
            }
        }
        /**
         * Server error replies pass on the server's own code and message unchanged.
         */
        @Override
        protected void onResError(final String code, final String msg) {
            super.onResError(code, msg);
            if (dbLoaderManagerCallback != null) {
                dbLoaderManagerCallback.getCallback().loadFailure(null, code, msg);
            }
        }

    }

    /**
     * Must be called before startLoad and before any updateDateBase that uses dbManager.
     */
    public void init(FragmentActivity activity, DbManager dbManager) {
        this.dbManager = dbManager;
        this.activity = activity;
    }

}
