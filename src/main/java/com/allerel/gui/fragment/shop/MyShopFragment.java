/*
 * Shows the user's mini stores in a pull-to-refresh list, with a banner strip and an optional
 * add-store header stacked in one vertical list header. createContentView builds the title, list,
 * banner and header container, and postLazyLoad then fetches one MyShop object. Its stores feed
 * the Adapter and its banners feed the BannerView. The fetched shop is kept in a field and read
 * later by banner clicks and by showAddStoreHeader, so both depend on a load that has finished.
 * Each row's click targets open other shop fragments, and the screen chosen and its arguments
 * depend on the row's status code.
 */
package com.allerel.gui.fragment.shop;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.common.gui.widget.FlipperImageView;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.HtmlUtil;
import com.base.common.tools.NetUtils;
import com.base.framework.DeviceUtils;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.gui.widget.TitleView;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.GeneralClickAction;
import com.allerel.gui.fragment.goods.CartInfo;
import com.allerel.gui.widget.BannerView;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.HolderDefault;

import java.util.ArrayList;
import java.util.List;

public class MyShopFragment extends BaseFragment {
    private AbsPullToRefreshListView listView;
    private Adapter adapter;
    /**
     * Last successful response; it is null until the first load succeeds, which the banner click
     * handler checks before indexing banners.
     */
    private MyShop shop;
    /**
     * Inflated lazily the first time it is needed and reused afterwards; null means it has never
     * been shown.
     */
    private View addStoreHeader;
    private TitleView titleView;
    private BannerView bannerView;
    /**
     * The vertical LinearLayout added as the list header, holding the banner and the add-store
     * header; it must exist before showAddStoreHeader runs.
     */
    LinearLayout headerContainer;


