/*
 * Builds and drives the order-submission screen around one OrderCommit object. That object comes
 * either from the fragment arguments or from a fetch, and every section is filled from it: notice,
 * address, goods, delivery, coupon, price lines, total and countdown. Address, delivery-company
 * and coupon choices are written back into the shared orderCommit, and the page is then refetched
 * with those choices as query parameters. Each successful fetch redraws the whole screen through
 * openNetSettings. Pressing pay checks the items, address and delivery, posts the order as JSON
 * and opens a payment dialog on success. createContentView must run before any update method,
 * since all of them use the views it looks up.
 */
package com.allerel.gui.fragment.goods;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.help.TextViewHelper;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.HtmlUtil;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.ListUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.common.tools.ViewUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.update.DataObserver;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.facebook.drawee.drawable.ScalingUtils;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.AddressEditFragment;
import com.allerel.gui.fragment.AddressSelectorFragment;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.order.OrderClickAction;
import com.allerel.gui.fragment.order.OrderDetailFragment;
import com.allerel.gui.widget.dialog.CouponSelectDialog;
import com.allerel.gui.widget.dialog.DialogSelectPay;
import com.allerel.gui.widget.dialog.DialogSingleSelect;
import com.allerel.manager.ApiUrls;
import com.allerel.manager.CustomerServiceManager;
import com.allerel.obj.BaseNetResult;
import com.allerel.obj.BaseSelect;
import com.allerel.obj.Express;
import com.allerel.obj.HolderDefault;
import com.allerel.obj.SimpleBaseSelect;
import com.allerel.obj.UserCoupon;
import com.allerel.obj.addressVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提交订单
 */

public class OrderCommitFragment extends BaseFragment {
    /**
     * Item id string read from the "params" argument. It is sent unchanged as the itemId query
     * value on every page fetch.
     */
    private String itemId;
    /**
     * Page data read by every update method and every selection handler. A successful fetch
     * replaces it wholesale, so the choices that persist are the ones echoed back in the server's
     * reply.
     */
    private OrderCommit orderCommit;

    private View noticeView;
    private View addAddressView, selectAddressView,
            infoGoodsView, expressView, couponView;
    private LinearLayout itemContainer;
    private ListView infoListView;
    private ArrayAdapter<BaseNetResult> payInfoAdapter;

    private TextView priceTotalView;
    private TextView toPayView;
    private EditText remarkEdit;
    private CartCountDown countDown;

    /**
     * Set only in showPayDialog and never cleared in this class. Once the first payment dialog
     * exists, onFragmentResumed stops refetching the page.
     */
    private DialogSelectPay payDialog;

