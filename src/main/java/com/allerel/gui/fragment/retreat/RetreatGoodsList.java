/*
 * Shows the goods a user can return from one chosen warehouse, with a search bar, a photo-search
 * button and a bar that opens the return cart. On lazy load, loadDepots fetches a header object
 * that holds the warehouse list, the return clause and the cart count. On the first load it picks
 * a warehouse through selectDepot, which clears the list and asks loadGoods for page 1. loadGoods
 * fetches 20 items per page for selectedDepot and searchKeyword, and the refresh layout requests
 * later pages through onLoading and onRefreshing. Every loaded header also shows the clause
 * dialog, whose agree button unlocks after a countdown.
 */
package com.allerel.gui.fragment.retreat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.ScrollSwitchListener;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.gui.widget.WebView;
import com.base.common.gui.widget.dialog.ImageSelectorDialog;
import com.base.common.help.CuntDownHelper;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.HtmlUtil;
import com.base.common.tools.NetUtils;
import com.base.common.tools.PrefsUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.DeviceUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.gui.widget.TitleView;
import com.base.framework.net.ObjectContainer;
import com.facebook.drawee.drawable.ScalingUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.WebViewFragment;
import com.allerel.gui.fragment.goods.CartInfo;
import com.allerel.gui.fragment.order.OrderClickAction;
import com.allerel.gui.widget.dialog.DialogSingleSelect;
import com.allerel.gui.widget.dialog.RetreatSelectDialog;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.BaseNetResult;
import com.allerel.obj.BaseSelect;
import com.allerel.obj.HolderDefault;
import com.allerel.obj.SimpleBaseSelect;
import com.allerel.obj.SkuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the refresh layout's listener, so pull-to-refresh and load-more both end in
 * loadGoods.
 */
public class RetreatGoodsList extends BaseFragment implements RefreshLoadLayout.OnRefreshLoadListener {
    private AbsPullToRefreshListView listView;
    private RetreatAdapter adapter;
    private EditText searchEdit;
    /**
     * Sent with every goods request. Only the search icon, the clear icon and a warehouse pick
     * change it; typing in searchEdit alone does not.
     */
    private String searchKeyword;
    private TextView cartNumView;
    /**
     * Header object from the latest loadDepots. Its warehouses feed the depot dialog, and its
     * clause, cartQuantity and showImageSearch drive the clause dialog, the bottom bar and the
     * photo button.
     */
    private Depot depotData;
    /**
     * Warehouse whose goods are listed; while it is null, loadGoods sends no request and only
     * stops the refresh layout.
     */
    private Depot selectedDepot;
    /**
     * Built on the first toggle with the warehouse list current at that moment, then reused.
     */
    private RetreatSelectDialog depotDialog;
    private UrlImageView headerImage;
    private TextView titleView;
    private View bottomView;
    private ImageSelectorDialog imageSelectorDialog;
    private OrderClickAction orderClickAction;
    /**
     * Non-null only while the guide has not been dismissed on this device, so showGuide becomes a
     * no-op once it is cleared.
     */
    private ImageView guideImage;
    /**
     * Vertical header under the title bar, holding the title view and the 45dp fixed container
     * added in initListView.
     */
    private LinearLayout headerContainer;

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Builds the title bar, the scrolling list, the bottom bar and the optional guide overlay,
        // then returns them wrapped in one RefreshLoadLayout.
        orderClickAction = new OrderClickAction(this);

        //title
        TitleViewBuilder builder = new TitleViewBuilder(hostContext);
        builder.showRightButton()
                .title("可退商品")
                .leftImage(R.mipmap.icon_arrow_left)
                .rightImage(R.mipmap.icon_tuihuoguize)
                .rightClickListener(new OpenRetreatRuleListener(this));
        TitleView titleView = builder.getTitleView();