    /**
     * Inflates the add-store header once, wires its button and appends it, and later calls only
     * make it visible again. It reads shop, so it must run after a successful load. Whether tvMain
     * shows is decided from shop.isShowAdd() only when the header is first inflated.
     */
    private void showAddStoreHeader() {
        if (addStoreHeader == null) {
            addStoreHeader = layoutInflater.inflate(R.layout.header_my_shop, null);
            TextView tvMain = (TextView) addStoreHeader.findViewById(R.id.tvMain);
            if (shop.isShowAdd()) {
                tvMain.setVisibility(View.VISIBLE);
            } else tvMain.setVisibility(View.GONE);

            ((UrlImageView) addStoreHeader.findViewById(R.id.imgMain)).setUrl(shop.simpleStore);

            // CartInfo.Labs is used here only to build a background shape in the fixed colour,
            // with 45dp converted to pixels as the argument.
            CartInfo.Labs labs = new CartInfo.Labs();
            labs.setBackground("ff6a3c");
            tvMain.setBackgroundDrawable(labs.getBackgroundShape(DensityUtils.dp2px(45.0F)));
            tvMain.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    // Unlike the title-bar button, which starts ShopEdit with a null bundle, this
                    // entry passes needUpdateUser=true.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("needUpdateUser", true);
                    startFragment(ShopEdit.class, bundle);
                }
            });

            // It is added after the banner, so it sits below the banner inside the list header.
            headerContainer.addView(addStoreHeader, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        addStoreHeader.setVisibility(View.VISIBLE);
        headerContainer.requestLayout();
    }


    /**
     * Builds the title bar, list and header. The right title button starts disabled and is shown
     * only by a load that finds stores while adding is switched on.
     */
    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater l, ViewGroup root, Bundle savedInstanceState) {
        titleView = createTitleView("微信小店铺");
        titleView.setRightText("添加店铺");
        titleView.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                startFragment(ShopEdit.class, null);
            }
        });
        titleView.disableRight();

        listView = new AbsPullToRefreshListView(getHostActivity());
        listView.setBackgroundColor(Color.parseColor("#efefef"));
        listView.setDivider(null);
        listView.setCacheColorHint(0);
        // A transparent selector and a zero cache colour hint keep the list's press and scroll
        // highlights from drawing over the grey background.
        listView.setSelector(new ColorDrawable(0x00000000));
        LinearLayout header = new LinearLayout(getHostActivity());
        header.setOrientation(LinearLayout.VERTICAL);
        // The header is added before setAdapter, the order ListView requires on older Android
        // versions for a header to appear.
        listView.addHeaderView(header);
        adapter = new Adapter();
        listView.setAdapter(adapter);

        bannerView = new BannerView(getHostActivity());
        bannerView.setFragment(this);
        // The banner fills the width and is a fixed 94dp tall.
        header.addView(bannerView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(94.0F));
        // The flipper inside the banner stretches to the banner's fixed 94dp height instead of
        // keeping its own height.
        bannerView.getFlipperView().getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        bannerView.setOnBannerItemClickListener(new BannerView.setOnBannerItemClickListener() {
            @Override
            public void onBannerItemClick(FlipperImageView view) {
                // The size check skips positions that have no matching banner: with 3 banners, a
                // position of 3 is ignored. shop is null before the first load.
                if (shop != null && shop.banners != null && shop.banners.size() > view.position) {
                    MyShop myShop = shop.banners.get(view.position);
                    // Each banner is itself a MyShop, so its action, param and actionParam drive
                    // the generic click dispatcher; the five nulls fill arguments this caller does
                    // not supply.
                    GeneralClickAction.handleClickAction(myShop.action, myShop.param, null, null, null, null, null, myShop.getActionParam());
                }
            }
        });
        headerContainer = header;

        return new RefreshLoadLayout(getHostActivity(), titleView, listView, null, null, null);

    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        if (!visible) {
            lazyLoad();
        }
    }

    @Override
    protected boolean postLazyLoad() {
        // Fetches the store list. Only the first value in the container is used, as the whole
        // MyShop response, and any further values are ignored.
        NetUtils.newGetter(getContext()).send(ApiUrls.ministoreListUrl, new FragmentNetRequestCallback() {
            @Override
            protected void onSucceeded(ObjectContainer objectContainer) {
                if (!objectContainer.getValues().isEmpty()) {
                    shop = (MyShop) objectContainer.getValues().get(0);
                    // There are three outcomes. Adding enabled with stores shows the title button
                    // and hides the header on grey. No stores at all shows the add header on
                    // white. Adding disabled with stores leaves the title and header as they were.
                    if (shop.isShowAdd() && shop.stores != null && !shop.stores.isEmpty()) {
                        titleView.showRightText();
                        if (addStoreHeader != null) {
                            addStoreHeader.setVisibility(View.GONE);
                        }
                        listView.setBackgroundColor(Color.parseColor("#efefef"));
                        headerContainer.requestLayout();
                    } else if (shop.stores == null || shop.stores.isEmpty()) {
                        listView.setBackgroundColor(0xffffffff);
                        showAddStoreHeader();
                    }

                    if (shop.banners != null && !shop.banners.isEmpty()) {
                        bannerView.setVisibility(View.VISIBLE);
                        bannerView.setBannerUrls((List) shop.banners);
                    } else bannerView.setVisibility(View.GONE);

                    // Clearing before refilling makes each load replace the rows instead of
                    // appending to them; a null stores list leaves the list empty.
                    adapter.clear();
                    if (shop.stores != null) {
                        adapter.addAll(shop.stores);
                    }

                } else showEmptyState(true);
            }

            @Override
            protected Class getClassT() {
                return MyShop.class;
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                // Any network failure shows the empty state and leaves previously loaded rows in
                // the adapter.
                showEmptyState(true);
            }
        });
        return true;
    }

    /**
     * Response model, also reused for each banner entry. Banners use pic, action, param and
     * actionParam, while the top-level object uses stores, banners, simpleStore and
     * addStoreSwitch.
     */
    private class MyShop extends AbstractBaseObj {
        String pic;
        int addStoreSwitch;
        private GeneralClickAction.PageSwitch actionParam;
        String simpleStore;
        int action;
        String param;
        ArrayList<ShopBean> stores;
        ArrayList<MyShop> banners;

        /**
         * The string form of a MyShop is its pic value; banner entries reach BannerView as a raw
         * List of MyShop.
         */
        @Override
        public String toString() {
            return pic;
        }

        /**
         * Only the exact value 1 enables adding; 0, 2 or any other value counts as off.
         */
        boolean isShowAdd() {
            return 1 == addStoreSwitch;
        }

        public GeneralClickAction.PageSwitch getActionParam() {
            return actionParam;
        }

    }

    /**
     * Row adapter for ShopBean. The ArrayAdapter base inflates item_my_shop and fills tv1 with the
     * item's toString, which getView then overwrites with storeName.
     */
    private class Adapter extends ArrayAdapter<ShopBean> {
        public Adapter() {
            super(getHostActivity(), R.layout.item_my_shop, R.id.tv1);
        }

        @NonNull
        @Override public View getView(final int i, @Nullable View view, @NonNull ViewGroup viewGroup) {
            if (view == null) {
                view = super.getView(i, view, viewGroup);
                HolderDefault holder = new HolderDefault(view);

                // The cover height is 0.5594 of the screen width minus 30dp. For example, a 1080px
                // screen at 3x density gives (1080 - 90) * 0.5594 = 553.8, truncated to 553px. It
                // is set only when a row is first created, and recycled rows keep it.
                int mWidth = (int) ((DeviceUtils.getScreenWidth(getHostActivity()) - DensityUtils.dp2px(30.0F)) * 0.5594);

                holder.par2.getLayoutParams().height = mWidth;
                view.setTag(holder);
            }
            final ShopBean bean = getItem(i);
            HolderDefault holder = (HolderDefault) view.getTag();
            holder.tv1.setText(bean.storeName);
            holder.tv4.setText(HtmlUtil.parseHtml(bean.desc));
            ((UrlImageView) holder.imgMain).setUrl(bean.cover);

            // Every status-dependent view is reset first because a recycled row keeps the
            // visibility and colours of the row it showed last. Statuses other than 10, 20, 21, 30
            // and 40 keep this reset state.
            holder.par1.setVisibility(View.GONE);
            holder.img2.setVisibility(View.GONE);
            holder.img1.setVisibility(View.GONE);
            holder.img3.setVisibility(View.GONE);
            holder.tv4.setVisibility(View.VISIBLE);
            holder.tv4.setTextColor(Color.parseColor("#000000"));
            holder.par3.setVisibility(View.GONE);

            // Statuses 10, 21/30 and 40 all show img1 and par1, each with its own icon and
            // description colour, and 21/30 also shows img3. Status 20 shows img2, img3 and par3
            // instead.
            if (bean.status == 10) {
                holder.img1.setVisibility(View.VISIBLE);
                holder.par1.setVisibility(View.VISIBLE);
                holder.img1.setImageResource(R.mipmap.icon_shenhezhong);
                holder.tv4.setTextColor(Color.parseColor("#FF6A3C"));
            } else if (bean.status == 21 || bean.status == 30) {
                holder.img1.setVisibility(View.VISIBLE);
                holder.par1.setVisibility(View.VISIBLE);
                holder.img3.setVisibility(View.VISIBLE);
                holder.img1.setImageResource(R.mipmap.icon_weitongguo);
                holder.tv4.setTextColor(Color.parseColor("#F9001F"));
            } else if (bean.status == 40) {
                holder.img1.setVisibility(View.VISIBLE);
                holder.par1.setVisibility(View.VISIBLE);
                holder.img1.setImageResource(R.mipmap.icon_yiguanbi);
                holder.tv4.setTextColor(Color.parseColor("#F9001F"));
            } else if (bean.status == 20) {
                holder.img2.setVisibility(View.VISIBLE);
                holder.img1.setVisibility(View.GONE);
                holder.img3.setVisibility(View.VISIBLE);
                holder.par3.setVisibility(View.VISIBLE);
                holder.tv4.setTextColor(Color.parseColor("#000000"));
            }


            // Listeners are reassigned on every bind so that each one captures this row's bean and
            // not the bean the recycled view showed before.
            holder.line2.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", bean);
                    startFragment(ShopExtend.class, bundle);
                }
            });

            holder.line.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", bean.storeId);
                    bundle.putSerializable("data", bean);
                    // Only statuses 20 and 21/30 navigate, and for 21/30 the description is passed
                    // as the reason. Any other status ignores the click.
                    if (bean.status == 20) {
                        startFragment(ShopManage.class, bundle);
                    } else if (bean.status == 21 || bean.status == 30) {
                        bundle.putString("reason", bean.desc);
                        startFragment(AuditResultFragment.class, bundle);
                    }
                }
            });

            holder.par4.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    VoteWelcome.checkVoteActivity(MyShopFragment.this, bean.storeId);
                }
            });
            holder.par5.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    Bundle bundle = new Bundle();
                    bundle.putString("storeId", bean.storeId);
                    // The store id is put under both the storeId and id keys, as in the par6
                    // handler below.
                    bundle.putString("id", bean.storeId);
                    startFragment(VoteList.class, bundle);
                }
            });

            holder.par6.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    Bundle bundle = new Bundle();
                    bundle.putString("storeId", bean.storeId);
                    bundle.putString("id", bean.storeId);
                    startFragment(GoodsAddCategory.class, bundle);
                }
            });

            holder.line1.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", bean);
                    bundle.putString("id", bean.storeId);
                    startFragment(ShelveGoodsFragment.class, bundle);
                }
            });
            return view;

        }
    }

}
