/*
 * Shows one home tab as a pull-to-refresh list built from two independent GET requests: one
 * returns floor data (a top and a second section) and one returns pages of goods, 40 per page.
 * Each successful response stores its result in homeData or goodsData and calls MyAdapter.build,
 * which clears the flat row list and rebuilds it from whatever is present, so the two responses
 * may arrive in either order. Further pages are appended through onLoading, while a pull-down
 * reruns both first requests. MyAdapter turns each floor's type string into one of twelve row
 * types, inflating views in createView and filling them in buildView, with GridAdapter,
 * GalleryAdapter and BoardAdapter filling the nested lists. The setters (tab info, home tab,
 * parent fragment, notice flag) are read while the view is created, and onAttach must set the
 * screen width before that, because banner and image sizes are derived from it.
 */
package com.allerel.gui.fragment.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.common.gui.widget.FlipperImageView;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.ListUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ViewUtils;
import com.base.framework.DeviceUtils;
import com.base.framework.gui.update.DataObserver;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.ObjectContainer;
import com.facebook.drawee.drawable.ScalingUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.adapter.GeneralAdapter;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.GeneralClickAction;
import com.allerel.gui.fragment.goods.CartInfo;
import com.allerel.gui.fragment.market.SearchMarket;
import com.allerel.gui.widget.BannerView;
import com.allerel.manager.ApiUrls;
import com.allerel.manager.CustomerServiceManager;
import com.allerel.obj.HolderDefault;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the refresh/load listener so that the RefreshLoadLayout built in createContentView
 * calls onRefreshing for a pull-down and onLoading for load-more.
 */
