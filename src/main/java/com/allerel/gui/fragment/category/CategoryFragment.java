/*
 * Shows a two-pane category browser: a list of top-level categories on one side and a grid of the
 * selected category's sub-categories on the other, headed by an optional banner. After the view is
 * built, postLazyLoad fetches the top-level list, marks the first entry selected and passes it to
 * selectCategory. selectCategory shows one of two banner headers and fills the grid from the
 * category's cached children, or requests them through loadChildren. loadChildren stores the
 * response on the HeaderBean it was asked for and calls selectCategory again only if that bean is
 * still currentHeader, so later visits reuse the cached children and the remembered scroll
 * position. Tapping a sub-category opens CategoryGoods with that bean.
 */
package com.allerel.gui.fragment.category;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.gui.widget.BarViewBuilder;
import com.base.common.tools.NetUtils;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.ViewUtils;
import com.base.framework.DeviceUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.gui.widget.HeaderGridView;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.facebook.drawee.drawable.ScalingUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.adapter.GeneralAdapter;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.GeneralClickAction;
import com.allerel.gui.fragment.TabBarFragment;
import com.allerel.gui.fragment.home.HomeFragment;
import com.allerel.gui.fragment.market.SearchMarket;
import com.allerel.listenerImpl.TabBarClickListener;
import com.allerel.manager.CustomerServiceManager;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.BaseNetResult;
import com.allerel.obj.HolderDefault;
import com.allerel.obj.SimpleBaseSelect;

import java.util.ArrayList;

/**
 * Market-tab fragment; selectCategory, the click listeners and scrollHandler share the banner
 * views and currentHeader.
 */
public class CategoryFragment extends TabBarFragment {


    private ListView categoryList;
    private HeaderGridView subCategoryGrid;
    private ArrayList<HeaderBean> categories;
    private ArrayAdapter<HeaderBean> categoryAdapter;
    private Adapter subCategoryAdapter;
    /**
     * Category whose children the grid shows; null until the first selection, and the banner and
     * empty-view listeners do nothing while it is null.
     */
    private HeaderBean currentHeader;
    /**
     * Banner header used when a category's banner.type is 1; selectCategory sets its title to the
     * category name and loads banner.pic into its img1.
     */
    private View bannerView;
    private TextView bannerTitle;
    /**
     * Image-only banner header used for any other banner type; scrollHandler copies its laid-out
     * width onto bannerView.
     */
    private LinearLayout bannerLayout;
    private UrlImageView bannerImage;

