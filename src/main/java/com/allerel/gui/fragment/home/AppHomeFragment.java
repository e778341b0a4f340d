/*
 * Builds the home tab: a pull-to-refresh list whose header holds a banner carousel, followed by
 * activity rows and a two-column grid of goods loaded page by page. Loading goes through
 * postLazyLoad, which also runs on pull-to-refresh. It requests the home data, and on success it
 * sets up the banners, builds a fresh HomeAdapter with the activities, then requests the first
 * goods page. Further goods pages are appended by loadEventGoods, which also sets activityTitle
 * for the second section header. HomeAdapter maps list positions to headers, activity rows and
 * goods rows, and uses ItemHolder, GoodsHolder and a horizontal RecyclerView adapter to bind them;
 * taps on banners, activities and goods open other fragments through FragmentManager.
 */
package com.allerel.gui.fragment.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.common.AbsNetRequestCallback;
import com.base.common.UserSession;
import com.base.common.ImageLoader;
import com.base.common.gui.widget.FlipperImageView;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.BarViewBuilder;
import com.base.common.help.CuntDownHelper;
import com.base.common.tools.NetUtils;
import com.base.common.tools.DensityUtils;
import com.base.framework.DeviceUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.TabBarFragment;
import com.allerel.gui.fragment.TodayFeatureFragment;
import com.allerel.gui.fragment.GoodsEventFragment;
import com.allerel.gui.fragment.WebViewFragment;
import com.allerel.gui.fragment.goods.GoodsDetailFragment;
import com.allerel.gui.widget.BannerView;
import com.allerel.listenerImpl.TabBarClickListener;
import com.allerel.manager.UserManager;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.AppHome;
import com.allerel.obj.Event;
import com.allerel.obj.UserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页Fragment
 */
public class AppHomeFragment extends TabBarFragment implements View.OnClickListener, RefreshLoadLayout.OnRefreshLoadListener {

    private RefreshLoadLayout homeRefreshLayout;
    private AbsPullToRefreshListView listView;
    private BannerView bannerView;
    private HomeAdapter homeAdapter;
    /**
     * Pixel height given to each goods image in the two-column rows; set in onAttach, which
     * Android runs before the view is created, so GoodsHolder.init finds it ready.
     */
    private int imageHeight;
    /**
     * Heading of the second section header; replaced by each goods page response and read by
     * getSpec for any header row other than position 0.
     */
    private String activityTitle="";

    //加载页面
    private void dismissLoadingDialog() {
        // Despite its name, this requests the home payload from homeUrl, parsed as JSON into
        // AppHome; it runs from postLazyLoad on the first load and on every pull-to-refresh.
        NetUtils.newGetter(getHostActivity()).send(ApiUrls.homeUrl, new BaseFragment.FragmentNetRequestCallback() {
            @Override
            protected Class getClassT() {
                return AppHome.class;
            }

            @Override
            public boolean getUseJsonParse() {
                return true;
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                    showEmptyState(true);
            }

            @Override
            protected void onSucceeded(ObjectContainer objectContainer) {
                // Both a failed request and a null result call showEmptyState(true); only a parsed
                // AppHome goes on to rebuild the list.
                if (objectContainer.getResult() == null){
                    showEmptyState(true);
                }else {
                  AppHome appHome = (AppHome) objectContainer.getResult();
                  setupBanners(appHome.getBanners());
                    // A new adapter is built on every load, so a refresh drops goods pages loaded
                    // earlier; setEvents runs before setAdapter because it also fetches the
                    // ImageLoader that the row binders use.
                    homeAdapter = new HomeAdapter(getHostActivity());
                    homeAdapter.setEvents(appHome.getActivitys());
                    listView.setAdapter(homeAdapter);
                    // The first goods page follows the home data and asks for 40 goods, which fill
                    // 20 two-column rows; hasMore false makes it replace the goods rather than
                    // append to them.
                    loadEventGoods("?currentPage=1&itemPerPage=40",false);
                }

            }
        });
    }