public class HomeSingFragment extends BaseFragment implements RefreshLoadLayout.OnRefreshLoadListener {
    private AbsPullToRefreshListView listView;
    private MyAdapter adapter;
    /**
     * Starts as an empty bean so the request URLs can call getParam even if setTabInfo was never
     * called; its param goes into every request and into the goods click tags.
     */
    private HomeTabBean tabInfo = new HomeTabBean();
    /**
     * Supplies the notice text and the search placeholder; it may be null, and each use checks for
     * that.
     */
    private HomeTabBean homeTab;
    /**
     * Written by detachAdapter and read back by scrollHandler when dismissLoadingDialog reattaches
     * the adapter.
     */
    private int savedPosition, savedOffset;
    private HomeFragment parentFragment;
    private View headerBar, normalBg, alphaBg, dividerLine, searchBar, topBar;
    private int screenWidth;
    /**
     * Kept separately for the floor request and the goods request; from the second failure of
     * either one, showEmpty is called with a different text and an extra true argument.
     */
    private int topFailCount, itemFailCount;
    private boolean showNotice;//是否显示通知
    //--------------------------------
    private Data homeData;
    /**
     * The first-page request replaces this, while later pages from onLoading are appended to its
     * list.
     */
    private GoodsPage goodsData;
    /**
     * Message 11 restores the saved scroll position; on API 21 and later the first child's pixel
     * offset is restored too, while older versions only get the item position back.
     */
    private Handler scrollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 11){
                if (Build.VERSION.SDK_INT >= 21) {
                    listView.setSelectionFromTop(savedPosition, savedOffset);
                } else {
                    listView.setSelection(savedPosition);
                }
            }
        }

    };

    /**
     * Counterpart of detachAdapter: the adapter is reattached first, and the restore is posted 50
     * ms later so it runs after the list has begun laying out the new rows rather than in the same
     * pass.
     */
    public void dismissLoadingDialog() {
        listView.setAdapter(adapter);
        scrollHandler.sendEmptyMessageDelayed(11, 50);
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent because the returned view is the RefreshLoadLayout wrapping
        // this root, not the root itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fm_home_single, null);
        listView = (AbsPullToRefreshListView) rootView.findViewById(R.id.list);
        adapter = new MyAdapter();
        // The notice strip appears only when setNoticeEnabled(true) and setHomeTab with non-empty
        // notice text were both called before view creation.
        if (showNotice && homeTab != null && !TextUtils.isEmpty(homeTab.getNotice())) {
            View v = rootView.findViewById(R.id.notice);
            v.setVisibility(View.VISIBLE);
            // The close icon only hides the strip; nothing is stored, so the notice shows again
            // the next time the view is created.
            v.findViewById(R.id.img1).setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    v.setVisibility(View.GONE);
                }

            });
            ((TextView) v.findViewById(R.id.tvMain)).setText(homeTab.getNotice());
            // Tapping the second text opens an alert with the full notice and one dismiss button,
            // shown through the VdsAgent wrapper.
            v.findViewById(R.id.tvSecond).setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    AlertDialog.Builder builder = new AlertDialog.Builder(hostContext).setTitle("提示").setMessage(homeTab.getNotice()).setNegativeButton("确定", null);
                    if (!(builder instanceof AlertDialog.Builder)) {
                        builder.show();
                    } else {
                        VdsAgent.showAlertDialogBuilder(builder);
                    }
                }

            });
        }

        // Opens customer-service chat on the parent fragment's host activity, so setParentFragment
        // must have been called before the first tap.
        rootView.findViewById(R.id.imgSever).setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                CustomerServiceManager.startChat(parentFragment.getHostActivity(), "首页");
            }

        });
        // Opens SearchMarket with the placeholder text under "key", or an empty string when there
        // is no home tab; homeTab is read at tap time, not at creation.
        rootView.findViewById(R.id.parSearch).setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Bundle bd = new Bundle();
                bd.putString("key", homeTab == null ? "" : homeTab.getSearchHolder());
                FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(SearchMarket.class, bd, true), 300);
            }

        });
        if (homeTab != null) {
            ((TextView) rootView.findViewById(R.id.tvSearch)).setText(homeTab.getSearchHolder());
        }
        // Kept in fields because the scroll listener restyles them on every scroll callback.
        headerBar = rootView.findViewById(R.id.par2);
        searchBar = rootView.findViewById(R.id.parSearch);
        dividerLine = rootView.findViewById(R.id.line);
        normalBg = rootView.findViewById(R.id.bg1);
        alphaBg = rootView.findViewById(R.id.bg2);
        topBar = rootView.findViewById(R.id.par1);
        // Drives the header from the banner's scroll offset: each callback first resets the header
        // to its plain state and then applies the solid and alpha states derived from the first
        // child's top.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Computed once when the listener is created, using the same 0.56 ratio as the banner
            // row; with a 1080 px wide screen this gives 604 px.
            int bannerHeight = (int) (0.56 * screenWidth);

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no laid-out rows there is no first child to read an offset from.
                if (listView.getChildCount() == 0) return;
                normalBg.setVisibility(View.VISIBLE);
                alphaBg.setVisibility(View.GONE);
                dividerLine.setVisibility(View.GONE);
                ViewUtils.setViewCheckedDeep(headerBar, false, true);
                int top = listView.getChildAt(0).getTop();
                // The header turns solid once the list has moved past the banner row or the banner
                // is scrolled up by more than a quarter of its height; with bannerHeight 604 that
                // means top below -151.
                boolean solid = firstVisibleItem > 0 || top < -(bannerHeight / 4);
                // Alpha rises linearly over the distance the banner can scroll before it is
                // covered by the header; with bannerHeight 604 and a 150 px header that distance
                // is 454, so top -227 gives 0.5, and top below -454 or any later first row gives
                // 1.
                float alpha = firstVisibleItem > 0 || top < -bannerHeight + headerBar.getHeight() ? 1 : Math.min(1, Math.abs((float) top / (bannerHeight - headerBar.getHeight())));
                // Small values snap to zero so the plain background stays for the first few
                // pixels; top -60 gives about 0.13, which becomes 0.
                alpha = alpha < 0.2 ? 0 : alpha;
                if (solid) {
                    ViewUtils.setViewCheckedDeep(headerBar, true, true);
                }
                if (alpha > 0) {
                    normalBg.setVisibility(View.GONE);
                    alphaBg.setVisibility(View.VISIBLE);
                    alphaBg.setAlpha(alpha);
                }
                // The divider appears only once the background is fully opaque.
                if (alpha == 1) {
                    dividerLine.setVisibility(View.VISIBLE);
                }
            }

        });
        // The list is passed both as the content and as the scroll target, with this fragment as
        // the refresh/load listener.
        RefreshLoadLayout layout = new RefreshLoadLayout(hostContext, null, rootView, null, listView, this);
        layout.setOnTopChangeListener(new RefreshLoadLayout.TopRefreshChangListener() {

            @Override
            public void onChange(int deltaY) {
                // While the list is pulled down (positive delta) the top bar is hidden so it does
                // not cover the refresh indicator area; otherwise it is shown again.
                if (deltaY > 0) {
                    topBar.setVisibility(View.INVISIBLE);
                } else {
                    topBar.setVisibility(View.VISIBLE);
                }
            }

        });
        return layout;
    }

    public void setParentFragment(HomeFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    /**
     * Notice text and search placeholder are copied into the views only in createContentView, so a
     * later call changes only what the search tap passes on.
     */
    public void setHomeTab(HomeTabBean homeTab) {
        this.homeTab = homeTab;
    }

    public void setTabInfo(HomeTabBean tabInfo) {
        this.tabInfo = tabInfo;
    }

    /**
     * The banner auto-play follows fragment visibility; bannerView exists only after a banner row
     * has been created, hence the null checks here and in onFragmentPaused.
     */
    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        if (adapter != null && adapter.bannerView != null) {
            adapter.bannerView.resume();
        }
    }

    @Override
    public void onFragmentPaused() {
        super.onFragmentPaused();
        if (adapter != null && adapter.bannerView != null) {
            adapter.bannerView.pause();
        }
    }

    /**
     * Read only in createContentView, so it must be set before the view is created.
     */
    public void setNoticeEnabled(boolean isNeed) {
        showNotice = isNeed;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // screenWidth must be known before createContentView, where the banner height, row image
        // heights and the scroll listener are derived from it.
        screenWidth = DeviceUtils.getScreenWidth(activity);
        // Registers for the "user_logout" key; whenever that content is updated the tab reloads
        // through lazyLoad.
        addContentUpdate(new DataObserver() {

            @Override
            public String getKey() {
                return "user_logout";
            }

            @Override
            public boolean isActive() {
                return true;
            }

            @Override
            public void onContentUpdated(List<Object[]> putKeyValue) {
                lazyLoad();
            }

        });
    }

    /**
     * The load-more index becomes currentPage and pageIndex is not used; the page size is fixed at
     * 40, matching the threshold checked on success.
     */
    @Override
    public void onLoading(int index, int pageIndex) {
        NetUtils.newGetter(hostContext).send(ApiUrls.homeDetailUrl + "?param=" + tabInfo.getParam() + "&currentPage=" + index + "&itemPerPage=40", new FragmentNetRequestCallback() {

            @Override
            protected Class getClassT() {
                return GoodsPage.class;
            }

            // A failed later page leaves the list and the load state unchanged.
            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
            }

            @Override
            protected void onSucceeded(ObjectContainer result) {
                ((RefreshLoadLayout) getContentView()).setHasMore(false);
                // Only a page with a list is merged; if no earlier list exists the page becomes
                // goodsData, otherwise its items are appended to the existing list.
                GoodsPage page = (GoodsPage) result.getResult();
                if (page != null && page.list != null) {
                    if (goodsData == null || goodsData.list == null) {
                        goodsData = page;
                    } else {
                        goodsData.list.addAll(page.list);
                    }
                }
                // A short page such as 23 items, or an empty response, switches setHasMore to true
                // after one second; a full page of 40 leaves it false as set on entry.
                if (page == null || page.list == null || page.list.size() < 40) {//没有更多了
                    getContentView().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            ((RefreshLoadLayout) getContentView()).setHasMore(true);
                        }

                    }, 1000);
                }
                // Rebuilds every row, floors included, from the merged data.
                adapter.build();
            }

        });
    }

    /**
     * A pull-down reruns both first requests through postLazyLoad.
     */
    @Override
    public void onRefreshing(int index, int pageIndex) {
        postLazyLoad();
    }

    /**
     * Sends the floor request and the first goods request at the same time; neither waits for the
     * other, and each success rebuilds the list from whatever has arrived.
     */
    @Override
    protected boolean postLazyLoad() {
        NetUtils.newGetter(hostContext).send(ApiUrls.homeFloorUrl + "?param=" + tabInfo.getParam(), new FragmentNetRequestCallback() {

            @Override
            protected Class getClassT() {
                return Data.class;
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                // The first failure shows a tap-to-retry state; from the second failure onward the
                // four-argument showEmpty form with true is used instead.
                topFailCount++;
                if (topFailCount >= 2) {
                    showEmpty(true, R.mipmap.icon_duanwang, "数据获取失败,刷新试试", true);
                } else {
                    showEmpty(true, R.mipmap.icon_duanwang, "数据获取失败,点击重试");
                }
            }

            @Override
            protected void onSucceeded(ObjectContainer result) {
                // Marks the banner for rebinding, because a new floor response may carry new
                // banner items even when the row view is reused.
                homeData = (Data) result.getResult();
                adapter.isReBuild = true;
                adapter.build();
            }

        });
        // Asks for page 1 and replaces goodsData on success, so a refresh drops any pages appended
        // earlier by onLoading.
        NetUtils.newGetter(hostContext).send(ApiUrls.homeDetailUrl + "?param=" + tabInfo.getParam() + "&currentPage=1&itemPerPage=40", new FragmentNetRequestCallback() {

            @Override
            protected Class getClassT() {
                return GoodsPage.class;
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                itemFailCount++;
                if (itemFailCount >= 2) {
                    showEmpty(true, R.mipmap.icon_duanwang, "数据获取失败,刷新试试", true);
                } else {
                    showEmpty(true, R.mipmap.icon_duanwang, "数据获取失败,点击重试");
                }
            }

            @Override
            protected void onSucceeded(ObjectContainer result) {
                ((RefreshLoadLayout) getContentView()).setHasMore(false);
                goodsData = (GoodsPage) result.getResult();
                adapter.build();
                // A full page of 40 returns early and keeps setHasMore false; anything shorter
                // schedules the same one-second switch as onLoading.
                if (goodsData != null && goodsData.list != null && goodsData.list.size() >= 40) {//还有更多可加载
                    return;
                }
                getContentView().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ((RefreshLoadLayout) getContentView()).setHasMore(true);
                    }

                }, 1000);
            }

        });
        // The requests are sent asynchronously, so true is returned before either answers.
        return true;
    }

    /**
     * Remembers the scroll position and detaches the adapter from the list.
     */
    public void detachAdapter() {
        savedPosition = listView.getFirstVisiblePosition();
        // The offset is the first child's top, negative when that row is partly scrolled off, and
        // 0 when nothing is laid out.
        savedOffset = listView.getChildCount() > 0 ? listView.getChildAt(0).getTop() : 0;
        listView.setAdapter(null);
    }

    //---------------------------------------
    private class MyAdapter extends GeneralAdapter {
        /**
         * Height of each goods image, derived from half the screen width times 1.4; a 1080 px
         * screen gives 756 px for both image slots of rows of type 5 and 6.
         */
        int imgHeight = (int) ((float) screenWidth / 2 * 1.4);
        /**
         * The banner from the most recently created banner row, used by onFragmentResumed and
         * onFragmentPaused.
         */
        BannerView bannerView;
        /**
         * Forces the banner row to rebind its items on the next bind; set on each floor success
         * and cleared after the banner is bound.
         */
        boolean isReBuild = true;

        @Override
        public View createView(int type, LayoutInflater inflater, ViewGroup parent) {
            View view = null;
            if (type == 0) {
                // The banner is wrapped in a LinearLayout with a 22 dp negative top margin so it
                // starts under the header, and it gets the id par1, which buildView relies on when
                // it casts hd.par1 to BannerView.
                BannerView bv = new BannerView(parent.getContext());
                bv.setFragment(parentFragment);
                LinearLayout ll = new LinearLayout(parent.getContext());
                ll.addView(bv, ViewGroup.LayoutParams.MATCH_PARENT, (int) (0.56 * screenWidth));
                ((LinearLayout.LayoutParams) bv.getLayoutParams()).topMargin = -DensityUtils.dip2px(22);
                bv.setId(R.id.par1);
                view = ll;
                // The flipper fills the banner height.
                bv.getFlipperView().getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                bannerView = bv;
            }
            else if (type == 1) {
                view = inflater.inflate(R.layout.item_home1, null);
            }
            else if (type == 2) {
                view = inflater.inflate(R.layout.item_home2, null);
            }
            else if (type == 3) {
                view = inflater.inflate(R.layout.item_home3, null);
            }
            else if (type == 4) {
                view = inflater.inflate(R.layout.item_home4, null);
            }
            else if (type == 5) {
                view = inflater.inflate(R.layout.item_home5, null);
            }
            else if (type == 6) {
                view = inflater.inflate(R.layout.item_home5, null);
            }
            else if (type == 7) {
                view = inflater.inflate(R.layout.item_home6, null);
            }
            else if (type == 8) {
                view = inflater.inflate(R.layout.item_home7, null);
            }
            else if (type == 9) {
                view = inflater.inflate(R.layout.item_home8, null);
            }
            else if (type == 10 || type == 11) {
                view = inflater.inflate(R.layout.item_home9, null);
            }
            // One holder is created per row view and attached as its tag; buildView later receives
            // it along with the view.
            HolderDefault hd = new HolderDefault(view);
            view.setTag(hd);
            // For nested-list rows the adapter is created once here and kept in the holder, and
            // buildView casts hd.data back to it.
            if (type == 2) {
                hd.data = new GridAdapter();
                hd.absList.setAdapter((ListAdapter) hd.data);
            }
            else if (type == 4) {
                // Mode 1 makes the gallery add a trailing see-more tile and a price line under
                // each cell.
                hd.data = new GalleryAdapter(1);
                hd.recycleView.setAdapter((RecyclerView.Adapter) hd.data);
                LinearLayoutManager llm = new LinearLayoutManager(hostContext);
                llm.setOrientation(LinearLayoutManager.HORIZONTAL);
                hd.recycleView.setLayoutManager(llm);
                ((RelativeLayout.LayoutParams) hd.imgMain.getLayoutParams()).height = (int) (0.56 * screenWidth);
            }
            else if (type == 6) {
                // A single goods row hides its second slot with INVISIBLE rather than GONE, so it
                // keeps its space and the left card stays as wide as in a pair.
                hd.par2.setVisibility(View.INVISIBLE);
            }
            else if (type == 7) {
                ((LinearLayout.LayoutParams) hd.imgMain.getLayoutParams()).height = (int) (0.56 * screenWidth);
            }
            else if (type == 8) {
                // The simple image is one fifth of the screen width tall: 1080 px gives 216 px.
                int height = (int) ((float) DeviceUtils.getScreenWidth(getHostActivity()) / 5);
                hd.imgMain.getLayoutParams().height = height;
            }
            else if (type == 9) {
                // Height is (width minus 30 dp) divided by 6; at a density where 30 dp is 90 px, a
                // 1080 px screen gives 165 px.
                int height = (int) ((float) (DeviceUtils.getScreenWidth(getHostActivity()) - DensityUtils.dip2px(30)) / 6);
                hd.par1.getLayoutParams().height = height;
            }
            else if (type == 10 || type == 11) {
                GridView gv = (GridView) hd.absList;
                // Five columns for type 11 and four for type 10, matching the list sizes of 5 or
                // 10 versus 4 or 8 in getTypeByString.
                gv.setNumColumns(type == 11 ? 5 : 4);
                hd.adapter = new BoardAdapter();
                gv.setAdapter((ListAdapter) hd.adapter);
            }
            // Both image slots are sized for single rows too, so a lone card matches the height of
            // the paired cards.
            if (type == 5 || type == 6) {
                ((LinearLayout.LayoutParams) hd.img1.getLayoutParams()).height = imgHeight;
                ((LinearLayout.LayoutParams) hd.img2.getLayoutParams()).height = imgHeight;
            }
            return view;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void buildView(int type, AdapterItem item, final View view, final HolderDefault hd) {
            // ib stays null for goods rows, whose data1 is a cart item; the floor branches below
            // dereference it.
            HomeItemBean ib = null;
            if (item.data1 instanceof HomeItemBean) {
                ib = (HomeItemBean) item.data1;
            }
            if (item.type == 0) {
                BannerView bv = (BannerView) hd.par1;
                // The banner is rebound only when forced or when its pager is empty; otherwise
                // rebinding the row during scrolling leaves the running pager as it is.
                if (isReBuild || bv.getPagerAdapter() == null || bv.getPagerAdapter().getCount() == 0) {
                    if (ib.getList() == null) {
                        bv.setBannerUrls(new ArrayList());
                    } else if (hd.data != ib.getList()) {
                        for (HomeItemBean tmp : ib.getList()) {
                            tmp.setToString(tmp.getPic());
                        }
                        bv.setBannerUrls((List) ib.getList());
                        hd.data = ib.getList();
                    }
                    bv.setOnBannerItemClickListener(new BannerView.setOnBannerItemClickListener() {

                        @Override
                        public void onBannerItemClick(FlipperImageView view) {
                            // The index guard ignores clicks on a page position beyond the
                            // currently bound list.
                            if (hd.data != null && hd.data instanceof List && ((List) hd.data).size() > view.position) {
                                HomeItemBean ib = (HomeItemBean) ((List) hd.data).get(view.position);
                                GeneralClickAction.handleClickAction(ib.getActionType(), ib.getParam(), null, null, "banner", ib.getParam() + "_", null, ib.getActionParam());
                            }
                        }

                    });
                    isReBuild = false;
                }
            }
            else if (item.type == 1) {
                // Box rows always bind five slots; getTypeByString only produces type 1 for lists
                // of at least five entries.
                bindBoxSlot(hd.par1, ib, 0);
                bindBoxSlot(hd.par2, ib, 1);
                bindBoxSlot(hd.par3, ib, 2);
                bindBoxSlot(hd.par4, ib, 3);
                bindBoxSlot(hd.par5, ib, 4);
            }
            else if (item.type == 2) {
                // init is skipped when the grid already shows this bean, which avoids clearing and
                // refilling the grid on every rebind.
                GridAdapter data = (GridAdapter) hd.data;
                if (data.data != ib) {
                    data.init(ib);
                }
            }
            else if (item.type == 3) {
                // Title rows take their text from data2, which the build methods fill with a floor
                // title or the goods title.
                hd.tv1.setText((String) item.data2);
            }
            else if (item.type == 4) {
                ((UrlImageView) hd.imgMain).setUrl(ib.getPic());
                final HomeItemBean it = ib;
                hd.imgMain.setOnClickListener(new View.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        GeneralClickAction.handleClickAction(it.getActionType(), it.getParam(), null, null, "activity_item", it.getParam() + "_", v, it.getActionParam());
                    }

                });
                // Unlike GridAdapter.init, GalleryAdapter.init always refreshes, so the identity
                // check is done here.
                GalleryAdapter data = (GalleryAdapter) hd.data;
                if (data.data != ib) {
                    data.init(ib);
                }
            }
            else if (item.type == 7) {
                ((UrlImageView) hd.imgMain).setUrl(ib.getPic());
                final HomeItemBean it = ib;
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        GeneralClickAction.handleClickAction(it.getActionType(), it.getParam(), null, null, "activity_text", it.getParam() + "_", v, it.getActionParam());
                    }

                });
                // Hidden first and shown only for a non-empty description, because a reused row
                // may still hold a previous description.
                hd.tv1.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(ib.getDesc())) {
                    hd.tv1.setText(ib.getDesc());
                    hd.tv1.setVisibility(View.VISIBLE);
                }
            }
            else if (item.type == 8) {
                // The listener is cleared first so a reused row whose new item has no list entries
                // does not keep an earlier click target.
                view.setOnClickListener(null);
                if (ib.getList() != null && !ib.getList().isEmpty()) {
                    ((UrlImageView) hd.imgMain).setUrl(ib.getList().get(0).getPic());
                    final HomeItemBean it = ib;
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            GeneralClickAction.handleClickAction(it.getList().get(0).getActionType(), it.getList().get(0).getParam(), null, null, null, null, v, it.getActionParam());
                        }

                    });
                }
            }
            else if (item.type == 9) {
                view.setOnClickListener(null);
                // Only a list with exactly two entries is bound, each image opening its own
                // entry's action.
                if (ib.getList() != null && ib.getList().size() == 2) {
                    ((UrlImageView) hd.imgMain).setUrl(ib.getList().get(0).getPic());
                    final HomeItemBean it = ib;
                    hd.imgMain.setOnClickListener(new View.OnClickListener() {

                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            GeneralClickAction.handleClickAction(it.getList().get(0).getActionType(), it.getList().get(0).getParam(), null, null, null, null, v, it.getActionParam());
                        }

                    });
                    ((UrlImageView) hd.imgSecond).setUrl(ib.getList().get(1).getPic());
                    hd.imgSecond.setOnClickListener(new View.OnClickListener() {

                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            GeneralClickAction.handleClickAction(it.getList().get(1).getActionType(), it.getList().get(1).getParam(), null, null, null, null, v, it.getActionParam());
                        }

                    });
                }
            }
            else if (item.type == 10 || item.type == 11) {
                // Without a background URL the image is hidden entirely instead of showing a
                // placeholder.
                if (TextUtils.isEmpty(ib.getBackgroundUrl())) {
                    hd.imgMain.setVisibility(View.GONE);
                } else {
                    hd.imgMain.setVisibility(View.VISIBLE);
                    ((UrlImageView) hd.imgMain).setUrl(ib.getBackgroundUrl());
                }
                ((BoardAdapter) hd.adapter).init(ib);
                item.reBuild = false;
            }
            // Goods rows carry one cart item in data1 and, for pairs, a second in data2; floor
            // rows leave both null here.
            CartInfo.CartItem ci1 = null, ci2 = null;
            if (item.data1 instanceof CartInfo.CartItem) {
                ci1 = (CartInfo.CartItem) item.data1;
            }
            if (item.data2 instanceof CartInfo.CartItem) {
                ci2 = (CartInfo.CartItem) item.data2;
            }
            if (item.type == 5 || item.type == 6) {

                ((UrlImageView) hd.img1).setUrl(ci1.getItemCover());
                // The video marker is shown only for items flagged with a video.
                hd.img3.setVisibility(ci1.isShowItemVideo() ? View.VISIBLE : View.GONE);
                hd.tv1.setText(ci1.getItemName());
                hd.tv2.setVisibility(View.GONE);
                hd.card1.setVisibility(View.GONE);
                // Labels win over sale progress: when labels exist only the label card is shown,
                // otherwise the progress text if it is non-empty.
                if (ci1.getLabels() != null) {
                    hd.card1.setItems(ci1.getLabels());
                    hd.card1.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(ci1.getSaleProgress())) {
                    hd.tv2.setText(ci1.getSaleProgress());
                    hd.tv2.setVisibility(View.VISIBLE);
                }
                hd.tv3.setText(ci1.getSalePriceView());
                // An empty sale amount clears the sales line; otherwise the amount is formatted
                // into it.
                if (TextUtils.isEmpty(ci1.getSaleAmount())) {
                    hd.tv4.setText("");
                } else {
                    hd.tv4.setText(String.format("累计销量%s件", ci1.getSaleAmount()));
                }
                final CartInfo.CartItem it = ci1;
                hd.par1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Goods clicks always use action type 2 with the item id, tagged "group"
                        // and the tab's param.
                        GeneralClickAction.handleClickAction(2, it.getItemId(), null, null, "group", tabInfo.getParam() + "_", v, it.getActionParam());
                    }

                });
                // Clearing par2 matters for single rows, which reuse the pair layout; for pairs it
                // is set again below.
                hd.par2.setOnClickListener(null);
            }
            if (item.type == 5) {

                hd.par2.setOnClickListener(null);
                ((UrlImageView) hd.img2).setUrl(ci2.getItemCover());
                hd.img4.setVisibility(ci2.isShowItemVideo() ? View.VISIBLE : View.GONE);
                hd.tv5.setText(ci2.getItemName());
                hd.tv6.setText(ci2.getSaleProgress());
                hd.tv6.setVisibility(View.GONE);
                hd.card2.setVisibility(View.GONE);
                if (ci2.getLabels() != null) {
                    hd.card2.setItems(ci2.getLabels());
                    hd.card2.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(ci2.getSaleProgress())) {
                    hd.tv6.setText(ci2.getSaleProgress());
                    hd.tv6.setVisibility(View.VISIBLE);
                }
                hd.tv7.setText(ci2.getSalePriceView());
                if (TextUtils.isEmpty(ci2.getSaleAmount())) {
                    hd.tv8.setText("");
                } else {
                    hd.tv8.setText(String.format("累计销量%s件", ci2.getSaleAmount()));
                }
                final CartInfo.CartItem it = ci2;
                hd.par2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        GeneralClickAction.handleClickAction(2, it.getItemId(), null, null, "group", tabInfo.getParam() + "_", v, it.getActionParam());
                    }

                });
            }
        }

        /**
         * Binds the i-th entry of a box floor into one slot; when the list has no such entry the
         * texts are emptied and the image replaced with a transparent drawable, and the slot stays
         * unclickable.
         */
        private void bindBoxSlot(View par, HomeItemBean ib, int i) {
            HomeItemBean item = null;
            if (ib.getList() != null && ib.getList().size() > i) {
                item = ib.getList().get(i);
            }
            TextView tv1 = (TextView) par.findViewById(R.id.tvMain);
            TextView tv2 = (TextView) par.findViewById(R.id.tvSecond);
            ImageView img = (ImageView) par.findViewById(R.id.img1);
            par.setOnClickListener(null);
            if (item != null) {
                // The slot's first child is hidden when the entry has no title, so an empty title
                // takes no space.
                if (TextUtils.isEmpty(item.getTitle())) {
                    ((ViewGroup) par).getChildAt(0).setVisibility(View.GONE);
                } else {
                    ((ViewGroup) par).getChildAt(0).setVisibility(View.VISIBLE);
                }
                tv1.setText(item.getTitle());
                tv2.setText(item.getSubtitle());
                ((UrlImageView) img).setUrl(item.getPic());
                final HomeItemBean it = item;
                final int index = i;
                par.setOnClickListener(new View.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        GeneralClickAction.handleClickAction(it.getActionType(), it.getParam(), null, null, "box", "_" + index, v, it.getActionParam());
                    }

                });
            } else {
                tv1.setText("");
                tv2.setText("");
                img.setImageDrawable(new ColorDrawable(0));
            }
        }

        /**
         * Covers row types 0 to 11, one per branch of createView.
         */
        @Override
        public int getViewTypeCount() {
            return 12;
        }

        /**
         * Maps a floor type string to its view type, -1 if it is not shown.
         */
        private int getTypeByString(String type, HomeItemBean it) {
            // A box with fewer than five entries and any unknown type string give -1. A board with
            // 4 or 8 entries gives 10, with 5 or 10 entries gives 11, with another size such as 6
            // falls back to 10, and with a null list gives -1. Types 3, 5 and 6 are never returned
            // here; the build methods add them directly.
            if ("banners".equals(type)) {
                return 0;
            }
            else if ("box".equals(type)) {
                if (it.getList() != null && it.getList().size() >= 5) {
                    return 1;
                } else {
                    return -1;
                }
            }
            else if ("gallery".equals(type)) {
                return 2;
            }
            else if ("activity".equals(type)) {
                return 4;
            }
            else if ("single".equals(type)) {
                return 7;
            }
            else if ("simple_image".equals(type)) {
                return 8;
            }
            else if ("double_image".equals(type)) {
                return 9;
            }
            else if ("board".equals(type)) {
                if (it.getList() != null && (it.getList().size() == 4 || it.getList().size() == 8)) {
                    return 10;
                } else if (it.getList() != null && (it.getList().size() == 5 || it.getList().size() == 10)) {
                    return 11;
                } else {
                    if (it.getList() != null) {
                        return 10;
                    } else {
                        return -1;
                    }
                }
            } else {
                return -1;
            }
        }

        /**
         * Always starts from an empty row list, then adds the top floors, the second section and
         * the goods in that order, so any missing source simply leaves its part out.
         */
        private void build() {
            clear();
            //top
            if (homeData != null) {
                if (homeData.top != null) {
                    buildTop();
                }
                if (homeData.second != null) {
                    buildSecond();
                }
            }
            if (goodsData != null) {
                buildItem();
            }
            notifyDataSetChanged();
        }

        private void buildTop() {
            HomeItemBean top = homeData.top;
            if (!ListUtils.isEmpty(top.getList())) {
                for (int index = 0; index < top.getList().size(); index++) {
                    final HomeItemBean tmp = top.getList().get(index);
                    final int type = getTypeByString(tmp.getType(), tmp);
                    if (type != -1) {
                        // A grid floor gets a title row from its own title directly before it.
                        if (type == 2) {
                            listItem.add(new AdapterItem(3, tmp, tmp.getTitle()));
                        }
                        listItem.add(new AdapterItem(type, tmp, null));
                    }
                }
            }
        }

        private void buildSecond() {
            HomeItemBean second = homeData.second;
            // The second section's title row is added only for a non-empty title; with a null list
            // only that title row appears.
            if (!TextUtils.isEmpty(second.getTitle())) {
                listItem.add(new AdapterItem(3, second, second.getTitle()));
            }
            if (second.getList() == null) {
                return;
            }
            for (int index = 0; index < second.getList().size(); index++) {
                HomeItemBean tmp = second.getList().get(index);
                int type = getTypeByString(tmp.getType(), tmp);
                if (type != -1) {
                    listItem.add(new AdapterItem(type, tmp, null));
                }
            }
        }

        private void buildItem() {
            if (!TextUtils.isEmpty(goodsData.title)) {
                listItem.add(new AdapterItem(3, null, goodsData.title));
            }
            if (goodsData.list != null) {
                // Goods are paired two per row: five items give pairs (0,1) and (2,3) as type 5
                // and a last single row (4) as type 6.
                for (int index = 0; index < goodsData.list.size(); index += 2) {
                    if (goodsData.list.size() > index + 1) {
                        listItem.add(new AdapterItem(5, goodsData.list.get(index), goodsData.list.get(index + 1)));
                    } else {
                        listItem.add(new AdapterItem(6, goodsData.list.get(index), null));
                    }
                }
            }
        }

    }

    //--------------------------------
    private class GoodsPage extends AbstractBaseObj {
        /**
         * Filled from the goods response, because the goods callbacks return this class from
         * getClassT.
         */
        String title;
        ArrayList<CartInfo.CartItem> list;
    }

    private class Data extends AbstractBaseObj {
        /**
         * Filled from the floor response; build skips either section when it is null.
         */
        HomeItemBean top, second;
    }

    //-----------------
    private class GridAdapter extends ArrayAdapter<HomeItemBean> {
        /**
         * The floor bean currently shown, compared by identity in init.
         */
        HomeItemBean data;

        GridAdapter() {
            super(getHostActivity(), R.layout.item_home2_1);
        }

        /**
         * Ignores a bean without a list and the bean already shown; otherwise replaces all items
         * and refreshes the grid.
         */
        void init(HomeItemBean data) {
            if (data.getList() != null && data != this.data) {
                this.data = data;
                clear();
                addAll(this.data.getList());
                notifyDataSetChanged();
            }
        }

        @Override
        @NonNull
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Cells are inflated only when no view is offered for reuse; a reused cell gets a
                // new image URL and click target below.
                convertView = layoutInflater.inflate(R.layout.item_home2_1, null);
            }
            final HomeItemBean it = getItem(position);
            ((UrlImageView) convertView.findViewById(R.id.img1)).setUrl(it.getPic());
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    GeneralClickAction.handleClickAction(it.getActionType(), it.getParam(), null, null, null, null, v, it.getActionParam());
                }

            });
            return convertView;
        }

    }

    //----------------
    private class GalleryAdapter extends RecyclerView.Adapter<HolderDefault> {
        HomeItemBean data;
        /**
         * Mode 0 gives wide 230 dp cells, while mode 1 gives 100 dp cells with a price line and a
         * trailing see-more tile; createView only uses mode 1.
         */
        int type;

        GalleryAdapter(int type) {
            this.type = type;
        }

        void init(HomeItemBean data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // In mode 1 the last position is the see-more tile, view type 1.
            if (type == 1 && position == getItemCount() - 1) return 1;
            return 0;
        }

        @Override
        public HolderDefault onCreateViewHolder(final ViewGroup parent, int viewType) {
            LinearLayout layout = new LinearLayout(hostContext);
            layout.setId(R.id.par1);
            layout.setOrientation(LinearLayout.VERTICAL);
            // Both cell kinds are built in code and given the ids img1, tvMain and tvSecond, which
            // the holder and onBindViewHolder look up.
            if (viewType != 1) {
                UrlImageView img = new UrlImageView(hostContext);
                img.getHierarchy().setPlaceholderImage(R.mipmap.bg_loading, ScalingUtils.ScaleType.CENTER_CROP);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                img.setId(R.id.img1);
                if (type == 0) {
                    layout.addView(img, DensityUtils.dip2px(230), DensityUtils.dip2px(140));
                } else if (type == 1) {
                    layout.addView(img, DensityUtils.dip2px(100), DensityUtils.dip2px(140));
                }
                ((LinearLayout.LayoutParams) img.getLayoutParams()).rightMargin = DensityUtils.dip2px(10);

            } else {
                TextView tv = new TextView(hostContext);
                tv.setBackgroundResource(R.mipmap.img_see_more);
                layout.addView(tv, DensityUtils.dip2px(100), DensityUtils.dip2px(140));
                tv.setId(R.id.tvMain);
                ((LinearLayout.LayoutParams) tv.getLayoutParams()).rightMargin = DensityUtils.dip2px(10);
            }
            // The price line is added under every mode 1 cell, the see-more tile included.
            if (type == 1) {
                TextView tv = new TextView(hostContext);
                tv.setGravity(Gravity.CENTER);
                tv.setSingleLine(true);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                tv.setTextColor(0xFF000000);
                tv.setId(R.id.tvSecond);
                layout.addView(tv, DensityUtils.dip2px(100), DensityUtils.dip2px(42));
            }
            return new HolderDefault(layout);
        }

        @Override
        public void onBindViewHolder(HolderDefault hd, final int position) {
            // The click tag name depends on the mode: "gallery" for mode 0, "activity_item" for
            // mode 1.
            final String name = type == 0 ? "gallery" : "activity_item";
            // Only item cells have an img1 view, so this check separates them from the trailing
            // tile.
            if (hd.img1 != null) {
                final HomeItemBean it = data.getList().get(position);
                ((UrlImageView) hd.img1).setUrl(data.getList().get(position).getPic());
                hd.par1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (type == 0) {
                            GeneralClickAction.handleClickAction(it.getActionType(), it.getParam(), null, null, name, "_" + position, v, it.getActionParam());
                        }
                        if (type == 1) {
                            // In mode 1 a cell opens the goods item by id with action type 2, like
                            // the goods rows.
                            GeneralClickAction.handleClickAction(2, it.getItemId(), null, null, name, "_" + position, v, it.getActionParam());
                        }
                    }

                });
                if (hd.tvSecond != null) {
                    hd.tvSecond.setText(it.getSalePriceView());
                }
                // Only the first cell gets a 10 dp left inset; other cells are reset to 0 because
                // holders are reused at any position.
                if (position == 0) {
                    ((LinearLayout.LayoutParams) hd.img1.getLayoutParams()).leftMargin = DensityUtils.dip2px(10);
                } else {
                    ((LinearLayout.LayoutParams) hd.img1.getLayoutParams()).leftMargin = 0;
                }
            }
            // The see-more tile opens the floor's own action rather than an item's.
            if (hd.tvMain != null) {
                hd.par1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        GeneralClickAction.handleClickAction(data.getActionType(), data.getParam(), null, null, name, null, v, data.getActionParam());
                    }

                });
            }
        }

        @Override
        public int getItemCount() {
            if (data != null && data.getList() != null) {
                // Mode 1 adds one for the tile: six entries give seven cells.
                return data.getList().size() + (type == 1 ? 1 : 0);
            }
            return 0;
        }

    }

    //---------------
    private class BoardAdapter extends ArrayAdapter<HomeItemBean> {
        /**
         * The board floor currently shown, compared by identity in init.
         */
        HomeItemBean data;

        BoardAdapter() {
            super(getHostActivity(), R.layout.item_home9_1);
        }

        /**
         * Same rule as GridAdapter.init: a bean without a list or the bean already shown leaves
         * the board untouched.
         */
        void init(HomeItemBean data) {
            if (data.getList() != null && data != this.data) {
                this.data = data;
                clear();
                addAll(this.data.getList());
                notifyDataSetChanged();
            }
        }

        @Override
        @NonNull
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_home9_1, null);
            }
            final HomeItemBean it = getItem(position);
            ((UrlImageView) convertView.findViewById(R.id.img1)).setUrl(it.getPic());
            // Defaults to a dark grey; an item text colour is parsed with a leading '#', and if
            // parsing throws, the default is kept and the trace is printed.
            int color = Color.parseColor("#4A4A4A");
            try {
                if (!TextUtils.isEmpty(it.getTextColor())) {
                    color = Color.parseColor("#" + it.getTextColor());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            TextView tv1 = (TextView) convertView.findViewById(R.id.tv1);
            tv1.setTextColor(color);
            tv1.setText(it.getTitle());
            // Each cell opens its own entry's action; a new listener replaces any earlier one on a
            // reused cell.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    GeneralClickAction.handleClickAction(it.getActionType(), it.getParam(), null, null, null, null, v, it.getActionParam());
                }

            });
            return convertView;
        }
    }
}