    /**
     * Toggles the remark input section rather than any dialog: visible when
     * orderCommit.showRemark() is true, gone otherwise. It runs last in openNetSettings and needs
     * orderCommit to be non-null.
     */
    private void dismissLoadingDialog() {
        if (orderCommit.showRemark()) {
            contentView.findViewById(R.id.parRemark).setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.parRemark).setVisibility(View.GONE);
        }
    }

    private void updateNotice() {
        // Hidden first so that a notice from an earlier fetch disappears when the new data has
        // none.
        noticeView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(orderCommit.getNotice())) {
            noticeView.setVisibility(View.VISIBLE);
            TextView tvNotice = (TextView) noticeView.findViewById(R.id.tvNotice);
            tvNotice.setText(orderCommit.getNotice());
            // The detail link shows the full notice in a dialog. The text is read when the link is
            // tapped, so the dialog reflects the latest orderCommit.
            noticeView.findViewById(R.id.tvDetail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(hostContext)
                            .setTitle("提示")
                            .setMessage(orderCommit.getNotice())
                            .setNeutralButton("确定", null);
                    dlg.show();
                }
            });
        }
    }

    private void updateAddress() {
        //收货人信息
        selectAddressView.setVisibility(View.GONE);
        addAddressView.setVisibility(View.GONE);
        if (orderCommit.getAddress() != null) {
            selectAddressView.setVisibility(View.VISIBLE);
            TextView tvMain = (TextView) selectAddressView.findViewById(R.id.tvMain);
            // Name and phone are joined by two spaces on the first line, with the full address on
            // the second.
            tvMain.setText(orderCommit.getAddress().getUserName() + "  " + orderCommit.getAddress().getPhone());
            TextView tvSecond = (TextView) selectAddressView.findViewById(R.id.tvSecond);
            tvSecond.setText(orderCommit.getAddress().getFull());
            selectAddressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This class applies a selected address in the observer keyed
                    // "address_select", registered in onAttach.
                    FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(AddressSelectorFragment.class, null, true), 300);
                }
            });
        } else {
            addAddressView.setVisibility(View.VISIBLE);
            addAddressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The editor is opened with "use" set to true. This class applies an added
                    // address in the observer keyed "add_address".
                    Bundle b = new Bundle();
                    b.putBoolean("use", true);
                    FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(AddressEditFragment.class, b, true), 300);
                }
            });
        }
    }

    private void updateGoodsInfo() {
        //购买商品信息
        View multiPar = infoGoodsView.findViewById(R.id.more);
        View singlePar = infoGoodsView.findViewById(R.id.single);
        multiPar.setVisibility(View.GONE);
        singlePar.setVisibility(View.GONE);
        if (!ListUtils.isEmpty(orderCommit.getNormalItemList())) {
            if (orderCommit.getNormalItemList().size() > 1) {
                multiPar.setVisibility(View.VISIBLE);
                TextView itemCountView = (TextView) infoGoodsView.findViewById(R.id.itemCount);
                // Example: three valid items display "共3款".
                itemCountView.setText("共" + orderCommit.getNormalItemList().size() + "款");
                infoGoodsView.findViewById(R.id.toNormalList).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle b = new Bundle();
                        b.putString("title", "商品清单");
                        // The list page receives the title, the total price string and the item
                        // list itself as a Serializable.
                        b.putString("price", orderCommit.getNormalItemTotalPrice());
                        b.putSerializable("data", orderCommit.getNormalItemList());
                        FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(CommitListFragment.class, b, true), 300);
                    }
                });

                // Cleared before refilling so repeated refreshes don't stack duplicate thumbnails.
                itemContainer.removeAllViews();
                // Each thumbnail is a 70dp square with 10dp of spacing to its right.
                int imgWidth = DensityUtils.dpToPx(70.0F);
                int space = DensityUtils.dpToPx(10.0F);
                for (final CartInfo.CartItem cart : orderCommit.getNormalItemList()) {
                    UrlImageView imgView = new UrlImageView(hostContext);
                    imgView.getHierarchy().setPlaceholderImage(R.mipmap.bg_loading, ScalingUtils.ScaleType.CENTER_CROP);
                    imgView.setUrl(cart.getItemCover());
                    imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Every thumbnail reuses the id img1. This works because each one sits in its
                    // own RelativeLayout, and the ALIGN_BOTTOM rule below resolves only among
                    // siblings.
                    imgView.setId(R.id.img1);

                    RelativeLayout parView = new RelativeLayout(hostContext);
                    parView.addView(imgView, imgWidth, imgWidth);

                    TextView lab = new TextView(hostContext);
                    lab.setGravity(Gravity.CENTER);
                    lab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0F);
                    lab.setBackgroundColor(Color.parseColor("#7d000000"));
                    lab.setTextColor(Color.WHITE);
                    // The label is as wide as the image and 20dp tall, pinned to the image's
                    // bottom edge over a translucent black background.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgWidth, DensityUtils.dpToPx(20.0F));
                    lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.img1);
                    parView.addView(lab, lp);
                    CartInfo.Labs.setLabelView(lab, cart.getPicTip(), 0);

                    itemContainer.addView(parView, imgWidth, imgWidth);
                    // LinearLayout.addView with a width and height creates
                    // LinearLayout.LayoutParams. That makes the cast valid and lets the margin be
                    // set after the view is added.
                    LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) parView.getLayoutParams();
                    lp2.rightMargin = space;
                    parView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderClickAction.openGoodsDetail(cart.getItemId());
                        }
                    });
                }
            } else {
                singlePar.setVisibility(View.VISIBLE);
                final HolderDefault holder = new HolderDefault(singlePar);
                // Reading index 0 alone is enough, because this branch runs only when the list has
                // exactly one item.
                final CartInfo.CartItem singleItem = orderCommit.getNormalItemList().get(0);
                ((UrlImageView) holder.imgMain).setUrl(singleItem.getItemCover());
                holder.tvMain.setText(singleItem.getItemName());
                holder.tvSecond.setText(singleItem.getCartDetailStr());
                // Tapping the spec line shows the item name and full spec text in a dialog.
                // Tapping elsewhere on the row opens the goods detail.
                holder.tvSecond.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderClickAction.showAlertDialog(v.getContext(), singleItem.getItemName(), singleItem.getCartDetailStr());
                    }
                });
                holder.tv1.setText(singleItem.getSalePriceView());
                holder.tv3.setText(singleItem.getItemCountView());
                CartInfo.Labs.setLabelView(holder.tv4, singleItem.getPicTip(), 0);
                singlePar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderClickAction.openGoodsDetail(singleItem.getItemId());
                    }
                });
            }
        }

        //失效的商品
        View invalidPar = infoGoodsView.findViewById(R.id.invalidPar);
        // The listener is attached even when the row ends up hidden. It reads the invalid list
        // when tapped, so it always uses the current data.
        invalidPar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("title", "失效商品");
                b.putSerializable("data", orderCommit.getInvalidItemList());
                FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(CommitListFragment.class, b, true), 300);
            }
        });

        if (ListUtils.isEmpty(orderCommit.getInvalidItemList())) {
            invalidPar.setVisibility(View.GONE);
        } else {
            // Example: two invalid items produce text that begins with "2款".
            invalidPar.setVisibility(View.VISIBLE);
            ((TextView) invalidPar.findViewById(R.id.tvInvalid))
                    .setText(orderCommit.getInvalidItemList().size() + "款商品已失效 失效商品部参与结算");
        }
    }

    private void updateExpressInfo() {
        //配送方式
        expressView.findViewById(R.id.toExpressInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(hostContext)
                        .setTitle("提示")
                        .setMessage(orderCommit.getExpressInfo())
                        .setNegativeButton("朕知道了", null);
                dlg.show();
            }
        });
        expressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseExpress();
            }
        });
        TextView tvMain = (TextView) expressView.findViewById(R.id.tvMain);
        // Cleared first so that a previous fetch's selection does not remain when the new data has
        // none selected.
        tvMain.setText("");
        if (orderCommit.getExpressSelected() != null) {
            tvMain.setText(orderCommit.getExpressSelected());
        }
    }

    private void updateCouponInfo() {
        //优惠券
        couponView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCoupon();
            }
        });
        // The arrow uses INVISIBLE, so its space is kept, while the count badge uses GONE and
        // collapses.
        couponView.findViewById(R.id.icEnter).setVisibility(View.INVISIBLE);
        TextView tv2 = (TextView) couponView.findViewById(R.id.tv2);
        tv2.setVisibility(View.GONE);
        TextView tvSecond = (TextView) couponView.findViewById(R.id.tvSecond);
        if (!ListUtils.isEmpty(orderCommit.getCouponList())) {
            couponView.findViewById(R.id.icEnter).setVisibility(View.VISIBLE);
            tv2.setVisibility(View.VISIBLE);
            // Example: with two coupons the badge reads "2张可用" and the second line is blank. With
            // no coupons the second line reads "无可用".
            tv2.setText(orderCommit.getCouponList().size() + "张可用");
            tvSecond.setText("");
        } else {
            tvSecond.setText("无可用");
        }

        // A selected coupon overrides either text and is drawn in the accent colour #FE6A37
        // through HTML.
        if (orderCommit.getCouponSelected() != null) {
            tvSecond.setText(HtmlUtil.parseHtml(String.format("<font color='#FE6A37'>%s</font>", orderCommit.getCouponSelected())));
        }
    }

    private void updatePayInfo() {
        // Replaces all rows at once. ArrayAdapter's clear and addAll notify the ListView by
        // default, so no separate refresh call is made.
        payInfoAdapter.clear();
        payInfoAdapter.addAll(orderCommit.getPayInfo());
    }

    private void updateTotalPrice() {
        //结算
        priceTotalView.setText(
                HtmlUtil.parseHtml(String.format("需支付　<font color='#FE6A37'>%s</font>　<font color='#979797'>%s</font>",
                        orderCommit.getTotalOrderPrice(), orderCommit.getDesc())));
        countDown.setCountDown(orderCommit.getRemainderTime(), orderCommit.getRemainderText());
    }

    //选择配送方式
    private void chooseExpress() {
        // With no delivery options, only a toast appears and no dialog opens.
        if (ListUtils.isEmpty(orderCommit.getExpressType())) {
            ToastUtils.showToast("没有可选数据");
        } else {
            new DialogSingleSelect(hostContext, (ArrayList) orderCommit.getExpressType(), "请选择物流公司", new DialogSingleSelect.OnSure() {
                @Override
                public void sure(List<BaseSelect> select, BaseSelect mustSelect) {
                    // The list returned by the dialog, with its selection state, replaces the
                    // stored options. The refetch then sends the first selected entry as
                    // companyId.
                    orderCommit.setExpressType((ArrayList) select);
                    loadOrderCommit(ApiUrls.orderSubmitPageUrl);
                }
            }).show();
        }
    }

    //选择优惠券
    private void chooseCoupon() {
        if (ListUtils.isEmpty(orderCommit.getCouponList())) {
            ToastUtils.showToast("没有可选数据");
        } else {
            new CouponSelectDialog(hostContext, (ArrayList) orderCommit.getCouponList(), new DialogSingleSelect.OnSure() {
                @Override
                public void sure(List<BaseSelect> select, BaseSelect mustSelect) {
                    // When the dialog reports no required selection, the list is passed through
                    // SimpleBaseSelect.setAll with false before it is stored. Otherwise it is
                    // stored as returned. Both paths then refetch the page so the coupon choice
                    // goes out as couponId.
                    if (mustSelect == null) {
                        ArrayList slist = (ArrayList) select;
                        SimpleBaseSelect.setAll(slist, false);
                        orderCommit.setCouponList(slist);
                    } else {
                        orderCommit.setCouponList((ArrayList) select);
                    }
                    loadOrderCommit(ApiUrls.orderSubmitPageUrl);
                }
            }).show();
        }
    }

    //订单提交
    private void submitOrder() {
        // Checks run in this order: valid items, then address, then delivery company. Each failure
        // shows its own message and returns before any request is sent.
        if (orderCommit != null) {
            //禁止重复点击
            ViewUtils.disableViewTemporarily(toPayView, 1000L);

            JsonObject params = new JsonObject();
            ArrayList<CartInfo.CartItem> cartList = orderCommit.getNormalItemList();
            if (ListUtils.isEmpty(cartList)) {
                ToastUtils.showToast("无有效商品");
            } else {
                //商品清单
                String itemIdString = "";
                // Builds a comma-prefixed id list whose leading comma is cut by substring(1).
                // Example: ids 5 and 9 build ",5,9", which is sent as "5,9". The list is known to
                // be non-empty here, so the substring cannot go out of range.
                for (CartInfo.CartItem item : cartList) {
                    itemIdString += "," + item.getItemId();
                }
                params.addProperty("itemId", itemIdString.substring(1));
                if (orderCommit.getAddress() != null) {
                    //收货地址
                    params.addProperty("addressId", orderCommit.getAddress().getAddressId());

                    // Only the first selected delivery entry is used, and it is cast to Express.
                    ArrayList expressList = SimpleBaseSelect.getSelect(orderCommit.getExpressType());
                    if (!ListUtils.isEmpty(expressList)) {
                        //物流id
                        params.addProperty("companyId", ((Express) expressList.get(0)).getCompanyId());
                        //优惠券id
                        ArrayList couponList = SimpleBaseSelect.getSelect(orderCommit.getCouponList());
                        if (!ListUtils.isEmpty(couponList)) {
                            params.addProperty("couponId", ((UserCoupon) couponList.get(0)).getCouponUid());
                        }
                        //备注
                        params.addProperty("remark", remarkEdit.getEditableText().toString());
                        showLoading();
                        NetUtils.newPoster(hostContext).setStringEntity(JsonUtils.toJson(params))
                                .send(ApiUrls.saveOrderUrl, new FragmentNetRequestCallback() {

                                    @Override
                                    protected Class getClassT() {
                                        return BaseNetResult.class;
                                    }

                                    @Override
                                    protected void onSucceeded(ObjectContainer container) {
                                        // There are three outcomes. An errorMessage shows a
                                        // dialog; otherwise an orderId opens the payment dialog.
                                        // Anything else, including an empty value list, falls
                                        // through to the error toast.
                                        if (!container.getValues().isEmpty()) {
                                            final BaseNetResult result = (BaseNetResult) container.getValues().get(0);
                                            if (!TextUtils.isEmpty(result.errorMessage)) {
                                                AlertDialog.Builder dlg = new AlertDialog.Builder(hostContext)
                                                        .setTitle("提示")
                                                        .setMessage(result.errorMessage)
                                                        .setNeutralButton(result.errorType == 2 ? "返回进货车" : "刷新", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                if (result.errorType == 2) {
                                                                    FragmentManager.getInstance().popTopFragment();
                                                                } else {
                                                                    loadOrderCommit(ApiUrls.orderSubmitPageUrl);
                                                                }
                                                            }
                                                        });
                                                dlg.show();
                                                return;
                                            } else if (!TextUtils.isEmpty(result.orderId)) {
                                                showPayDialog(result);
                                                return;
                                            }
                                        }
                                        ToastUtils.showToast("服务器数据错误!");
                                    }

                                    @Override
                                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                                    }
                                });
                    } else {
                        ToastUtils.showToast("请选择配送方式");
                    }
                } else {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(hostContext)
                            .setTitle("提示")
                            .setMessage("亲,收货地址不能为空哦~")
                            .setNegativeButton("取消", null)
                            .setNeutralButton(HtmlUtil.parseHtml("<font color='#FE6A37'>去填写</font>"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    addAddressView.performClick();
                                }
                            });
                    dlg.show();
                }
            }
        }
    }

    private void showPayDialog(BaseNetResult result) {
        // The anonymous subclass keeps the dialog's own payResult handling. On a failed payment it
        // also opens the order detail for the created order, with backTop set to true.
        payDialog = new DialogSelectPay(hostContext, this, result) {
            @Override
            public void payResult(BaseNetResult result, boolean succeeded) {
                super.payResult(result, succeeded);
                if (!succeeded) {
                    Bundle b = new Bundle();
                    b.putString("orderId", result.orderId);
                    b.putBoolean("backTop", true);
                    FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(OrderDetailFragment.class, b, true), 300);
                }
            }
        };
        // The field stays set after this point, which stops the refetch in onFragmentResumed.
        payDialog.show();
    }

    //加载提交订单的数据
    private void loadOrderCommit(String url) {
        // Builds a GET query from itemId plus whatever address, delivery company and coupon are
        // currently selected. Example: item "12" with address 3 and nothing else chosen gives url
        // + "?itemId=12&addressId=3". When orderCommit is null, only itemId is sent.
        showLoading();
        url += "?itemId=" + itemId;
        if (orderCommit != null) {
            if (orderCommit.getAddress() != null) {
                //收货地址
                url += "&addressId=" + orderCommit.getAddress().getAddressId();
            }

            ArrayList expressList = SimpleBaseSelect.getSelect(orderCommit.getExpressType());
            if (!ListUtils.isEmpty(expressList)) {
                //物流id
                url += "&companyId=" + ((Express) expressList.get(0)).getCompanyId();
            }
            //优惠券id
            ArrayList couponList = SimpleBaseSelect.getSelect(orderCommit.getCouponList());
            if (!ListUtils.isEmpty(couponList)) {
                url += "&couponId=" + ((UserCoupon) couponList.get(0)).getCouponUid();
            }
        }

        // Used for both the first load and every later refresh. Only the base url differs between
        // callers.
        NetUtils.newGetter(hostContext).send(url, new FragmentNetRequestCallback() {
            @Override
            protected Class getClassT() {
                return OrderCommit.class;
            }

            @Override
            public boolean getUseJsonParse() {
                return true;
            }

            @Override
            protected void onSucceeded(ObjectContainer container) {
                // An empty reply shows the empty state and keeps the previous orderCommit
                // untouched.
                if (ListUtils.isEmpty(container.getValues())) {
                    showEmptyState(true);
                } else {
                    // The page object is taken from getResult, not from the value list, and JSON
                    // parsing is switched on above for this response.
                    orderCommit = (OrderCommit) container.getResult();
                    openNetSettings();
                }
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                showEmptyState(true);
            }
        });
    }

    @Override
    protected boolean postLazyLoad() {
        if (orderCommit != null) {
            openNetSettings();
        } else {
            loadOrderCommit(ApiUrls.orderToPayUrl);
            return true;
        }
        return false;
    }

    private void openNetSettings() {
        // A null orderCommit shows the empty state, and none of the sections are touched.
        if (orderCommit == null) {
            showEmptyState(true);
        } else {
            // A server error message is shown in a dialog, but all sections are still rendered
            // from the same data afterwards.
            if (!TextUtils.isEmpty(orderCommit.getErrorMessage())) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(hostContext)
                        .setTitle("提示")
                        .setMessage(orderCommit.getErrorMessage())
                        .setNeutralButton("确定", null);
                dlg.show();
            }

            //显示的组件
            updateNotice();
            updateAddress();
            updateGoodsInfo();
            updateExpressInfo();
            updateCouponInfo();
            updatePayInfo();
            updateTotalPrice();

            dismissLoadingDialog();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments must be present. "params" holds the item id, and "data" may hold a preloaded
        // OrderCommit that lets postLazyLoad skip the first fetch.
        itemId = getArguments().getString("params");
        orderCommit = (OrderCommit) getArguments().getSerializable("data");

        // Both observers do the same work under different keys. Each takes the first element of
        // the first array as the new address, stores it, redraws the address rows and refetches
        // with the new addressId. isActive reports the inherited active flag.
        addContentUpdate(new DataObserver() {
            @Override
            public String getKey() {
                return "add_address";
            }

            @Override
            public boolean isActive() {
                return active;
            }

            @Override
            public void onContentUpdated(List<Object[]> arr) {
                if (orderCommit != null) {
                    // The address is stored only when page data already exists. The refetch below
                    // runs either way.
                    orderCommit.setAddress((addressVo) arr.get(0)[0]);
                }
                updateAddress();
                loadOrderCommit(ApiUrls.orderSubmitPageUrl);
            }
        });
        addContentUpdate(new DataObserver() {
            @Override
            public String getKey() {
                return "address_select";
            }

            @Override
            public boolean isActive() {
                return active;
            }

            @Override
            public void onContentUpdated(List<Object[]> arr) {
                if (orderCommit != null) {
                    // Same handling as the "add_address" observer, applied to an address picked
                    // from the selector.
                    orderCommit.setAddress((addressVo) arr.get(0)[0]);
                }
                updateAddress();
                loadOrderCommit(ApiUrls.orderSubmitPageUrl);
            }
        });
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        // Refetches on resume only while the inherited visible flag is false and no payment dialog
        // has been created yet.
        if (!visible && payDialog == null) {
            loadOrderCommit(ApiUrls.orderSubmitPageUrl);
        }
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Title bar with a back arrow and a help icon. The help icon opens customer-service chat
        // with "提交订单页" as the source parameter.
        TitleViewBuilder builder = new TitleViewBuilder(hostContext).title("提交订单").leftImage(R.mipmap.icon_arrow_left);
        builder.rightImage(R.mipmap.ic_helper).rightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("source", "提交订单页");
                CustomerServiceManager.startChat(params, hostContext, "提交订单");
            }
        });

        // Inflated without a parent, then wrapped in RefreshLoadLayout together with the title
        // view at the end of this method.
        View view = inflater.inflate(R.layout.fm_order_commit, null);
        noticeView = view.findViewById(R.id.notice);
        addAddressView = view.findViewById(R.id.addAddress);
        selectAddressView = view.findViewById(R.id.selectAddress);
        infoGoodsView = view.findViewById(R.id.infoGoods);
        itemContainer = (LinearLayout) infoGoodsView.findViewById(R.id.parItem);
        expressView = view.findViewById(R.id.parExpress);
        couponView = view.findViewById(R.id.parCoupon);
        infoListView = (ListView) view.findViewById(R.id.infoList);
        // Rows use item_order_commit. The base adapter first fills tv3 from each item's toString;
        // getView then overwrites tv3 with value and splits key across tv1 and tv2.
        payInfoAdapter = new ArrayAdapter<BaseNetResult>(hostContext, R.layout.item_order_commit, R.id.tv3) {
            @NonNull
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextViewHelper.setSplitText(getItem(position).key, (TextView) v.findViewById(R.id.tv1), (TextView) v.findViewById(R.id.tv2));
                TextView tv3 = (TextView) v.findViewById(R.id.tv3);
                tv3.setText(getItem(position).value);
                // A deprecated value of 0 draws tv3 with strikethrough, and any other value sets
                // only anti-aliasing. Both branches assign the flags explicitly, so a recycled row
                // never keeps a stale strikethrough.
                if (getItem(position).deprecated == 0) {
                    tv3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//添加删除线
                } else {
                    tv3.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);//去掉删除线
                }
                return v;
            }
        };
        infoListView.setAdapter(payInfoAdapter);
        priceTotalView = (TextView) view.findViewById(R.id.priceTotal);
        toPayView = (TextView) view.findViewById(R.id.toPay);
        // Every tap goes through submitOrder, which validates before posting anything.
        toPayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });
        remarkEdit = (EditText) view.findViewById(R.id.edit);
        countDown = (CartCountDown) view.findViewById(R.id.countDown);
        // The countdown view is given this fragment before any data is applied to it.
        countDown.setFragment(this);

        return new RefreshLoadLayout(hostContext, builder.getTitleView(), view, null, null, null);
    }
}