    /**
     * Passes only the goods id to GoodsDetailFragment, under the key goodsID, with the same 300L
     * argument every navigation in this class uses.
     */
    private void openGoodsDetail(Event.EventGood item){
        Bundle bundle = new  Bundle();
        bundle.putString("goodsID",item.getGoodsId());
        FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(GoodsDetailFragment.class,bundle,true),300L);

    }

    /**
     * Appends the query string url to homeActivityFiveUrl and fetches one goods page as an Event.
     * hasMore false clears the adapter's goods first, and true appends to them. Failures are
     * ignored, so the list stays as it was.
     */
    private void loadEventGoods(String url,final boolean hasMore){
        NetUtils.newGetter(getHostActivity()).send(ApiUrls.homeActivityFiveUrl+url, new BaseFragment.FragmentNetRequestCallback() {
            @Override
            protected Class getClassT() {
                return Event.class;
            }

            @Override
            public boolean getUseJsonParse() {
                return true;
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
            }

            @Override
            protected void onSucceeded(ObjectContainer objectContainer) {
                if (objectContainer.getResult() != null) {
                    Event goodsEvent = (Event) objectContainer.getResult();

                    // The title is stored before the list is notified, so the second header row,
                    // which getSpec fills from activityTitle, shows it on the same redraw.
                    activityTitle = goodsEvent.getActivityTitle();
                    if(!hasMore){
                        homeAdapter.goods.clear();
                    }

                    // New goods go to the end; getCount grows by one row per two goods, so an odd
                    // total leaves the last row with only its left cell filled.
                    homeAdapter.goods.addAll(goodsEvent.getGoodsList());
                    homeAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Shows the carousel only when the list has entries; the click listener is set in both cases
     * and looks up the tapped banner by the position stored on the FlipperImageView.
     */
    private void setupBanners(final List<AppHome.Banner> bannerObjList) {
        if (!bannerObjList.isEmpty()) {
            bannerView.setBanner(bannerObjList);
            bannerView.setVisibility(View.VISIBLE);
        } else {
            bannerView.setVisibility(View.GONE);
        }
        bannerView.setOnBannerItemClickListener(new BannerView.setOnBannerItemClickListener() {
            @Override
            public void onBannerItemClick(FlipperImageView view) {
                AppHome.Banner banner = bannerObjList.get(view.position);
                // Module ids 1 and 2 open the banner url in a web page with an empty title, and 3
                // opens the activity; any other module id does nothing.
                if(banner.getModuleId() == 1 || banner.getModuleId()==2){
                    WebViewFragment.open("",bannerObjList.get(view.position).getUrl());
                }else if(banner.getModuleId()==3) {
                    //打开活动
                    Event event = new Event();
                    // A banner carries only the activity id, so it opens as an activity page
                    // (type 2), the page that loads an activity by its id.
                    event.setActivityId(banner.getActivityId());
                    event.setActivityType(2);
                    openEvent(event);
                }
            }
        });
    }

    /**
     * 获取当前页面真实布局
     */
    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is built in code with the banner header, then wrapped together with the bottom
        // tab bar in a RefreshLoadLayout that reports refresh and load-more to this fragment.
        listView = new AbsPullToRefreshListView(getHostActivity());
        listView.setBackgroundColor(Color.parseColor("#f4f3f3"));
        View inflate = inflater.inflate(R.layout.header_home,null);
        // The header is added with isSelectable false, so the banner area is not a selectable list
        // row; it is added before any adapter is set.
        listView.addHeaderView(inflate,null,false);
        bannerView = (BannerView) inflate.findViewById(R.id.goods_event_banner_view);
        bannerView.setFragment(this);
        // A fully transparent divider 5dp high leaves a plain gap between rows.
        listView.setDivider(new ColorDrawable(Color.parseColor("#00000000")));
        listView.setDividerHeight(DensityUtils.dip2px(5.0F));
        BarViewBuilder barViewBuilder = new BarViewBuilder(hostContext, R.layout.layout_tab_bar_view);
        barViewBuilder.selectItem(R.id.tab_bar_home);
        barViewBuilder.setClickListener(new TabBarClickListener(getHostActivity(),userManager,barViewBuilder.getBarView()));
        // this is passed as the OnRefreshLoadListener, so onRefreshing and onLoading below are
        // driven by this layout.
        homeRefreshLayout = new RefreshLoadLayout(hostContext, null, listView, barViewBuilder.getBarView(), listView,this);
        return homeRefreshLayout;
    }

    /**
     * 跳转活动
     *
     * @param goodsEventObj 活动
     */
    public void openEvent(Event goodsEventObj) {
        //前置条件不成立,咋直接返回
        if (goodsEventObj == null) {
            return;
        }

        // Types 2 and 3 open GoodsEventFragment with the activity id as a String under the key
        // goodsEventObj. Type 4 goes to handleEventType4, and any other type, including 1, opens
        // nothing.
        if (goodsEventObj.getActivityType() == 2 || goodsEventObj.getActivityType() == 3) {
            //打开专场 是fragment
            Bundle extras = new Bundle();
            extras.putString("goodsEventObj", goodsEventObj.getActivityId());
            FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(GoodsEventFragment.class, extras, true), 300L);
        } else if (goodsEventObj.getActivityType() == 4) {
            handleEventType4(goodsEventObj);
        }
    }

    /**
     * 处理类型为4的活动
     */
    public void handleEventType4(Event goodsEventObj) {

    }

    @Override
    protected boolean shouldDeferLoad() {
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Refreshes the user on every attach. Success is ignored, and only the session-failure
        // code resets the stored session; other failures are ignored.
        UserManager.getInstance().refreshUser(activity, new UserManager.UpdateUserListener() {
            @Override
            public void success(UserEntity userEntity) {

            }

            @Override
            public void fail(String code, String msg) {
                if (AbsNetRequestCallback.VALUE_RES_CODE_SESSION_FAIL.equals(code)) {
                    UserSession.getInstance().reset();
                }
            }
        });
          // Each goods image is 1.4 times half the screen width, one column of the row; e.g. a
          // 1080 px wide screen gives 540 × 1.4 = 756 px if dip2px(0) returns 0.
          imageHeight =(int) ((DensityUtils.getScreenWidth(getHostActivity())/2- DensityUtils.dip2px(0.0F)) *1.4);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Only the today block of a daily-recommendation row uses this listener; its tag holds the
        // Event bound in getDayRecomend, which is passed whole as a Serializable to
        // TodayFeatureFragment.
        if(v.getId() == R.id.toToay){
            Event goodsEventObj=(Event) v.getTag();
            Bundle bundle = new Bundle();
            bundle.putSerializable("goodsEventObj",goodsEventObj);
            FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(TodayFeatureFragment.class,bundle,true),300L);

        }
    }

    @Override
    public void onLoading(int currentPage, int itemPerPage) {
        // Load-more doubles itemPerPage because each goods row shows two goods; e.g. page 3 with
        // 10 rows per page requests 20 goods, which fill 10 rows and are appended.
        loadEventGoods(String.format("?currentPage=%d&itemPerPage=%d",currentPage,itemPerPage*2),true);
    }

    @Override
    public void onRefreshing(int firstItem, int visibleItemCount) {
        // Pull-to-refresh reruns the full home load, which rebuilds the adapter and reloads goods
        // from page 1.
        postLazyLoad();
    }

    /**
     * 重新加载首页数据
     */
    @Override
    protected boolean postLazyLoad(){
        // Returns true right after starting the request; the data arrives later in the request
        // callbacks.
        dismissLoadingDialog();
        return true;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    /**
     * Rows run in this order: a header at 0, one row per activity at 1 to events.size(), a second
     * header at events.size()+1, then goods rows of two items each. getCount, getItem,
     * getItemViewType and getGoodsPoistion all rely on this order.
     */
    private class HomeAdapter extends BaseAdapter {
        Context content;
        ImageLoader thumbnailManager;
        /**
         * Activities from the home response; setEvents stores the caller's list itself rather than
         * a copy.
         */
        List<Event> events = new ArrayList<>();
        /**
         * Goods pages, cleared and filled directly by loadEventGoods and read two per row by
         * getGoodItem.
         */
        List<Event.EventGood> goods = new ArrayList<>();

        public HomeAdapter(Context content) {
            this.content = content;
        }

        private View getDayRecomend(int position, View convertView) {
            // Timer registration happens only when the row is first inflated, and binding happens
            // on every call. Each inflated row registers one callback.
            if (convertView == null) {
                convertView = View.inflate(content, R.layout.item_home_type0, null);
                final View toToay = convertView.findViewById(R.id.toToay);
                final ImageView timerImg = (ImageView) convertView.findViewById(R.id.img);
                // The callback keeps its own times and current counters and reads the Event from
                // the toToay tag on each tick, so a recycled row rotates the images of whatever
                // event is bound to it now.
                CuntDownHelper.register(new CuntDownHelper.CuntDownCallBack() {
                    int times=0;
                    int current=0;
                    @Override
                    public boolean isVisible() {
                        // Reports the fragment's resumed state to the countdown helper.
                        return  isResumed();
                    }

                    @Override
                    public void upDate() {
                        Event bound = (Event) toToay.getTag();
                        ArrayList<Event.EventGood> urls = bound == null ? null : bound.getGoodsList();
                        if (urls == null || urls.isEmpty()) return;
                        // 每两次回调轮换一张图片
                        if(times % 2==0) {
                            // current advances on every tick but is used only on even ticks, and
                            // it wraps to 0 only on a display tick; e.g. with four goods the
                            // displayed indices go 0, 2, 0, 2.
                            if (current >= urls.size())
                                current = 0;
                            thumbnailManager.display(hostContext, timerImg, urls.get(current).getItemCover(), null, false, thumbnailManager.getDisplayConfig());
                        }
                        current++;
                        times++;
                    }
                });
            }
            // For a view type 1 row, getItem returns the Event at position - 1; the row shows its
            // total item count, and the first goods cover is shown until the timer replaces it.
            Event goodsEventObj = getItem(position);
            ((TextView) convertView.findViewById(R.id.recomendNum)).setText(""+ goodsEventObj.getTotalItems());
            convertView.findViewById(R.id.toToay).setOnClickListener(AppHomeFragment.this);
            convertView.findViewById(R.id.toToay).setTag(goodsEventObj);
            final ImageView img = (ImageView) convertView.findViewById(R.id.img);
            final ArrayList<Event.EventGood> urls = goodsEventObj.getGoodsList();
            if (urls == null || urls.isEmpty()) return convertView;

            //设置图片图片
            thumbnailManager.display(hostContext, img, urls.get(0).getItemCover(), null, false, thumbnailManager.getDisplayConfig());
            return convertView;
        }

        /**
         * 获取活动播放的方法
         * @param position 列表位置
         * @param type 0 为广告图样式, 1 为横向商品列表样式
         * @param convertView 复用的视图
         * @return 活动视图
         */
        private View getEventType(int position, int type, View convertView) {
            // type is 0 for activity type 2, which uses the ad-image layout item_home_type2, and 1
            // for other non-1 types, which use item_home_type1 with horizontal goods; getView
            // passes itemViewType - 2.
            final Event goodsEventObj = getItem(position);
            ItemHolder viewHolde;
            // ListView hands back a convertView only of the same view type, and the two layouts
            // have separate types, so the tag is an ItemHolder built for this layout.
            if (convertView != null) {
                viewHolde = (ItemHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(content).inflate(type == 1 ? R.layout.item_home_type1 : R.layout.item_home_type2, null);
                viewHolde = new ItemHolder().init(convertView);
                convertView.setTag(viewHolde);
                // Height bounds are set once, at inflation: at most width/1.5 and at least
                // width/1.79, e.g. 720 and about 603 px on a 1080 px screen.
                if (type == 0) {
                    //按屏幕宽度限制图片高度
                    viewHolde.mainImage.setMaxHeight((int) (DeviceUtils.getScreenWidth(getHostActivity()) / 1.5f));
                    viewHolde.mainImage.setMinimumHeight((int) (DeviceUtils.getScreenWidth(getHostActivity()) / 1.79f));
                }
            }
            viewHolde.mainName.setText(goodsEventObj.getActivityTitle());
            if (TextUtils.isEmpty(goodsEventObj.getActivitySubtitle())) {
                viewHolde.secondTitle.setVisibility(View.GONE);
            } else {
                viewHolde.secondTitle.setVisibility(View.VISIBLE);
                viewHolde.secondTitle.setText(goodsEventObj.getActivitySubtitle());
            }
            // Ad-image rows are clickable as a whole. Goods-list rows open the activity only from
            // tvAll, because their inner goods cells open goods details. Listeners are set again
            // on every bind so they capture the current event.
            if (type == 0) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        openEvent(goodsEventObj);
                    }
                });
                //获取广告图片
                thumbnailManager.display(hostContext, viewHolde.mainImage, goodsEventObj.getActivityAdImage(), null, false, thumbnailManager.getDisplayConfig());

                if (TextUtils.isEmpty(goodsEventObj.getActivityRemark())) {
                    viewHolde.desc.setVisibility(View.GONE);
                } else {
                    viewHolde.desc.setVisibility(View.VISIBLE);
                    viewHolde.desc.setText(goodsEventObj.getActivityRemark());
                }

            } else {
                viewHolde.tvAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        openEvent(goodsEventObj);
                    }
                });
                // setData copies this event's goods into the row's own adapter and refreshes it,
                // so a recycled row shows only the newly bound event's goods.
                viewHolde.pagerAdapter.setData(goodsEventObj.getGoodsList());
            }
            return convertView;
        }

        /**
         * Binds a goods row as a pair: the first item at getGoodsPoistion(position) and, if it
         * exists, the next one; a missing second item hides the right cell.
         */
        private View getGoodItem(int position, View convertView) {
            int goodsPoistion = getGoodsPoistion(position);
            Event.EventGood event1 = goods.get(goodsPoistion);
            Event.EventGood event2 = null;
            if (goodsPoistion + 1 < goods.size()) {
                event2 = goods.get(goodsPoistion + 1);
            }
            GoodsHolder holder;
            if (convertView != null) {
                holder = (GoodsHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(content).inflate(R.layout.item_goods_event, null);
                //使用Holder类的初始化方法来代替了findViewById
                holder = new GoodsHolder().init(convertView);
                ((LinearLayout.LayoutParams) holder.item1.getLayoutParams()).bottomMargin = 0;
                ((LinearLayout.LayoutParams) holder.item2.getLayoutParams()).bottomMargin = 0;
                convertView.setTag(holder);
            }
            holder.init(event1, event2);
            return convertView;
        }

        // 每行商品展示两个, 前面是活动行和两个标题行
        private int getGoodsPoistion(int position) {
            // E.g. with 3 activities, positions 5, 6 and 7 map to goods indices 0, 2 and 4:
            // subtract the activities and the two headers, then double.
            return (position - events.size() - 2) * 2;
        }

        /**
         * Section header row: position 0 shows the fixed today title, and the only other header,
         * at events.size()+1, shows activityTitle from the latest goods page.
         */
        private View getSpec(int position, View convertView) {
            if (convertView == null) {
                convertView = View.inflate(content, R.layout.item_home_type3, null);
            }
            if (position == 0) {
                ((TextView) convertView.findViewById(R.id.tv1)).setText("今日专场");
            } else {
                ((TextView) convertView.findViewById(R.id.tv1)).setText(activityTitle);
            }
            return convertView;
        }

        @Override
        public int getCount() {
            // Goods rows number ceil(goods/2), plus one for the second header, which is left out
            // entirely when there are no goods; e.g. 3 activities and 5 goods give 1 + 3 + 1 + 3 =
            // 8 rows.
            int goodsSzie = getGoodsSzie();
            if (goodsSzie > 0) {
                goodsSzie++;
            } else {
                goodsSzie = 0;
            }
            return goodsSzie + events.size() + 1;
        }

        public int getGoodsSzie() {
            // Dividing by a float before ceil makes an odd count round up: 5 goods give 3 rows.
            return (int) Math.ceil(goods.size() / 2f);
        }


        @Override
        public Event getItem(int position) {
            // Returns an Event only for activity rows; headers and goods rows give null, and it is
            // called only from the two activity-row binders.
            if (position == 0 || position == events.size() + 1) {
                return null;
            } else if (position > 0 && position < events.size() + 1) {
                return events.get(position - 1);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Types are 0 for a header, 1 for a daily recommendation (activity type 1), 2 for an
            // ad-image activity (type 2), 3 for any other activity type and 4 for a goods row.
            if (position == 0 || position == events.size() + 1) {
                return 0;
            } else if (position > 0 && position < events.size() + 1) {
                Event goodsEventObj = events.get(position - 1);
                return goodsEventObj.getActivityType() == 1 ? 1 : goodsEventObj.getActivityType() == 2 ? 2 : 3;
            } else {
                return 4;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int itemViewType = getItemViewType(position);
            if (itemViewType == 0) {
                return getSpec(position, convertView);
            } else if (itemViewType == 1) {
                return getDayRecomend(position, convertView);
            } else if (itemViewType == 2 || itemViewType == 3) {
                return getEventType(position, itemViewType - 2, convertView);
            } else {
                return getGoodItem(position, convertView);
            }
        }

        @Override
        public int getViewTypeCount() {
            // Must cover every value 0 to 4 returned by getItemViewType, since ListView keeps one
            // recycle pool per type.
            return 5;
        }

        public void setEvents(List<Event> events) {
            // A null list keeps the current list, which is empty at first. The ImageLoader is
            // fetched here, so every row that binds images needs setEvents to have run first.
            if (events != null) {
                this.events = events;
            }
            thumbnailManager = ImageLoader.getInstance();
        }

    }

    /**
     * Holds one goods cell of the horizontal list; the constructor calls init, so every field is
     * set before onBindViewHolder runs.
     */
    private class PagerHolder extends RecyclerView.ViewHolder {
        TextView mainName;
        TextView info;
        TextView price;
        ImageView mainImage;
        TextView history;
        View     mainView;

        public PagerHolder(View itemView) {
            super(itemView);
            init(itemView);
        }
         PagerHolder init(View itemView) {
             mainView = itemView;
             mainName = (TextView) itemView.findViewById(R.id.mainName);
             info = (TextView) itemView.findViewById(R.id.info);
             price = (TextView) itemView.findViewById(R.id.price);
             mainImage = (ImageView) itemView.findViewById(R.id.mainImage);
             history = (TextView) itemView.findViewById(R.id.history);

             return this;
         }
    }
    /**
     * Feeds an activity row's horizontal goods list; each cell opens the goods detail for the
     * EventGood stored in its tag.
     */
    private class MyPagerAdapter extends RecyclerView.Adapter<PagerHolder> {
        List<Event.EventGood> data = new ArrayList<>();

        public Event.EventGood getItem(int position) {
            return data.get(position);
        }

        @Override
        public PagerHolder onCreateViewHolder(ViewGroup parent,int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_pager, null);
            PagerHolder pagerHolder = new PagerHolder(inflate);
            return pagerHolder;
        }

        @Override
        public int getItemCount() {
               return   data.size();
        }

        @Override
        public void onBindViewHolder(PagerHolder holder, int position) {
            Event.EventGood item = getItem(position);
            holder.mainName.setText(item.getGoodsName());
            holder.info.setText(item.getSaleInfo());
            holder.price.setText(item.getGoodsPriceView());
            ImageLoader.getInstance().display(hostContext, holder.mainImage,item.getItemCover(),null,false,ImageLoader.getInstance().getDisplayConfig());
            // The item is stored as the view's tag and read back on click, so the tap opens the
            // goods currently bound to a recycled cell.
            holder.mainView.setTag(item);
            holder.mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    openGoodsDetail((Event.EventGood)v.getTag());
                }
            });
        }

        /**
         * Copies into the adapter's own list, so later changes to the caller's list have no effect
         * here; null just clears it.
         */
        public void setData(List<Event.EventGood> goods) {
            data.clear();
            if (goods != null) {
                data.addAll(goods);
            }
            notifyDataSetChanged();

        }
    }

    /**
     * Views of activity rows for both layouts. Fields a layout lacks stay null, and pagerAdapter
     * exists only when the layout has a viewPager.
     */
    private class ItemHolder {
        TextView secondTitle;
        TextView mainName;
        TextView desc;
        ImageView mainImage;
        MyPagerAdapter pagerAdapter;
        RecyclerView viewPager;
        TextView tvAll;

        ItemHolder init(View root) {
            secondTitle = (TextView) root.findViewById(R.id.secondName);
            mainName = (TextView) root.findViewById(R.id.mainName);
            desc = (TextView) root.findViewById(R.id.desc);
            mainImage = (ImageView) root.findViewById(R.id.mainImage);
            tvAll = (TextView) root.findViewById(R.id.tvAll);
            viewPager = (RecyclerView) root.findViewById(R.id.viewPager);
            if (viewPager !=null ) {
                pagerAdapter = new MyPagerAdapter();
                viewPager.setAdapter(pagerAdapter);
                // A horizontal LinearLayoutManager makes the goods scroll sideways inside the row.
                LinearLayoutManager manager = new LinearLayoutManager(hostContext);
                manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                viewPager.setLayoutManager(manager);
            }

            return this;
        }
    }

    /**
     * Holds the views of a goods row's left cell (text1-3, img1, item1) and right cell (text4-6,
     * img2, item2). One init overload finds the views and the other binds a pair of goods.
     */
    private class GoodsHolder {
        TextView text1;
        TextView text2;
        TextView text3;
        TextView text4;
        TextView text5;
        TextView text6;
        TextView history1;
        TextView history2;
        ImageView img1;
        ImageView img2;
        View item1;
        View item2;

        public GoodsHolder init(View root) {
            text1 = (TextView) root.findViewById(R.id.text1);
            text2 = (TextView) root.findViewById(R.id.text2);
            text3 = (TextView) root.findViewById(R.id.text3);
            text4 = (TextView) root.findViewById(R.id.text4);
            text5 = (TextView) root.findViewById(R.id.text5);
            text6 = (TextView) root.findViewById(R.id.text6);
            history1 = (TextView) root.findViewById(R.id.history1);
            history2 = (TextView) root.findViewById(R.id.history2);
            img1 = (ImageView) root.findViewById(R.id.img1);
            img2 = (ImageView) root.findViewById(R.id.img2);
            item1 = root.findViewById(R.id.item1);
            item2 = root.findViewById(R.id.item2);
            // Both images take the imageHeight computed in onAttach, so every goods image has the
            // same fixed height.
            img1.getLayoutParams().height = imageHeight;
            img2.getLayoutParams().height = imageHeight;

            return this;
        }

        public void init(Event.EventGood event1, Event.EventGood event2) {
            // An odd goods count leaves the last row without a second item. INVISIBLE rather than
            // GONE keeps the right cell's space, and a later bind with a second item makes it
            // visible again.
            if(event2==null){
                item2.setVisibility(View.INVISIBLE);
            }else {
                item2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View view) {
                            VdsAgent.onClick(this, view);
                            openGoodsDetail((Event.EventGood) view.getTag());
                        }
                });
                item2.setTag(event2);
                item2.setVisibility(View.VISIBLE);

                text4.setText(event2.getGoodsName());
                text5.setText(event2.getSaleInfo());
                text6.setText(event2.getGoodsPriceView());
                history2.setText("累计销量" + event2.getSaleAmount() + "件");
                ImageLoader.getInstance().display(hostContext,img2,event2.getItemCover(),null,false,ImageLoader.getInstance().getDisplayConfig());
            }
            // The left cell is always bound, so getGoodItem must pass a non-null event1.
            item1.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    openGoodsDetail((Event.EventGood)view.getTag());
                }
            });
            item1.setTag(event1);
            text1.setText(event1.getGoodsName());
            text2.setText(event1.getSaleInfo());
            text3.setText(event1.getGoodsPriceView());
            history1.setText("累计销量"+event1.getSaleAmount() +"件");
            ImageLoader.getInstance().display(hostContext,img1,event1.getItemCover(),null,false,ImageLoader.getInstance().getDisplayConfig());

        }
    }
}