        ImageView msg = new ImageView(getHostActivity());
        msg.setImageResource(R.mipmap.btn_tuihuoxiaoxi);
        msg.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                //消息
                WebViewFragment.open("退货消息中心", ApiUrls.returnsClassroomUrl);
            }
        });
        // Places the message icon left of the title's right button and pulls it 5dp closer with a
        // negative margin; the 30dp minimum width keeps a usable tap area.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.LEFT_OF, R.id.title_view_right);
        lp2.addRule(RelativeLayout.ABOVE, R.id.tag_first);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp2.rightMargin = DensityUtils.dip2px(-5);
        msg.setMinimumWidth(DensityUtils.dip2px(30));
        titleView.addView(msg, lp2);

        // Keeps the title's centre text view, which refreshTitle and selectDepot later relabel
        // with the warehouse name.
        this.titleView = titleView.getCenterView();


        //title 下面
        View v = layoutInflater.inflate(R.layout.fm_retreat_goods_list, null);
        listView = (AbsPullToRefreshListView) v.findViewById(R.id.listView);

        headerContainer = new LinearLayout(getContext());
        headerContainer.setOrientation(LinearLayout.VERTICAL);


        headerContainer.addView(titleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Must run after headerContainer exists, because initListView adds the fixed search
        // container to it.
        initListView();

        bottomView = layoutInflater.inflate(R.layout.bottom_retreat_list, null);
        bottomView.findViewById(R.id.takePic).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The photo selector is created on first tap and reused; onActivityResult reads
                // its result file, so it must outlive the camera or gallery round trip.
                if (imageSelectorDialog == null) {
                    //创建选择图片
                    imageSelectorDialog = new ImageSelectorDialog(hostContext);
                }
                if (!imageSelectorDialog.isShowing()) {
                    imageSelectorDialog.show();
                }
            }
        });
        cartNumView = (TextView) bottomView.findViewById(R.id.cartNum);
        cartNumView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                openRetreatCart();
            }
        });

        RefreshLoadLayout loadLayout = new RefreshLoadLayout(getHostActivity(), headerContainer, v, bottomView, listView, this);

        RelativeLayout.LayoutParams plParams = (RelativeLayout.LayoutParams) loadLayout.findViewById(R.id.layout_pl).getLayoutParams();
        // Moves layout_pl up by 45dp, the same height as the search containers.
        plParams.topMargin = -DensityUtils.dip2px(45);


        // The overlay is added hidden and only shown by showGuide. Tapping it stores the flag, so
        // later visits never create it again.
        if (!PrefsUtils.getBoolean("guid_retreat_list", false)) {
            guideImage = new ImageView(getHostActivity());
            guideImage.setImageResource(R.mipmap.img_yindao_tuihuojindu);
            loadLayout.addView(guideImage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            guideImage.setVisibility(View.GONE);
            guideImage.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    guideImage.setVisibility(View.GONE);
                    PrefsUtils.putBoolean("guid_retreat_list", true);
                    // Clearing the field makes later showGuide calls do nothing.
                    guideImage = null;
                }
            });
            guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        return loadLayout;
    }

    /**
     * Builds the list header: a 65dp progress image above a 45dp container holding the search bar,
     * plus a second, empty 45dp container in headerContainer.
     */
    private void initListView() {
        headerImage = new UrlImageView(getHostActivity());
        headerImage.getHierarchy().setPlaceholderImage(R.mipmap.bg_loading, ScalingUtils.ScaleType.CENTER_CROP);

        //可滑动的 布局
        LinearLayout layout = new LinearLayout(getHostActivity());
        layout.addView(headerImage, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(65));
        layout.setOrientation(LinearLayout.VERTICAL);


        LinearLayout inadaptive = new LinearLayout(getHostActivity());
        layout.addView(inadaptive, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(45));
        View titleView = layoutInflater.inflate(R.layout.heder_retreat_search, null);//工具条
        inadaptive.addView(titleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Passing false makes the header rows unselectable, so taps on the image or the search bar
        // are not treated as list item clicks.
        listView.addHeaderView(layout, null, false);


        //固定布局
        LinearLayout fixed = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(45));
        headerContainer.addView(fixed, layoutParam);
        // ScrollSwitchListener receives both 45dp containers, the search bar and the 65dp image
        // height.
        listView.setOnScrollListener(new ScrollSwitchListener(inadaptive, fixed, titleView, 0, DensityUtils.dip2px(65), DensityUtils.dip2px(45)));


        adapter = new RetreatAdapter(getHostActivity());
        listView.setAdapter(adapter);

        searchEdit = (EditText) titleView.findViewById(R.id.editSearch);
        titleView.findViewById(R.id.icClear).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                searchEdit.setText("");
                searchKeyword = "";
                // Clearing resets the keyword and reloads page 1, so the list returns to the
                // unfiltered goods of the current warehouse.
                loadGoods(1);
            }
        });
        titleView.findViewById(R.id.icSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // An empty field only shows a toast and keeps the previous keyword and list.
                if (TextUtils.isEmpty(searchEdit.getEditableText().toString())) {
                    ToastUtils.showToast("请输入商品编码或商品类别");
                } else {
                    searchKeyword = searchEdit.getEditableText().toString();
                    loadGoods(1);
                }
            }
        });
    }

    final void openRetreatRule() {
        startFragment(RetreatRule.class, null);
    }

    private void openRetreatCart() {
        startFragment(RetreatCart.class, null);
    }

    /**
     * Empties the whole return cart on the server. On success the bottom bar count is reset to 0;
     * a failure leaves the count as it was.
     */
    private void clearCart() {
        showLoading();
        NetUtils.newGetter(getHostActivity()).send(ApiUrls.returnsCartDeleteAllUrl, new FragmentNetRequestCallback() {
            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {

            }

            @Override
            protected void onSucceeded(ObjectContainer objectContainer) {
                ToastUtils.showToast("清空成功");
                updateCartCount(0);
            }
        });
    }

    /**
     * Called after the clause is agreed to, or right away when there is no clause.
     */
    private void showGuide() {
        if (guideImage != null) {
            guideImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the photo button when the header allows image search, then either gates the page
     * behind the clause dialog or goes straight to the guide.
     */
    private void showClauseDialog() {
        if (depotData != null && depotData.canTake()) {
            bottomView.findViewById(R.id.takePic).setVisibility(View.VISIBLE);
        }
        if (depotData != null && depotData.clause != null) {
            // Cancel pops this fragment, so the only way to stay on the page is to agree.
            // setCancelable(false) also blocks the back key and outside taps.
            final AlertDialog dialog = new AlertDialog.Builder(getHostActivity())
                    .setTitle("退货条款")
                    .setMessage(depotData.clause)
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialogInterface, int i) {
                            VdsAgent.onClick(this, dialogInterface, i);
                            FragmentManager.getInstance().popTopFragment();
                        }
                    })
                    .setPositiveButton("我同意  (3s)", null).create();
            dialog.show();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            //改变内容
            try {
                View v = dialog.findViewById(android.R.id.message);
                ViewGroup g = (ViewGroup) v.getParent();
                int index = g.indexOfChild(v);
                v.setVisibility(View.GONE);
                WebView webView = new WebView(getHostActivity());
                webView.loadUrl(depotData.clause);
                g.addView(webView, index);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //倒计时结束后才能同意
            final Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setTextColor(Color.parseColor("#979797"));
            // Removes the dialog's default handler for the positive button, so tapping it before
            // the countdown ends neither dismisses the dialog nor agrees.
            button.setOnClickListener(null);
            CuntDownHelper.CuntDownCallBack cuntDownCallBack = new CuntDownHelper.CuntDownCallBack() {
                // Starts at 4 because the first tick drops it to 3, matching the initial label.
                // The ticks show 3s, 2s and 1s, and the fourth tick reaches 0 and unlocks the
                // button.
                int time = 4;

                @Override
                public boolean isVisible() {
                    return true;
                }

                @Override
                public void upDate() {
                    time = time - 1;
                    if (time <= 0) {
                        button.setText("我同意");
                        button.setTextColor(Color.parseColor("#FF6A3C"));
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View view) {
                                VdsAgent.onClick(this, view);
                                dialog.dismiss();
                                showLoading();
                                // The agreement is posted only after dismissal. Its error display
                                // is turned off, and the guide appears only if the post succeeds.
                                NetUtils.newPoster(getHostActivity()).send(ApiUrls.returnsAccountAgreeUrl, new FragmentNetRequestCallback() {
                                    @Override
                                    public boolean getShowResError() {
                                        return false;
                                    }

                                    @Override
                                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                                    }

                                    @Override
                                    protected void onSucceeded(ObjectContainer objectContainer) {
                                        showGuide();
                                    }
                                });
                            }
                        });
                        // Stops further ticks once the button is unlocked.
                        CuntDownHelper.unregister(this);
                    } else {
                        button.setText("我同意  (" + time + "s)");
                    }
                }
            };
            // Keeps the callback reachable from the button while it is registered with
            // CuntDownHelper.
            button.setTag(cuntDownCallBack);
            CuntDownHelper.register(cuntDownCallBack);

        } else {
            showGuide();
        }
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        // When visible is false on resume, it reloads the header without changing the chosen
        // warehouse, and reloads page 1 of the goods.
        if (!visible) {
            loadDepots(false);
            loadGoods(1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (imageSelectorDialog == null) {
            return;
        }
        // The selector turns the activity result into a file. A non-null file opens the picture
        // search page, with its absolute path under the "data" key.
        File file = imageSelectorDialog.getSelectorView().getResultFile(requestCode, resultCode, data);
        if (file != null) {
            Bundle bundle = new Bundle();
            bundle.putString("data", file.getAbsolutePath());
            startFragment(PicSearchResult.class, bundle);
        }
    }

    private void refreshTitle() {
        // Loads the progress image at screen width with a height of 0, then resets the title text.
        headerImage.setSizedUrl(DeviceUtils.getScreenWidth(getHostActivity()), 0, depotData.progressImgUrl);
        titleView.setText("可退商品");
        if (depotData == null || depotData.warehouses.isEmpty()) {
            titleView.setCompoundDrawables(null, null, null, null);
            titleView.setOnClickListener(null);
        } else {
            Drawable drawable = getHostActivity().getResources().getDrawable(R.mipmap.icon_cangkuxuanze);
            // setCompoundDrawables uses the drawable's own bounds, so without setBounds the arrow
            // would have zero size and not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleView.setCompoundDrawables(null, null, drawable, null);
            titleView.setCompoundDrawablePadding(DensityUtils.dip2px(3));
            // The title only acts as a warehouse picker while the header has at least one
            // warehouse; otherwise its listener and arrow are removed.
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    toggleDepotDialog();
                }
            });
        }
        titleView.requestLayout();
    }

    /**
     * Opens the warehouse picker below the title's top edge, or closes it if it is already
     * showing.
     */
    private void toggleDepotDialog() {
        if (depotDialog == null) {
            depotDialog = new RetreatSelectDialog(getHostActivity(), (ArrayList) depotData.warehouses, new DialogSingleSelect.OnSure() {
                @Override
                public void sure(List<BaseSelect> lastData, BaseSelect lastSelected) {
                    // Picking a warehouse clears the search first, so the new warehouse's list
                    // starts unfiltered.
                    searchKeyword = "";
                    searchEdit.setText("");
                    Depot depot = (Depot) lastSelected;
                    selectDepot(depot);
                }
            });
        }
        if (depotDialog.isShowing()) {
            depotDialog.dismiss();
        } else {
            Rect rect = new Rect();
            titleView.getGlobalVisibleRect(rect);
            // rect.top is the title's top in screen coordinates, used as the dialog's top margin.
            depotDialog.showWithTopMargin(rect.top);
        }
    }

    /**
     * Switches to a new warehouse and reloads its first page, ignoring repeat picks.
     */
    private void selectDepot(Depot depot) {
        // Skips null, the same instance, or a different instance with an equal non-null
        // warehouseId. For example, re-picking warehouse "A" from a refreshed list changes
        // nothing, while a pick whose warehouseId is null always switches.
        if (depot != null && selectedDepot != depot
                && (selectedDepot == null || depot.warehouseId == null || !depot.warehouseId.equals(selectedDepot.warehouseId))) {
            selectedDepot = depot;
            titleView.setText(depot.toString());
            titleView.requestLayout();
            // Clears old rows before the request so another warehouse's goods never show under the
            // new title.
            adapter.clear();
            loadGoods(1);
        }
    }

    /**
     * Load-more gives the page number the layout wants next and fetches exactly that page.
     */
    @Override
    public void onLoading(int currentPage, int pageSize) {
        loadGoods(currentPage);
    }

    @Override
    public void onRefreshing(int currentPage, int pageSize) {
        // Pull-to-refresh always restarts from page 1, whatever page the layout had reached.
        refreshLayout.setCurrentPage(1);
        loadGoods(1);
    }

    /**
     * Fetches one page of returnable goods for selectedDepot and searchKeyword. Page 1 replaces
     * the adapter contents and later pages append to them.
     */
    private void loadGoods(final int currentPage) {
        if (selectedDepot == null) {
            refreshLayout.setHasMore(false);
            refreshLayout.resetHeader();
        } else {
            // Page 1 resets the layout's page counter and shows the loading indicator; later pages
            // load quietly.
            if (currentPage == 1) {
                refreshLayout.setCurrentPage(1);
            }
            if (currentPage == 1) {
                showLoading();
            }
            NetUtils.newGetter(getHostActivity())
                    .addQueryStringParameter("warehouseId", selectedDepot.warehouseId)
                    .addQueryStringParameter("search", searchKeyword)
                    .addQueryStringParameter("currentPage", currentPage + "")
                    .addQueryStringParameter("itemPerPage", "20")
                    .send(ApiUrls.returnsItemListUrl, new FragmentNetRequestCallback() {
                        @Override
                        protected Class getClassT() {
                            return RetreatGoodsItem.class;
                        }

                        @Override
                        protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                            showEmptyState(true);
                        }

                        @Override
                        protected void onSucceeded(ObjectContainer objectContainer) {
                            refreshLayout.setHasMore(false);
                            refreshLayout.setCanMoveUp(false);
                            // An empty first page becomes a single placeholder row with itemId
                            // "-1", which RetreatAdapter draws as the empty-warehouse notice. An
                            // empty later page goes to the else branch and adds nothing.
                            if (objectContainer.getValues().isEmpty() && currentPage == 1) {
                                adapter.clear();
                                //itemId 为 "-1" 的占位项显示空仓库提示
                                RetreatGoodsItem empty = new RetreatGoodsItem();
                                empty.setItemId("-1");
                                adapter.add(empty);
                                refreshLayout.setCanMoveUp(true);
                            } else {
                                // Clearing only on page 1 lets later pages append to the rows
                                // already shown.
                                if (currentPage == 1) {
                                    adapter.clear();
                                }
                                adapter.addAll(objectContainer.getValues());
                                adapter.notifyDataSetChanged();
                                if (objectContainer.getValues().size() < 20) {
                                    refreshLayout.setHasMore(true);
                                }
                            }


                        }
                    });
        }
    }

    /**
     * Asks the server to add one ordered SKU to the return cart, then either shows the server's
     * prompt or marks the row as added.
     */
    private void addToCart(final RetreatGoodsItem item) {
        showLoading();
        NetUtils.newGetter(getHostActivity()).addQueryStringParameter("orderSkuId", item.getOrderSkuId())
                .send(ApiUrls.returnsCartAddUrl, new FragmentNetRequestCallback() {
                    @Override
                    protected Class getClassT() {
                        return BaseNetResult.class;
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {

                    }

                    @Override
                    protected void onSucceeded(ObjectContainer objectContainer) {
                        if (!objectContainer.getValues().isEmpty()) {
                            BaseNetResult baseNetResult = (BaseNetResult) objectContainer.getValues().get(0);
                            // A non-empty prompt shows a dialog offering to clear the cart, and
                            // returns early: the count is not updated and the row keeps its active
                            // button.
                            if (!TextUtils.isEmpty(baseNetResult.prompt)) {
                                new AlertDialog.Builder(getHostActivity()).setTitle("退货说明")
                                        .setMessage(baseNetResult.prompt)
                                        .setPositiveButton(HtmlUtil.parseHtml("<font color='#FF6A3C'>知道了</font>"), null)
                                        .setNegativeButton("清空退货车", new DialogInterface.OnClickListener() {
                                            @Override
                                            @Instrumented
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                VdsAgent.onClick(this, dialogInterface, i);
                                                clearCart();
                                            }
                                        }).show();
                                return;

                            }
                            updateCartCount(baseNetResult.count);
                        }
                        // Setting type 0 makes RetreatAdapter bind a null listener to this row's
                        // button, so the same item cannot be added twice. This also happens when
                        // the response list is empty.
                        item.getButton().setBorderColor("979797");
                        item.getButton().setForegound("979797");
                        item.getButton().setType(0);

                        adapter.notifyDataSetChanged();
                        ToastUtils.showToast("添加成功!");
                    }
                });
    }

    /**
     * The first lazy load, or any load without a header or a chosen warehouse, fetches the header
     * with isFirst set so a warehouse gets picked; otherwise only the goods reload.
     */
    @Override
    protected boolean postLazyLoad() {
        if (depotData == null || selectedDepot == null) {
            loadDepots(true);
        } else {
            loadGoods(1);
        }
        return false;
    }

    /**
     * Counts above zero are appended to the label. For example, 3 gives "进入退货车确认商品 (3件)", while 0
     * or a negative count shows the base text only.
     */
    private void updateCartCount(int count) {
        String text = "进入退货车确认商品";
        if (count > 0) {
            text += " (" + count + "件)";
        }
        cartNumView.setText(text);
    }

    /**
     * Fetches the header object. Only when isFirst is set does it relabel the title and choose a
     * warehouse: getSelect's first entry if it returns any, else the first warehouse.
     */
    private void loadDepots(final boolean isFirst) {
        NetUtils.newGetter(getHostActivity()).send(ApiUrls.returnsItemHeaderUrl, new FragmentNetRequestCallback() {
            @Override
            protected Class getClassT() {
                return Depot.class;
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                showEmptyState(true);
            }

            @Override
            protected void onSucceeded(ObjectContainer objectContainer) {
                // No header at all shows the no-goods page and stops. A header with no warehouses
                // still shows the no-goods page, then falls through to the clause dialog and cart
                // count.
                if (objectContainer.getValues().isEmpty()) {
                    showNoGoods();
                } else {
                    depotData = (Depot) objectContainer.getValues().get(0);
                    if (depotData.warehouses == null || depotData.warehouses.isEmpty()) {
                        showNoGoods();
                    } else {
                        if (isFirst) {
                            refreshTitle();
                            Depot firstDepot = depotData.warehouses.get(0);
                            ArrayList<? extends BaseSelect> select = SimpleBaseSelect.getSelect(depotData.warehouses);
                            if (select.isEmpty()) {
                                selectDepot(firstDepot);
                            } else {
                                selectDepot((Depot) select.get(0));
                            }
                        }
                    }
                    // Runs on every loaded header, so each reload of a header with a clause shows
                    // the clause dialog again.
                    showClauseDialog();
                    updateCartCount(depotData.cartQuantity);
                }
            }
        });
    }

    /**
     * Page-wide empty state for a header with no warehouses; its button opens the return rules.
     */
    private void showNoGoods() {
        showEmpty(true, R.mipmap.icon_wubaoguo, "暂时没有可退商品哦", true, "怎么才能退货", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                openRetreatRule();
            }
        });
    }


    /**
     * One class models both the header response and each warehouse entry. The code reads
     * warehouses, progressImgUrl, clause, cartQuantity and showImageSearch from the header, and
     * warehouseId, warehouseName and selected from the entries.
     */
    private class Depot extends SimpleBaseSelect {
        ArrayList<Depot> warehouses;
        String progressImgUrl;
        String warehouseId;
        String warehouseName;
        String clause;
        int selected;//服务器默认选择
        int cartQuantity;

        int showImageSearch;

        /**
         * Only showImageSearch == 1 shows the photo-search button.
         */
        public boolean canTake() {
            return showImageSearch == 1;
        }

        @Override
        public boolean isSelected() {
            return 1 == selected;
        }

        @Override
        public void setSelected(boolean b) {
            selected = b ? 1 : 0;
        }

        @Override
        public String toString() {
            // Supplies the warehouse name that selectDepot writes into the title.
            return warehouseName;
        }
    }


    /**
     * One returnable ordered SKU. button carries the row's action label, and its type 1 marks it
     * as still addable to the cart.
     */
    public static class RetreatGoodsItem extends SkuItem {
        String returnsCartId;
        int availableQuantity;
        int selectGoodCount;

        CartInfo.Labs button;

        String paidDateView;

        public int getAvailableQuantity() {
            return availableQuantity;
        }

        public CartInfo.Labs getButton() {
            return button;
        }

        public String getPaidDateView() {
            return paidDateView;
        }

        public String getReturnsCartId() {
            return returnsCartId;
        }

        public int getSelectGoodCount() {
            return selectGoodCount;
        }

        public void setButton(CartInfo.Labs button) {
            this.button = button;
        }

        public void setSelectGoodCount(int selectGoodCount) {
            this.selectGoodCount = selectGoodCount;
        }

        @Override
        public String toString() {
            return getItemName();
        }
    }

    /**
     * Draws two row kinds: the "-1" placeholder as an empty-warehouse notice, and real goods as
     * item rows.
     */
    private class RetreatAdapter extends ArrayAdapter<RetreatGoodsItem> {
        public RetreatAdapter(Context context) {
            super(context, R.layout.item_retreat_goods, R.id.tvMain);
        }

        @Override
        public int getViewTypeCount() {
            // Two types keep ListView recycling placeholder and item rows apart, so getView never
            // receives a convertView of the other kind.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if ("-1".equals(getItem(position).getItemId())) {
                return 1;
            }
            return 0;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 1) {
                // The placeholder content is fixed, so it is built only when inflated; recycled
                // placeholder views are returned unchanged.
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.layout_empty, null);
                    ImageView emptyImage = (ImageView) convertView.findViewById(R.id.img);
                    emptyImage.setImageResource(R.mipmap.icon_wubaoguo);

                    TextView text1 = (TextView) convertView.findViewById(R.id.text1);
                    text1.setText("此仓库暂时没有可退商品");

                    TextView text2 = (TextView) convertView.findViewById(R.id.text2);
                    text2.setVisibility(View.VISIBLE);
                    text2.setText("查看退货规则");
                    text2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View view) {
                            VdsAgent.onClick(this, view);
                            openRetreatRule();
                        }
                    });

                }
            } else {
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.item_retreat_goods, null);
                    // The holder is stored as the view's tag, so recycled rows skip the
                    // findViewById lookups.
                    convertView.setTag(new HolderDefault(convertView));
                }
                HolderDefault holderDefault = (HolderDefault) convertView.getTag();
                final RetreatGoodsItem sku = getItem(position);

                ((UrlImageView) holderDefault.imgMain).setUrl(sku.getPicUrl());
                holderDefault.tvSecond.setText(sku.getSkuPriceView());
                holderDefault.tvMain.setText(sku.getItemName());
                holderDefault.tv2.setText(sku.getSkuName());
                holderDefault.tv5.setText(sku.getItemIdStr());
                CartInfo.Labs.setLabelView(holderDefault.tv1, sku.getPicTip(), 0);
                holderDefault.tv3.setText(sku.getPaidDateView());
                holderDefault.imgMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        OrderClickAction.openGoodsDetail(sku.getItemId());
                    }
                });

                // Rows are recycled, so the button listener is rebound on every call. Type 1 adds
                // this row's SKU to the cart, and any other type clears a listener left from an
                // earlier item.
                if (sku.getButton().getType() == 1) {
                    //退货按钮点击
                    holderDefault.tv4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View view) {
                            VdsAgent.onClick(this, view);
                            addToCart(sku);
                        }
                    });
                } else {
                    holderDefault.tv4.setOnClickListener(null);
                }
                CartInfo.Labs.setLabelView(holderDefault.tv4, sku.button, 3);
            }

            return convertView;
        }
    }
}
