/*
 * Shows a region sales ranking: a list whose header holds a banner image and a horizontal row of
 * region tabs, with ranked items below. postLazyLoad fetches the regions, openNetSettings builds
 * one tab per region and clicks the starting one, and selectRegion swaps the adapter contents. A
 * region's items are fetched through loadRegionItems only while its cached list is still null.
 * selectedIndex ties together the tabs, the cached lists, the checks for late responses and the
 * statistics sent to the detail page. ScrollListener moves the tab strip into the title bar once
 * the banner scrolls away, so the tabs stay reachable.
 */
package com.allerel.gui.fragment.ranking;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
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
import com.allerel.statis.StatisParams;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.goods.CartInfo;
import com.allerel.gui.fragment.goods.GoodsDetailFragment;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.HolderDefault;
import com.allerel.obj.SimpleBaseSelect;

import java.util.ArrayList;
import java.util.List;

public class RankingFragment extends BaseFragment {

    /**
     * Regions in tab order; index i here matches child i of directionLayout and the tag set on
     * that tab. Null until the region request succeeds with a non-empty list.
     */
    private ArrayList<RankingHeader> regionCode;
    private AbsPullToRefreshListView listView;
    private View headerView;
    private HorizontalScrollView directionScroll;
    private LinearLayout directionLayout, titleParent;
    private ImageView mainImage;
    private ScrollListener scrollListener;
    /**
     * Container of the tab strip inside the header, captured once so ScrollListener can move the
     * strip back from the title bar.
     */
    private ViewGroup scrollParent;
    /**
     * Position of the current region in both regionCode and directionLayout; -1 means none chosen
     * yet, which lets selectRegion skip clearing an old selection.
     */
    private int selectedIndex = -1;
    private ArrayAdapter<CartInfo.CartItem> adapter;

