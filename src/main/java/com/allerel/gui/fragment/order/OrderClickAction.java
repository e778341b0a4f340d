/*
 * Turns taps on order and order-item entries into confirmation dialogs, form-encoded POST requests
 * and fragment navigation. handleAction maps a numeric action code to one private or public
 * handler, and the caller's ExecuteComplete is told the outcome once a request or payment dialog
 * finishes. Requests built through createRequestCallback hide the loading indicator the handler
 * showed before posting, then report success or failure. The cancel-order dialog lives in a static
 * field shared by every instance, so each construction and each cancelOrder call rebinds it to the
 * current fragment.
 */
package com.allerel.gui.fragment.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.base.common.tools.JsonUtils;
import com.base.common.tools.ListUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.callback.SessionCallback;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.WuliuInfoFragment;
import com.allerel.gui.fragment.goods.CartFragment;
import com.allerel.gui.fragment.goods.GoodsDetailFragment;
import com.allerel.gui.widget.dialog.DialogOrderCancel;
import com.allerel.gui.widget.dialog.DialogSelectPay;
import com.allerel.gui.widget.dialog.DialogSingleSelect;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.BaseNetResult;
import com.allerel.obj.BaseSelect;
import com.allerel.obj.OrderItem;
import com.allerel.obj.SimpleBaseSelect;
import com.allerel.obj.SkuItem;

import java.util.List;

/**
 * Each instance is tied to one fragment and its host activity; create it after the fragment is
 * attached, because the constructor reads the host activity right away.
 */
public class OrderClickAction {

    private BaseFragment fragment;
    /**
     * Host activity captured at construction, used as the Context for every dialog and poster
     * except the one in addOrderToCart, which uses fragment.getContext().
     */
    private Context context;
    /**
     * Shared across all instances; it is recreated only when it is missing or was built for a
     * different activity, so two fragments in the same activity reuse one dialog and whichever
     * called cancelOrder last owns its listener.
     */
    public static DialogOrderCancel cancelDialog;

    public OrderClickAction(BaseFragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getHostActivity();
        // Comparing contexts keeps a dialog built for a previous activity from being shown on a
        // new one.
        if (cancelDialog == null || cancelDialog.getContext() != fragment.getHostActivity()) {
            cancelDialog = new DialogOrderCancel(fragment.getHostActivity(), fragment, null);
        }
    }

    /**
     * Shared callback for cancel and confirm-receipt requests: every handled outcome hides the
     * loading view first, then success optionally toasts message and forwards the container, while
     * HTTP failure, response error and session failure all run the base handling and then call
     * failed(); complete may be null.
     */
    private SessionCallback createRequestCallback(final ExecuteComplete complete, final String message) {
        return new SessionCallback() {
            @Override
            protected void onSuccess(ObjectContainer resultJSONObject) {
                fragment.hideLoading();
                if (message != null) {
                    ToastUtils.showToast(message);
                }
                if (complete != null) {
                    complete.complete(resultJSONObject);
                }
            }


            @Override
            public void onFailure(HttpException exception, String info) {
                super.onFailure(exception, info);
                fragment.hideLoading();
                if (complete != null) {
                    complete.failed();
                }
            }

            @Override
            protected void onResError(String res, String error) {
                super.onResError(res, error);
                fragment.hideLoading();
                if (complete != null) {
                    complete.failed();
                }
            }

            @Override
            protected void onSessionFail(String error) {
                super.onSessionFail(error);
                fragment.hideLoading();
                if (complete != null) {
                    complete.failed();
                }
            }
        };
    }

    /**
     * Shows a title, a message and a single negative button whose null listener just dismisses the
     * dialog.
     */
    public static void showAlertDialog(Context con, String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(con)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton("确定", null);
        if (builder instanceof AlertDialog.Builder) {
            VdsAgent.showAlertDialogBuilder(builder);
        } else {
            builder.show();
        }
    }