    /*为二级分类列表添加两种横幅头部*/
    private void dismissLoadingDialog() {
        // itemHeadWidth is three quarters of the screen width less one pixel, minus 26dp. For
        // example, a 1081px screen where dpToPx(26) is 78 gives 0.75*1080-78 = 732 and a
        // bannerHeadHeight of 292.
        int itemHeadWidth = (int) (0.75 * (DensityUtils.getScreenWidth(getHostActivity()) - 1) - DensityUtils.dpToPx(26.0F));

        int bannerHeadHeight = (int) (itemHeadWidth * 0.4);

        LinearLayout bannerParentView = new LinearLayout(getHostActivity());

        View bannerView1 = layoutInflater.inflate(R.layout.item_category_typ1, null);
        bannerView = bannerView1;

        bannerTitle = (TextView) bannerView1.findViewById(R.id.tv1);

        //image view setting
        RelativeLayout.LayoutParams bannerTextParam = (RelativeLayout.LayoutParams) new HolderDefault(bannerView1).img1.getLayoutParams();

        // Sizes and places img1 from those two numbers; with 732x292 it gets width 163, height
        // 228, left margin 440 and top margin 31 plus 15dp.
        bannerTextParam.width = (int) (itemHeadWidth * 0.224);
        bannerTextParam.height = (int) (bannerHeadHeight * 0.784);
        bannerTextParam.leftMargin = (int) (itemHeadWidth * 0.602);
        bannerTextParam.topMargin = (int) (bannerHeadHeight * 0.1078) + DensityUtils.dpToPx(15.0F);

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the inflated banner spans the wrapper's
        // width.
        bannerParentView.addView(bannerView1, -1, -2);
        subCategoryGrid.addHeaderView(bannerParentView, null, false);

        // From here bannerView is the wrapper, not the inflated layout. Visibility changes hide
        // the whole header, and scrollHandler reaches the inflated layout as child 0.
        bannerView = bannerParentView;
        bannerParentView.setVisibility(View.GONE);
        bannerParentView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The click is ignored unless there is a current category with a banner whose
                // param is non-empty; "category" and the categoryId are passed along as the
                // source.
                if (currentHeader != null && currentHeader.banner != null && !TextUtils.isEmpty(currentHeader.banner.param)) {
                    GeneralClickAction.handleClickAction(currentHeader.banner.action, currentHeader.banner.param,
                            null, null,
                            "category", currentHeader.categoryId, v, currentHeader.banner.actionParam);
                }
            }
        });

        UrlImageView imageView2 = new UrlImageView(getContext());
        imageView2.getHierarchy().setPlaceholderImage(R.mipmap.bg_loading, ScalingUtils.ScaleType.CENTER_CROP);
        imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);

        bannerLayout = new LinearLayout(getHostActivity());
        // Full-width image with a fixed height of bannerHeadHeight, padded 15dp above and below.
        bannerLayout.addView(imageView2, -1, bannerHeadHeight);
        bannerLayout.setPadding(0, DensityUtils.dpToPx(15.0F), 0, DensityUtils.dpToPx(15.0F));
        subCategoryGrid.addHeaderView(bannerLayout, null, false);

        bannerImage = imageView2;

        // Runs the same banner action as the type-1 header, under the same conditions.
        bannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (currentHeader != null && currentHeader.banner != null && !TextUtils.isEmpty(currentHeader.banner.param)) {
                    GeneralClickAction.handleClickAction(currentHeader.banner.action, currentHeader.banner.param,
                            null, null,
                            "category", currentHeader.categoryId, v, currentHeader.banner.actionParam);
                }
            }
        });
    }


    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fm_category, null);
        categoryList = (ListView) rootView.findViewById(R.id.list1);
        subCategoryGrid = (HeaderGridView) rootView.findViewById(R.id.list2);

        rootView.findViewById(R.id.parSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Bundle bundle = new Bundle();
                bundle.putString("key", HomeFragment.defaultSearchHint);
                FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(SearchMarket.class, bundle, true), 300L);
            }
        });

        rootView.findViewById(R.id.imgSever).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                CustomerServiceManager.startChat(CategoryFragment.this.getHostActivity(), "分类");
            }
        });

        ((TextView) rootView.findViewById(R.id.tvSearch)).setText(HomeFragment.defaultSearchHint);

        // ArrayAdapter fills text1 from toString(), which for HeaderBean returns name.
        categoryAdapter = new ArrayAdapter<HeaderBean>(hostActivity, R.layout.item_categor_header, R.id.text1) {
            @NonNull
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final HeaderBean header = getItem(position);
                ViewUtils.setViewChecked(view, header.isSelected());

                TextView t = (TextView) view.findViewById(R.id.text1);
                // Reset to 13dip on every bind because convertView may be a recycled row that was
                // enlarged for the selected category.
                t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                if (header.isSelected()) {
                    t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    t.setSelected(true);
                }
                t.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // A tap on the row already marked selected does nothing. Otherwise every
                        // category is unselected, this one is selected, the list redraws and the
                        // grid switches to it.
                        if (!v.isSelected()) {
                            SimpleBaseSelect.setAll(categories, false);
                            header.setSelected(true);
                            notifyDataSetChanged();
                            selectCategory(header);
                        }


                    }
                });
                return view;
            }
        };
        categoryList.setAdapter(categoryAdapter);

        subCategoryAdapter = new Adapter();

        // Runs after subCategoryGrid is looked up, which it dereferences, and before setAdapter,
        // so both banner headers are in place when the adapter is attached.
        dismissLoadingDialog();

        subCategoryGrid.setAdapter(subCategoryAdapter);

        View emptyView = inflater.inflate(R.layout.layout_empty, null);
        // Tapping the empty view re-requests the children of the current category, if there is
        // one.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (currentHeader != null) {
                    loadChildren(currentHeader);
                }
            }
        });

        subCategoryGrid.setEmptyView(emptyView);

        BarViewBuilder barViewBuilder = new BarViewBuilder(hostContext, R.layout.layout_tab_bar_view);

        // Marks the market tab as active in the bottom bar.
        barViewBuilder.selectItem(R.id.tab_bar_market);

        barViewBuilder.setClickListener(new TabBarClickListener(getHostActivity(), userManager, barViewBuilder.getBarView()));

        RefreshLoadLayout layout = new RefreshLoadLayout(getHostActivity(), null, rootView, barViewBuilder.getBarView(),
                null, null);
        return layout;
    }

    /**
     * Handles message 1, which selectCategory posts after filling the grid from cached children;
     * arg1 holds the first visible position saved for that category.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The width copy is skipped while bannerLayout reports width 0. Otherwise the
                // wrapper and its inflated child (child 0) take bannerLayout's width, so both
                // headers match.
                if (bannerLayout.getWidth() != 0) {
                    ((ViewGroup) bannerView).getChildAt(0).getLayoutParams().width = bannerLayout.getWidth();
                    bannerView.getLayoutParams().width = bannerLayout.getWidth();
                }
                subCategoryGrid.setSelection(msg.arg1);
            }
        }
    };


    @Override
    protected boolean shouldDeferLoad() {
        return true;
    }

    private void selectCategory(HeaderBean header) {

        // Records where the grid was scrolled for the category being left, so that scrollHandler
        // can return there on the next visit.
        if (currentHeader != null)
            currentHeader.selectPosition = subCategoryGrid.getFirstVisiblePosition();


        // Both headers are hidden first, so a category without a banner shows neither.
        bannerView.setVisibility(View.GONE);
        bannerLayout.setVisibility(View.GONE);
        if (header.banner != null) {

            // Type 1 shows the titled banner; any other type shows the image-only banner.
            if (header.banner.type == 1) {
                bannerView.setVisibility(View.VISIBLE);
                bannerTitle.setText(header.name);

                // bannerView is the wrapper here; findViewById searches its descendants and
                // reaches img1 inside the inflated layout.
                UrlImageView img = (UrlImageView) bannerView.findViewById(R.id.img1);
                img.setUrl(header.banner.pic);
            } else {
                bannerLayout.setVisibility(View.VISIBLE);
                bannerImage.setUrl(header.banner.pic);
            }

        }

        currentHeader = header;
        subCategoryAdapter.clear();

        // A non-null children list, even an empty one, counts as already loaded and is shown
        // without a request.
        if (header.children != null) {
            subCategoryAdapter.addAll(header.children);
            // Scroll restore is delayed by 50 ms so that it runs after this call returns and the
            // grid has the new items.
            scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(1, header.selectPosition, 0), 50);
        } else {
            loadChildren(header);
        }

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showEmptyState(true);
    }

    @Override
    protected boolean postLazyLoad() {
        // Fetches the top-level categories, parsed as HeaderBean objects through getClassT and
        // getUseJsonParse.
        NetUtils.newGetter(getHostActivity()).send(ApiUrls.categoryUrl, new BaseFragment.FragmentNetRequestCallback() {
            @Override
            protected void onSucceeded(ObjectContainer result) {
                // An empty list or a failed request leaves the fragment in its empty state.
                if (result.getValues().isEmpty()) {
                    showEmptyState(true);
                } else {
                    categories = (ArrayList<HeaderBean>) result.getValues();
                    // The non-empty check above means index 0 exists; it becomes both the
                    // highlighted row and the first category shown.
                    categories.get(0).setSelected(true);
                    categoryAdapter.addAll(categories);
                    selectCategory(categories.get(0));
                }
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                showEmptyState(true);
            }

            @Override
            public boolean getUseJsonParse() {
                return true;
            }

            @Override
            protected Class getClassT() {
                return HeaderBean.class;
            }
        });
        return true;
    }


    private void loadChildren(final HeaderBean header) {
        showLoading();
        // Requests the children of one category by appending its categoryId to categoryPrefixUrl.
        NetUtils.newGetter(getHostActivity()).send(ApiUrls.categoryPrefixUrl + header.categoryId, new BaseFragment.FragmentNetRequestCallback() {
            @Override
            public boolean getUseJsonParse() {
                return true;
            }

            @Override
            protected void onSucceeded(ObjectContainer result) {
                // The response is applied to the category it was requested for, and shown only if
                // that category is still current when it arrives.
                if (currentHeader != null) {
                    HeaderBean netParseHeader = (HeaderBean) result.getResult();
                    if (netParseHeader != null) {
                        // Overwrites children, categoryId and banner on the bean that was
                        // requested, so the cache fills even if the user has moved to another
                        // category.
                        header.children = netParseHeader.children;
                        header.categoryId = netParseHeader.categoryId;
                        header.banner = netParseHeader.banner;
                    }

                    // An empty list replaces null so that the next selectCategory takes the cached
                    // branch instead of requesting again. This also covers a response with no
                    // parsed result.
                    if (header.children == null) {
                        header.children = new ArrayList<>();
                    }

                    // Reference comparison: the grid is redrawn only when the requested bean is
                    // still the one on screen.
                    if (header == currentHeader) {
                        selectCategory(currentHeader);
                    }
                }
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {

            }

            @Override
            protected Class getClassT() {
                return HeaderBean.class;
            }
        });
    }


    /**
     * Passes the whole bean under "data" as a Serializable, so CategoryGoods gets its id, name and
     * children.
     */
    private void openCategoryGoods(HeaderBean header) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", header);
        startFragment(CategoryGoods.class, bundle);
    }


    /**
     * Used for top-level categories and their children alike. Top-level beans carry banner and
     * cached children, and child beans supply pic for grid cells. All fields stay package-private
     * for the parsing and the outer fragment.
     */
    public static class HeaderBean extends SimpleBaseSelect {
        String categoryId;
        ArrayList<HeaderBean> children;
        String name;
        BaseNetResult banner;
        String pic;
        /**
         * First visible grid position when this category was last left; 0 until selectCategory
         * records one.
         */
        int selectPosition;

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        @Override
        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Grid adapter for the sub-categories of the current category; each cell shows a child's name
     * and pic and opens CategoryGoods when tapped.
     */
    class Adapter extends GeneralAdapter {
        /**
         * A cell is a third of the banner width less 22dp, and only its height is applied. With
         * the 1081px example, 732/3 = 244, minus 66 gives 178, and the height is 178*1.3846 = 246.
         */
        int width = (int) ((0.75 * (DeviceUtils.getScreenWidth(getHostActivity()) - 1) - DensityUtils.dpToPx(26.0F)) / 3) - DensityUtils.dpToPx(22.0F);
        int height = (int) (width * 1.3846);

        @Override
        public void buildView(int position, final AdapterItem item, final View convertView, HolderDefault holder) {
            final HeaderBean data = (HeaderBean) item.data1;
            holder.tv1.setText(item.data1.toString());
            ((UrlImageView) holder.img1).setUrl(data.pic);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    openCategoryGoods(data);
                }
            });
        }

        @Override
        public View createView(int position, LayoutInflater inflater, ViewGroup parentView) {
            View view = inflater.inflate(R.layout.item_category_typ2, null);
            HolderDefault holder = new HolderDefault(view);
            view.setTag(holder);
            LinearLayout.LayoutParams imgLayoutParams = (LinearLayout.LayoutParams) holder.img1.getLayoutParams();
            // Only the image height is fixed, so every cell keeps the same 1.3846 height ratio
            // regardless of its text.
            imgLayoutParams.height = height;
            return view;
        }

        @Override
        public void addAll(ArrayList data) {
            // Clears first, so each call replaces the grid contents rather than appending to them.
            clear();

            for (Object item : data) {
                // Every child becomes an item of view type 0 with the bean as data1, which
                // buildView casts back to HeaderBean.
                AdapterItem adapterItem = new AdapterItem(0, item, null);
                listItem.add(adapterItem);
            }
            notifyDataSetInvalidated();
        }
    }
}