    /**
     * Builds one region tab; its text color state list and background react to the view's selected
     * state, so selectRegion only has to toggle setSelected.
     */
    private TextView createTabView(RankingHeader param) {
        TextView tvTab = new TextView(getHostActivity());
        tvTab.setText(param.regionName);
        tvTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tvTab.setTextColor(getHostActivity().getResources().getColorStateList(R.color.txt_ranking_header));
        tvTab.setGravity(Gravity.CENTER);
        tvTab.setMinWidth(DensityUtils.dp2px(70.0F));
        tvTab.setMinHeight(DensityUtils.dp2px(30.0F));
        tvTab.setBackgroundResource(R.drawable.bg_ranking_header);
        tvTab.setPadding(DensityUtils.dp2px(10.0F), 0, DensityUtils.dp2px(10.0F), 0);
        return tvTab;
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // header image height follows the screen width's aspect ratio
        final int imageH = (int) (DeviceUtils.getScreenWidth(getHostActivity()) / 2.34375);
        View contentView = inflater.inflate(R.layout.fm_ranking, null);
        contentView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                FragmentManager.getInstance().popTopFragment();
            }
        });
        ((TextView) contentView.findViewById(R.id.title)).setText("地区热销排行榜");
        listView = (AbsPullToRefreshListView) contentView.findViewById(R.id.list);
        listView.setDivider(null);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setBackgroundColor(Color.parseColor("#efefef"));
        titleParent = (LinearLayout) contentView.findViewById(R.id.titlePar);
        // The banner height is the threshold for moving the tabs: on a 1080 px wide screen imageH
        // is 1080 / 2.34375 = 460 after truncation, so the strip leaves the header once the
        // header's top rises above -460.
        scrollListener = new ScrollListener(imageH);
        listView.setOnScrollListener(scrollListener);
        headerView = inflater.inflate(R.layout.header_ranking, null);
        directionLayout = (LinearLayout) headerView.findViewById(R.id.direction);
        directionScroll = (HorizontalScrollView) headerView.findViewById(R.id.parDir);
        directionScroll.setHorizontalScrollBarEnabled(false);
        directionScroll.setHorizontalFadingEdgeEnabled(false);
        mainImage = (ImageView) headerView.findViewById(R.id.imgMain);
        // The header stays hidden until regions arrive, so an empty or failed load shows no blank
        // banner and tab row.
        headerView.setVisibility(View.GONE);
        // Added as a non-selectable header, so ListView position 0 is the header and ranked rows
        // start at 1, while adapter positions still start at 0.
        listView.addHeaderView(headerView, null, false);
        // Captured before any scroll event, while the strip is still in its place inside the
        // header.
        scrollParent = (ViewGroup) directionScroll.getParent();
        mainImage.getLayoutParams().height = imageH;
        // Inflates new rows through the stock ArrayAdapter and caches a HolderDefault in the tag;
        // rows are recycled, so every field, including the badge background, is set on each call.
        adapter = new ArrayAdapter<CartInfo.CartItem>(getHostActivity(), R.layout.item_ranking, R.id.tvMain) {
            @NonNull
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = super.getView(position, convertView, parent);
                    convertView.setTag(new HolderDefault(convertView));
                }
                CartInfo.CartItem item = getItem(position);
                HolderDefault holderDefault = (HolderDefault) convertView.getTag();
                ((UrlImageView) holderDefault.imgMain).setUrl(item.getItemCover());
                holderDefault.tvMain.setText(item.getItemName());
                holderDefault.tvSecond.setText(item.getSaleAmountView());
                holderDefault.tv1.setText(item.getSalePriceView());
                // Rank is 1-based: adapter position 0 shows 1.
                holderDefault.tv2.setText("" + (position + 1));
                // Positions 0 to 2 (ranks 1 to 3) get one badge and every later rank gets the
                // other.
                if (position > 2) {
                    holderDefault.tv2.setBackgroundResource(R.mipmap.icon_rxph_hui);
                } else {
                    holderDefault.tv2.setBackgroundResource(R.mipmap.icon_rxph_c);
                }
                // The listener is replaced on each bind so a recycled row opens the item at its
                // current position, not the one it was first bound to.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        openGoodsDetail(getItem(position));
                    }
                });
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        return new RefreshLoadLayout(getHostActivity(), null, contentView, null, null, null);
    }

    @Override
    protected boolean postLazyLoad() {
        NetUtils.newGetter(getHostActivity()).send(ApiUrls.regionListUrl, new FragmentNetRequestCallback() {
            @Override
            protected Class getClassT() {
                return RankingHeader.class;
            }

            @Override
            protected void onSucceeded(ObjectContainer object) {
                // On an empty reply regionCode stays null and no tabs are built.
                if (object.getValues().isEmpty()) {
                    showEmptyState(true);
                } else {
                    regionCode = (ArrayList<RankingHeader>) object.getValues();
                    openNetSettings();
                }
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                showEmptyState(true);
            }
        });
        return true;
    }

    /**
     * Passes the item id to the detail fragment and adds the current region's name for statistics
     * only when selectedIndex points inside regionCode.
     */
    private void openGoodsDetail(CartInfo.CartItem item) {
        Bundle b = new Bundle();
        b.putString("goodsID", item.getItemId());
        if (selectedIndex >= 0 && selectedIndex < regionCode.size()) {
            StatisParams.buildStatisMap("region_recommend", regionCode.get(selectedIndex).regionName, b);
        }
        FragmentManager.getInstance().startFragment(IntentHelper.getInstance()
                .createSingleIntent(GoodsDetailFragment.class, b, true), 300L);
    }

    /**
     * Does nothing for the tab already selected, so repeated taps don't reload. Otherwise it moves
     * the selected flag in both the model and the tab views, shows the region's banner, and sets
     * selectedIndex before loading so the callbacks in loadRegionItems can compare against it.
     */
    private void selectRegion(int index) {
        if (selectedIndex != index) {
            if (selectedIndex != -1) {
                regionCode.get(selectedIndex).setSelected(false);
                directionLayout.getChildAt(selectedIndex).setSelected(false);
            }
            regionCode.get(index).setSelected(true);
            directionLayout.getChildAt(index).setSelected(true);
            ((UrlImageView) mainImage).setUrl(regionCode.get(index).pic);
            selectedIndex = index;
            // items is null until a non-empty reply arrives; an empty reply leaves it null, so
            // that region is requested again on its next selection.
            if (regionCode.get(selectedIndex).items == null) {
                loadRegionItems(index);
            } else {
                adapter.clear();
                adapter.addAll(regionCode.get(selectedIndex).items);
                // Brings the list back to the top of the rankings if it was scrolled down in the
                // previous region.
                scrollListener.changed();
            }
        }
    }

    private void loadRegionItems(final int index) {
        showLoading();
        NetUtils.newGetter(getHostActivity())
                .addQueryStringParameter("regionId", regionCode.get(index).regionId)
                .send(ApiUrls.regionRankUrl, new FragmentNetRequestCallback() {
                    @Override
                    protected Class getClassT() {
                        return CartInfo.CartItem.class;
                    }

                    @Override
                    protected void onSucceeded(ObjectContainer object) {
                        // A reply for a region the user has since left is dropped, so a slow
                        // response cannot replace the list now shown, and its items are not
                        // cached.
                        if (index != selectedIndex) return;
                        adapter.clear();
                        if (!object.getValues().isEmpty()) {
                            regionCode.get(index).items = (ArrayList<CartInfo.CartItem>) object.getValues();
                            adapter.addAll(regionCode.get(index).items);
                            scrollListener.changed();
                        } else {
                            ToastUtils.showToast("没有数据");
                        }
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                        if (index != selectedIndex) return;
                        // A failed load leaves an empty list rather than the previous region's
                        // rows.
                        adapter.clear();
                    }
                });
    }

    private void openNetSettings() {
        headerView.setVisibility(View.VISIBLE);
        // The row is rebuilt from scratch, so calling this again doesn't duplicate tabs.
        directionLayout.removeAllViews();
        for (int i = 0; i < regionCode.size(); i++) {
            TextView tvTab = createTabView(regionCode.get(i));
            directionLayout.addView(tvTab);
            ((LinearLayout.LayoutParams) tvTab.getLayoutParams()).leftMargin = DensityUtils.dp2px(10.0F);
            if (i == regionCode.size() - 1) ((LinearLayout.LayoutParams) tvTab.getLayoutParams()).rightMargin = DensityUtils.dp2px(10.0F);
            tvTab.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    selectRegion((int) v.getTag());
                }
            });
            // Read back by the click listener above to know which region was tapped.
            tvTab.setTag(i);
        }

        // Opens the region at the first entry of the getSelect result, or the first tab when it is
        // empty; performClick goes through the same listener as a user tap. regionCode is
        // non-empty here, so child 0 exists.
        List<RankingHeader> selected = (List<RankingHeader>) SimpleBaseSelect.getSelect(regionCode);
        if (selected.isEmpty()) {
            directionLayout.getChildAt(0).performClick();
        } else {
            directionLayout.getChildAt(regionCode.indexOf(selected.get(0))).performClick();
        }
    }

    /**
     * One region as parsed from the region list reply. selected is a string flag: "1" means
     * selected, any other value, including null, means not. items caches the region's ranking once
     * loaded.
     */
    public static class RankingHeader extends SimpleBaseSelect {
        public String pic;
        public String regionId;
        public String selected;
        public String regionName;
        public ArrayList<CartInfo.CartItem> items;

        @Override
        public void setSelected(boolean select) {
            if (select) {
                selected = "1";
            } else {
                selected = "0";
            }
        }

        @Override
        public boolean isSelected() {
            return "1".equals(selected);
        }

        @Override
        public String toString() {
            return regionName;
        }
    }

    /**
     * Moves the region tabs between the list header and the title bar
     * depending on whether the header image is still visible.
     */
    private class ScrollListener implements AbsListView.OnScrollListener {

        /**
         * Banner height in pixels, used as the scroll threshold.
         */
        int height;

        public ScrollListener(int height) {
            this.height = height;
        }

        /**
         * After the list contents change, if the list is scrolled past its first position, jumps
         * so the banner is just off screen and the tabs sit at the top: on API 21 and up by
         * offsetting position 0 by the banner height, below that by selecting position 1, the
         * first ranked row.
         */
        public void changed() {
            if (listView.getFirstVisiblePosition() != 0)
                if (Build.VERSION.SDK_INT >= 21) {
                    listView.setSelectionFromTop(0, -mainImage.getHeight());
                } else {
                    listView.setSelection(1);
                }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // ignored
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Nothing to measure until the list has laid out a child.
            if (listView.getChildAt(0) != null) {
                ViewGroup parent = (ViewGroup) directionScroll.getParent();
                // The header counts as visible while its top is less than one banner height above
                // the list's top.
                boolean isVisible = listView.getChildAt(0).getTop() > -height;
                // Each branch runs only when the strip is not already in the target parent, so
                // views are moved only on a change, not on every scroll event.
                if (firstVisibleItem == 0 && parent != scrollParent && isVisible) {
                    parent.removeView(directionScroll);
                    scrollParent.addView(directionScroll, -1, DensityUtils.dp2px(50.0F));
                } else if (parent != titleParent && (firstVisibleItem > 0 || !isVisible)) {
                    parent.removeView(directionScroll);
                    titleParent.addView(directionScroll, -1, DensityUtils.dp2px(50.0F));
                }
            }
        }
    }
}