    /**
     * 取消订单中所有延期商品或单个商品
     */
    private void confirmCancelSku(final String id, final boolean isOrderId, final String name, final ExecuteComplete complete) {
        String msg = null;
        // isOrderId selects both the request key and the endpoint: true posts orderId to
        // cancelDelayOrderUrl, false posts orderSkuId to orderCancelSkuUrl, and the prompt names
        // the item only in the false case.
        if (!isOrderId) {
            msg = "您确定取消" + name + "吗?";
        } else {
            msg = "您确定取消所有延期商品吗?";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("提示").setMessage(msg)
                .setNegativeButton("再等等", null)
                .setPositiveButton("取消商品", new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        fragment.showLoading();
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty(!isOrderId ? "orderSkuId" : "orderId", id);
                        NetUtils.newPoster(context).setStringEntity(JsonUtils.toUrlParams(jsonObject))
                                .send(isOrderId ? ApiUrls.cancelDelayOrderUrl : ApiUrls.orderCancelSkuUrl,
                                        fragment.new FragmentNetRequestCallback() {
                                            @Override
                                            protected void onFailed(HttpException httpException, String errtype, String errmsg) {

                                            }

                                            @Override
                                            protected void onSucceeded(ObjectContainer container) {
                                                ToastUtils.showToast("取消成功!");
                                                // complete is called without a null check, so
                                                // callers must pass one; it receives an empty
                                                // container rather than the server response.
                                                complete.complete(new ObjectContainer<>());
                                            }
                                        });
                    }
                });
        if (builder instanceof AlertDialog.Builder) {
            VdsAgent.showAlertDialogBuilder(builder);
        } else {
            builder.show();
        }
    }

    public static void openGoodsDetail(String goodsID) {
        Bundle b = new Bundle();
        b.putString("goodsID", goodsID);
        FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(GoodsDetailFragment.class, b, true), 300L);
    }

    private void openSettingSalePrice(String orderId) {
        Bundle args = new Bundle();
        args.putString("orderId", orderId);
        fragment.startFragment(SettingSalePriceFragment.class, args);
    }

    /**
     * Routes by action code: 10 goes to payOrder, 55 and 56 to cancelOrder, 57 and 58 to
     * confirmCancelSku, 14 to openSettingSalePrice and 70 to addOrderToCart. Codes 20, 30, 35, 40
     * and 60 act only when args[0] is a SkuItem. Any other code does nothing.
     */
    public void handleAction(int action, OrderItem item, final ExecuteComplete complete, Object... args) {
        if (action == 10) {
            payOrder(item.getOrderId(), item.getOrderPrice(), complete);
        } else if (action == 56 || action == 55) {
            cancelOrder(item.getOrderId(), complete);
        } else if (action == 35 || action == 30 || action == 40 || action == 20) {
            // Code 35 opens logistics info and 20, 30 or 40 open the progress page, both keyed by
            // the SKU's orderSkuId.
            if (args != null && args[0] instanceof SkuItem) {
                if (action == 35) {
                    openWuliuInfo(((SkuItem) args[0]).getOrderSkuId());
                } else {
                    openOrderProgress(((SkuItem) args[0]).getOrderSkuId());
                }
            }

        } else if (action == 60) {
            if (args != null && args[0] instanceof SkuItem) {
                openRefundDetail(((SkuItem) args[0]).getOrderSkuId());
            }
        } else if (action == 57) {
            // Unlike the branches above, this one does not check args, so code 57 requires a
            // SkuItem at args[0].
            confirmCancelSku(((SkuItem) args[0]).getOrderSkuId(), false, ((SkuItem) args[0]).getItemName(), complete);
        } else if (action == 58) {
            // Code 58 cancels by order id, which confirmCancelSku treats as cancelling every
            // delayed item in the order.
            confirmCancelSku(item.getOrderId(), true, null, complete);
        } else if (action == 14) {
            openSettingSalePrice(item.getOrderId());
        } else if (action == 70) {
            addOrderToCart(item);
        }
    }

    //加入购物车
    public void addOrderToCart(OrderItem item) {
        // The catch only covers exceptions thrown while building and sending the request, not
        // failures reported later to the callback.
        try {
            fragment.showLoading();
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("orderId", item.getOrderId());
            NetUtils.newPoster(fragment.getContext()).setStringEntity(JsonUtils.toUrlParams(jsonObject))
                    .send(ApiUrls.orderRebuyUrl,
                            fragment.new FragmentNetRequestCallback() {
                                @Override
                                protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                                }

                                @Override
                                protected void onSucceeded(ObjectContainer container) {
                                    //去购物车
                                    Bundle b = new Bundle();
                                    // The cart is opened with isShowBarView set to false.
                                    b.putBoolean("isShowBarView", false);
                                    fragment.startFragment(CartFragment.class, b);
                                }
                            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Null items and empty order lists do nothing. Exactly one order opens its detail page
     * directly, and two or more open PackagesOrderFragment with the whole SkuItem serialized under
     * "data".
     */
    public void openSkuOrderInfo(SkuItem item) {
        if (item != null && !ListUtils.isEmpty(item.getOrderInfo())) {
            if (item.getOrderInfo().size() > 1) {
                Bundle b = new Bundle();
                b.putSerializable("data", item);
                FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(PackagesOrderFragment.class, b, true), 300L);
            } else {
                openOrderDetail(item.getOrderInfo().get(0).orderId);
            }
        }
    }

    public void openOrderDetail(String orderId) {
        Bundle b = new Bundle();
        b.putString("orderId", orderId);
        FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(OrderDetailFragment.class, b, true), 300L);
    }

    /**
     * Reconfigures the shared dialog on every call, so the fragment, order id and listener from an
     * earlier call are overwritten before it is shown again.
     */
    public void cancelOrder(final String orderId, final ExecuteComplete callback) {
        cancelDialog.setFragment(fragment);
        cancelDialog.setOrderId(orderId);
        cancelDialog.setOnSureListener(new DialogSingleSelect.OnSure() {
            @Override
            public void sure(List<BaseSelect> datas, BaseSelect select) {
                JsonObject job = new JsonObject();
                job.addProperty("orderId", orderId);
                // The selected option is cast to SimpleBaseSelect, so the dialog's choices must be
                // of that type; its key is sent as cancelType.
                job.addProperty("cancelType", ((SimpleBaseSelect) select).getKey());
                //业务请求
                fragment.showLoading();
                NetUtils.newPoster(context).setStringEntity(JsonUtils.toUrlParams(job)).send(ApiUrls.orderCancelUrl2, createRequestCallback(callback, "取消成功"));
            }
        });
        cancelDialog.show();
    }

    //打开快递信息
    public void openExpressInfo(String companyId, String expressNo) {
        Bundle b = new Bundle();
        b.putString("companyId", companyId);
        b.putString("expressNo", expressNo);
        FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(WuliuInfoFragment.class, b, true), 300L);
    }

    //支付订单
    public void payOrder(String orderId, String price, final ExecuteComplete callback) {
        BaseNetResult orderInfo = new BaseNetResult();
        orderInfo.orderId = orderId;
        orderInfo.orderPrice = price;
        new DialogSelectPay(context, fragment, orderInfo) {
            @Override
            public void payResult(BaseNetResult orderInfo, boolean isSuccess) {
                // callback receives the same container, with data string "2", whether or not
                // payment succeeded, because isSuccess is not passed on; callback must be
                // non-null, and it runs before the dialog's own payResult handling.
                ObjectContainer result = new ObjectContainer();
                result.setDataString("2");
                callback.complete(result);
                super.payResult(orderInfo, isSuccess);
            }
        }.show();
    }

    /**
     * The confirm action sits on the neutral button and the negative button only dismisses; the
     * request identifies the shipment by expressNo and companyId rather than by order id.
     */
    public void confirmReceipt(final String expressNo, final String companyId, final ExecuteComplete callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("提示").setMessage("确认收货么?")
                .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        JsonObject jsobj = new JsonObject();
                        jsobj.addProperty("expressNo", expressNo);
                        jsobj.addProperty("companyId", companyId);
                        fragment.showLoading();
                        NetUtils.newPoster(context).setStringEntity(JsonUtils.toUrlParams(jsobj)).send(ApiUrls.confirmReceiptUrl, createRequestCallback(callback, "确认收货成功"));
                    }
                })
                .setNegativeButton("取消", null);
        if (builder instanceof AlertDialog.Builder) {
            VdsAgent.showAlertDialogBuilder(builder);
        } else {
            builder.show();
        }
    }


    /**
     * params is the SKU's orderSkuId when called from handleAction.
     */
    public void openWuliuInfo(String params) {
        Bundle b = new Bundle();
        b.putString("params", params);
        FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(WuliuInfoFragment.class, b, true), 300L);
    }


    /**
     * Same Bundle layout as openWuliuInfo and openRefundDetail, each storing one string under
     * "params"; only the target fragment class differs.
     */
    public void openOrderProgress(String params) {
        Bundle b = new Bundle();
        b.putString("params", params);
        FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(OrderProgress.class, b, true), 300L);
    }

    public void openRefundDetail(String params) {
        Bundle b = new Bundle();
        b.putString("params", params);
        FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(RefundDetail.class, b, true), 300L);
    }


    /**
     * Outcome listener for order actions. Through createRequestCallback, success calls complete()
     * and every failure path calls failed(). confirmCancelSku and payOrder only ever call
     * complete().
     */
    public interface ExecuteComplete {
        void complete(ObjectContainer container);

        void failed();
    }
}
