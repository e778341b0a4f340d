/*
 * Loads the wallet account, refund records and cash-out records through the inherited startLoad,
 * each under its own LoaderId. Each response is written to the database through a SaveCallback,
 * which also returns the caller's loader callback. The addresses come from the ApiUrls interface
 * the class implements. The write methods post a Wallet as JSON and leave any storing to the
 * caller. loadWalletInfo passes the activity and database to the inherited init.
 */
package com.allerel.manager;

import android.content.Context;

import com.allerel.ApiUrls;
import com.allerel.loader.LoaderConfig;
import com.allerel.obj.Cash;
import com.allerel.obj.CashItemList;
import com.allerel.obj.Refund;
import com.allerel.obj.RefundItemList;
import com.allerel.obj.Wallet;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.framework.db.DbManager;
import com.base.framework.net.AbsNetRequestCallBack;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.ObjectContainer;

import android.support.v4.app.FragmentActivity;

import java.util.List;

/**
 * 钱包: the account (balance, cash account), its refund and cash-out records, kept in the
 * database and shown through cursors.
 */
public class WalletManager extends DataLoaderManager implements ApiUrls {
    private static WalletManager instance;

    public static synchronized WalletManager getInstance() {
        if (instance == null) {
            instance = new WalletManager();
        }
        return instance;
    }

    public void loadWalletInfo(FragmentActivity activity, DbManager dbManager) {
        init(activity, dbManager);
    }

    /**
     * The account; the cursor holds the stored Wallet.
     */
    public void loadWallet(Context context, LoaderManagerCallback callback) {
        // The loader id keeps the three loads apart; LoaderConfig names the type to parse, and
        // SaveCallback stores the rows under that same type.
        startLoad(LoaderId.WALLET_DETAIL.ordinal(), NetUtils.newGetter(context), accountUrl, new LoaderConfig(Wallet.class),
                new SaveCallback(Wallet.class, callback));
    }

    public void loadWalletDetail(Context context, LoaderManagerCallback callback) {
        loadWallet(context, callback);
    }

    public void loadRefundList(Context context, LoaderManagerCallback callback) {
        startLoad(LoaderId.WALLET_REFUND_LIST.ordinal(), NetUtils.newGetter(context), refundListUrl, new LoaderConfig(Refund.class),
                new SaveCallback(Refund.class, callback));
    }

    public void loadCashList(Context context, LoaderManagerCallback callback) {
        startLoad(LoaderId.WALLET_CASH_LIST.ordinal(), NetUtils.newGetter(context), takeListUrl, new LoaderConfig(Cash.class),
                new SaveCallback(Cash.class, callback));
    }

    public void updateWallet(Context context, Wallet wallet, AbsNetRequestCallBack callback) {
        NetUtils.newPoster(context).setStringEntity(JsonUtils.toJson(wallet)).send(accountUpdateUrl, callback);
    }

    public void submitRefund(Context context, Wallet wallet, AbsNetRequestCallBack callback) {
        // Sends the same body as updateWallet, but to a different address.
        NetUtils.newPoster(context).setStringEntity(JsonUtils.toJson(wallet)).send(accountUpdateAlias, callback);
    }

    public void submitCash(Context context, Wallet wallet, AbsNetRequestCallBack callback) {
        NetUtils.newPoster(context).setStringEntity(JsonUtils.toJson(wallet)).send(balanceUrl, callback);
    }

    public void requestValidateCode(Context context, AbsNetRequestCallBack callback) {
        NetUtils.newGetter(context).send(accountSendPhoneCodeUrl, callback);
    }

    /**
     * Replaces the stored rows of the table with the response, with the records' items.
     */
    private class SaveCallback implements DbLoaderManagerCallback {
        /**
         * The table to clear and the type the loader parses; each load builds its own
         * SaveCallback.
         */
        private final Class objClass;
        private final LoaderManagerCallback loaderManagerCallback;

        SaveCallback(Class objClass, LoaderManagerCallback loaderManagerCallback) {
            this.objClass = objClass;
            this.loaderManagerCallback = loaderManagerCallback;
        }

        @Override
        public void updateDateBase(ObjectContainer objectContainer) {
            List<AbstractBaseObj> values = objectContainer.getValues();
            // Every stored row of objClass is deleted before the response is saved, so the table
            // holds exactly the last response, and an empty response leaves it empty.
            dbManager.deleteAll(objClass);
            for (AbstractBaseObj value : values) {
                // Before they are saved, the items of a Cash or Refund record get the record's id
                // as their parent key, so they can be found by it; a record with a null item list
                // saves nothing extra. Example: a Cash with id 5 and two items stores both items
                // with cashId 5.
                if (value instanceof Cash && ((Cash) value).getItemList() != null) {
                    for (CashItemList item : ((Cash) value).getItemList()) {
                        item.setCashId(((Cash) value).getId());
                    }
                    // Unlike the record table, the item tables are not cleared first.
                    dbManager.saveOrUpdateAll(((Cash) value).getItemList());
                } else if (value instanceof Refund && ((Refund) value).getItemList() != null) {
                    for (RefundItemList item : ((Refund) value).getItemList()) {
                        item.setOutRefundId(((Refund) value).getId());
                    }
                    dbManager.saveOrUpdateAll(((Refund) value).getItemList());
                }
            }
            // The records are saved after their items.
            dbManager.saveOrUpdateAll(values);
        }

        @Override
        public LoaderManagerCallback getCallback() {
            return loaderManagerCallback;
        }

        @Override
        public boolean isDebug() {
            return false;
        }

        @Override
        public Class onLoadClassT() {
            return objClass;
        }

        @Override
        public ObjectContainer<AbstractBaseObj> onLoadTestData() {
            return null;
        }
    }
}
