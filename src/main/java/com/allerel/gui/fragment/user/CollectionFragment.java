/*
 * Shows two paged server-backed lists in a tabbed view pager: favourites on tab 0 and browsing
 * history on tab 1. Each list loads 20 rows per page and supports swipe-to-delete. The lists also
 * have a batch edit mode with per-row checkboxes, select-all and a delete bar, plus per-row
 * add-to-cart and a cart-count badge. Adapter builds each page once through createView, which
 * wires a ListAdapter to a RefreshLoadLayout and starts loadData for page 1. The edit button
 * records the current tab in editPosition and editListAdapter, which the select-all and delete
 * handlers then read. A successful delete reloads page 1 of that tab through the cached layout and
 * adapter.
 */
package com.allerel.gui.fragment.user;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.HtmlUtil;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ReflectUtils;
import com.base.common.tools.ToastUtils;
import com.base.common.tools.ViewUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsPullToRefreshViewPager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.callback.SessionCallback;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.goods.CartFragment;
import com.allerel.gui.fragment.goods.CartInfo;
import com.allerel.gui.fragment.order.OrderClickAction;
import com.allerel.gui.widget.dialog.DialogCartAdd;
import com.allerel.manager.ApiUrls;
import com.allerel.manager.OrderCountManager;
import com.allerel.obj.BaseNetResult;
import com.allerel.obj.HolderDefault;
import com.allerel.obj.SimpleBaseSelect;

import java.util.ArrayList;
import java.util.List;

public class CollectionFragment extends BaseFragment {
    private TabLayout tabLayout;
    private AbsPullToRefreshViewPager viewPager;
    private Adapter adapter;
    private TextView editButton;
    private TextView selectText;
    private TextView cartNumText;
    private View bottomBar;
    private View selectAllBar;
    /**
     * Set by enterEditMode to the adapter of the tab being edited; the select-all and delete-bar
     * handlers act on this adapter.
     */
    private ListAdapter editListAdapter;
    /**
     * Tab index (0 or 1) that was being edited when edit mode was entered; it picks the delete URL
     * and the list to reload.
     */
    private int editPosition;


    /**
     * Row adapter for one tab; pageIndex 0 means the favourites endpoints and 1 means the history
     * endpoints, and inEdit switches rows to checkbox mode.
     */
    class ListAdapter extends ArrayAdapter<CartInfo.CartItem> {
        private int pageIndex;
        boolean inEdit = false;

        private ListAdapter() {
            // ArrayAdapter inflates item_goods_list and writes each item's toString into tv1;
            // getView then overwrites tv1 with the item name.
            super(getHostActivity(), R.layout.item_goods_list, R.id.tv1);
        }

        // Reads ArrayAdapter's private backing list via reflection
        private List<CartInfo.CartItem> getList() {
            List<CartInfo.CartItem> list = (List<CartInfo.CartItem>) ReflectUtils.getFieldValue(ArrayAdapter.class, this, "mObjects");
            // A null reflective read yields a fresh empty list that is not the adapter's storage,
            // so changes to it never reach the adapter.
            return list == null ? new ArrayList<CartInfo.CartItem>() : list;
        }


        @Override
        public int getItemViewType(int position) {
            // Edit and normal rows get different view types, so the ListView never recycles one
            // kind of row as the other; img2 visibility is only set when a row is first created.
            // Type 1 also makes the swipe menu creator add no delete item in edit mode.
            return inEdit ? 1 : 0;
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            if (convertView == null) {
                // The default ArrayAdapter view is inflated only for new rows, and the holder is
                // cached in the tag so recycled rows skip the view lookups.
                convertView = super.getView(position, convertView, parent);
                HolderDefault hd = new HolderDefault(convertView);
                convertView.setTag(hd);
                if (inEdit) {
                    hd.img2.setVisibility(View.VISIBLE);
                }
            }
            final CartInfo.CartItem item = getItem(position);
            HolderDefault holder = (HolderDefault) convertView.getTag();
            // Listeners are reattached on every bind because a recycled row may now show a
            // different item; the checkbox writes its toggled state into the item and recounts the
            // selection bar.
            holder.img2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setSelected(!v.isSelected());
                    item.setSelected(v.isSelected());
                    updateSelectState(pageIndex, ListAdapter.this);
                }
            });
            holder.img2.setSelected(item.isSelected());
            ((UrlImageView) holder.img1).setUrl(item.getItemCover());
            CartInfo.Labs.setLabelView(holder.tv5, item.getPicTip(), 0);
            holder.tv1.setText(item.getItemName());
            holder.tv2.setText(item.getSalePriceView());
            CartInfo.Labs.setLabelView(holder.tv3, item.getButtonView(), 3);
            holder.tv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getButtonView() == null) {
                        return;
                    }
                    // Only the button of type 2 does anything here; it opens the add-to-cart
                    // dialog for this row's item.
                    if (item.getButtonView().getType() == 2) {//添加到购物车
                        addToCart(getItem(position));
                    }
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderClickAction.openGoodsDetail(item.getItemId());
                }
            });
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Every data change, including ArrayAdapter's own addAll and clear, also refreshes the
            // selected and loaded counts in the bottom bar.
            updateSelectState(pageIndex, this);
        }

        void setInEdit(boolean edit) {
            inEdit = edit;
            notifyDataSetChanged();
            // When edit mode ends, every loaded item is deselected so the next edit session starts
            // with nothing checked.
            if (!edit) {
                SimpleBaseSelect.setAll((ArrayList<CartInfo.CartItem>) getList(), false);
            }
        }
    }

    private View getTabView(TabLayout.Tab tab) {
        // Reads TabLayout.Tab's internal view by reflection; callers must handle a null result.
        return (View) ReflectUtils.getFieldValue(TabLayout.Tab.class, tab, "mView");
    }

    /**
     * Both tabs are disabled and the pager does not scroll, so the user cannot switch tabs while
     * editing; that keeps editPosition and editListAdapter pointing at the visible list.
     */
    private void enterEditMode(int position, ListAdapter adapter) {
        adapter.setInEdit(true);
        editButton.setText("完成");
        bottomBar.setVisibility(View.VISIBLE);
        updateSelectState(position, adapter);
        editPosition = position;
        editListAdapter = adapter;
        View tabView0 = getTabView(tabLayout.getTabAt(0));
        if (tabView0 != null) {
            tabView0.setEnabled(false);
        }
        View tabView1 = getTabView(tabLayout.getTabAt(1));
        if (tabView1 != null) {
            tabView1.setEnabled(false);
        }
    }

    /**
     * Here position is the 1-based page number, not a tab index. Page 1 is a refresh: it shows the
     * loading overlay and replaces the list on success, while higher pages append. The tab is
     * chosen by adapter.pageIndex.
     */
    private void loadData(final int position, final ListAdapter adapter, final RefreshLoadLayout loadLayout) {
        if (position == 1) {
            showLoading();
        }
        loadLayout.startLoading();
        NetUtils.newGetter(getHostActivity())
                .addQueryStringParameter("currentPage", "" + position)
                .addQueryStringParameter("itemPerPage", "20")
                .send(adapter.pageIndex == 0 ? ApiUrls.collectListUrl : ApiUrls.traceListUrl, new FragmentNetRequestCallback() {
                    @Override
                    protected Class getClassT() {
                        // Tells the callback to parse the response values as CartItem objects,
                        // which container.getValues then returns.
                        return CartInfo.CartItem.class;
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                        // The layout's loading state is ended on failure as well as on success, so
                        // the spinner never stays stuck.
                        loadLayout.setOnLoadComplete(false);
                    }

                    @Override
                    protected void onSucceeded(ObjectContainer container) {
                        loadLayout.setOnLoadComplete(false);
                        if (position == 1) {
                            adapter.clear();
                        }
                        adapter.addAll(container.getValues());
                        if (container.getValues().size() < 20) {
                            loadLayout.setHasMore(true);
                        }
                    }
                });
    }

    /**
     * Pager adapter with exactly two pages. Each page's layout and ListAdapter is created once and
     * cached by index, so a destroyed page is re-added later with its data intact and is not
     * reloaded.
     */
    private class Adapter extends PagerAdapter {
        private String[] rankings = new String[]{"收藏", "足迹"};
        private AbsRefreshLoadLayout[] listView = new AbsRefreshLoadLayout[rankings.length];
        ListAdapter[] listAdapters = new ListAdapter[2];


        /**
         * Builds one tab: a swipe list inside a RefreshLoadLayout, the delete menu, refresh and
         * load-more hooks, and a page-specific empty view. It ends by loading page 1.
         */
        private RefreshLoadLayout createView(int position) {
            SwipeMenuListView listView = new SwipeMenuListView(getHostActivity());
            listView.setDivider(new ColorDrawable(Color.parseColor("#efefef")));
            listView.setDividerHeight(1);
            listView.setBackgroundColor(Color.parseColor("#efefef"));
            listView.setCacheColorHint(0);
            listView.setSelector(new ColorDrawable(0));
            final RefreshLoadLayout loadLayout = new RefreshLoadLayout(getContext(), null, listView, null, listView, null);

            //滑动删除
            listView.setMenuCreator(new SwipeMenuCreator() {
                @Override
                public void create(SwipeMenu menu) {
                    // When getViewType() returns 1 no item is added, so rows with that menu get no
                    // swipe action.
                    if (menu.getViewType() == 1) {
                        return;
                    }
                    SwipeMenuItem deleteItem = new SwipeMenuItem(getHostActivity());
                    deleteItem.setBackground(new ColorDrawable(Color.parseColor("#FE3824")));
                    deleteItem.setWidth(DensityUtils.dpToPx(82.0F));
                    deleteItem.setTitle("删除");
                    deleteItem.setTitleSize(16);
                    deleteItem.setTitleColor(Color.WHITE);
                    menu.addMenuItem(deleteItem);
                }
            });
            final ListAdapter adapter = new ListAdapter();
            adapter.pageIndex = position;
            // Registered by tab index so that deleteItems and the edit handlers can reach this
            // adapter from outside the pager.
            listAdapters[position] = adapter;
            listView.setAdapter(adapter);
            listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // Here position is the swiped row; the tab's pageIndex picks which delete
                    // endpoint is used.
                    deleteItem(adapter.getItem(position), adapter.pageIndex);
                    return true;
                }
            });
            loadLayout.setRefreshLoadListener(new RefreshLoadLayout.OnRefreshLoadListener() {
                @Override
                public void onRefreshing(int currentPage, int rowPerPage) {
                    // Pull-to-refresh resets the layout's page counter before reloading, so a
                    // later load-more continues from page 2.
                    loadLayout.setCurrentPage(1);
                    loadData(1, adapter, loadLayout);
                }

                @Override
                public void onLoading(int currentPage, int rowPerPage) {
                    // Load-more takes the page number tracked by RefreshLoadLayout.
                    loadData(currentPage, adapter, loadLayout);
                }

            });
            View empty = layoutInflater.inflate(R.layout.layout_empty, null);
            String msg;
            int resId;
            if (position == 1) {
                msg = "您还没有浏览足迹哦";
                resId = R.mipmap.icon_meiyouliulanzuji;
            } else {
                msg = "您还没有收藏记录哦";
                resId = R.mipmap.icon_wushoucangjilu;
            }
            ((TextView) empty.findViewById(R.id.text1)).setText(msg);
            ((ImageView) empty.findViewById(R.id.img)).setImageResource(resId);
            // Tapping the empty view reloads page 1 in the same way pull-to-refresh does.
            empty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadLayout.setCurrentPage(1);
                    loadData(1, adapter, loadLayout);
                }
            });
            empty.setVisibility(View.GONE);
            loadLayout.addView(empty, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The view starts GONE, and the ListView shows it only while the adapter has no rows.
            listView.setEmptyView(empty);

            if (position == 1) {
                // Only the history tab changes its no-more footer text.
                TextView tv = (TextView) listView.getFooterNoMore()
                        .findViewById(R.id.listFooterNoMore);
                tv.setText("浏览足迹最多保留三个月！");
            }
            loadData(1, adapter, loadLayout);
            return loadLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the cached layout in listView stays and is reused by
            // instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return rankings.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return rankings[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            AbsRefreshLoadLayout child;
            // The first visit to a page calls createView, which also starts the first network
            // load; later visits re-add the cached view.
            if (listView[position] != null) {
                child = listView[position];
            } else {
                child = createView(position);
                listView[position] = child;
            }
            container.addView(child);
            return child;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }


    /**
     * Opens the add-to-cart dialog with the item's id, price, cover and name, and refreshes the
     * cart badge once the add completes.
     */
    private void addToCart( final CartInfo.CartItem carItem) {
        DialogCartAdd.showCartAddDialog(CollectionFragment.this, carItem.getItemId(),
                carItem.getSalePrice(), new DialogCartAdd.AddCartComplete() {
                    @Override
                    public void addComplete() {
                        openNetSettings();
                    }
                }, carItem.getItemCover(), carItem.getItemName(), carItem.getSalePriceView());
    }

    private void deleteItem(CartInfo.CartItem item, int position) {
        // Swipe-delete sends a single item id; position here is the tab index.
        deleteItems(item.getItemId(), position);
    }

    /**
     * itemIds is a comma-separated id list, and position is the tab index (0 favourites, 1
     * history) that selects the delete URL and the list to reload.
     */
    private void deleteItems(String itemIds, final int position) {
        if (TextUtils.isEmpty(itemIds)) {
            ToastUtils.showToast("没有选中任何数据");
            return;
        }
        JsonObject jo = new JsonObject();
        // The request body is a JSON object holding the id list under itemIds.
        jo.addProperty("itemIds", itemIds);
        showLoadingDialog(false);
        NetUtils.newPoster(getHostActivity())
                .setStringEntity(JsonUtils.toJson(jo))
                .send(position == 0 ? ApiUrls.collectDeleteUrl : ApiUrls.traceDeleteUrl, new FragmentNetRequestCallback() {
                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                        hideLoading();
                    }

                    @Override
                    protected void onSucceeded(ObjectContainer container) {
                        hideLoading();
                        ToastUtils.showToast("删除成功！");
                        // After a delete, page 1 of the same tab is reloaded from the cached
                        // adapter and layout; the cast holds because createView always returns a
                        // RefreshLoadLayout.
                        loadData(1, adapter.listAdapters[position], (RefreshLoadLayout) adapter.listView[position]);
                    }
                });
    }

    /**
     * Reverses enterEditMode: it clears the selection through setInEdit, hides the delete bar and
     * re-enables both tabs.
     */
    private void exitEditMode(int position, ListAdapter adapter) {
        adapter.setInEdit(false);
        editButton.setText("编辑");
        bottomBar.setVisibility(View.GONE);
        View tabView0 = getTabView(tabLayout.getTabAt(0));
        if (tabView0 != null) {
            tabView0.setEnabled(true);
        }
        View tabView1 = getTabView(tabLayout.getTabAt(1));
        if (tabView1 != null) {
            tabView1.setEnabled(true);
        }
    }

    @Override
    protected boolean postLazyLoad() {
        return false;
    }

    /**
     * Counts selected items among the loaded rows and shows both numbers. Select-all is shown
     * checked only when at least one row is loaded and all are selected: 3 of 5 gives unchecked, 5
     * of 5 gives checked, and 0 of 0 gives unchecked.
     */
    private void updateSelectState(int page, ListAdapter adapter) {
        List<CartInfo.CartItem> select = (List<CartInfo.CartItem>) SimpleBaseSelect.getSelect((ArrayList<CartInfo.CartItem>) adapter.getList());
        selectText.setText(HtmlUtil.parseHtml("<font color='#ff6a3c'>全选</font>（已选" + select.size()
                + "款，已加载" + adapter.getList().size() + "款）"));
        if (select.size() == 0 || select.size() != adapter.getList().size()) {
            ViewUtils.setViewCheckedDeep(selectAllBar, false, true);
        } else {
            ViewUtils.setViewCheckedDeep(selectAllBar, true, true);
        }
    }

    /**
     * Inflates the screen, links the tabs to the pager and hooks up the back and cart buttons,
     * then returns the whole view wrapped in a RefreshLoadLayout.
     */
    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fm_collection, null);
        editButton = (TextView) v.findViewById(R.id.edit);
        bottomBar = v.findViewById(R.id.parButton);
        selectText = (TextView) v.findViewById(R.id.tvSelect);
        selectAllBar = v.findViewById(R.id.parSelect);
        v.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager.getInstance().popTopFragment();
            }
        });
        viewPager = (AbsPullToRefreshViewPager) v.findViewById(R.id.viewPager);
        tabLayout = (TabLayout) v.findViewById(R.id.tabLayout);
        adapter = new Adapter();
        viewPager.setAdapter(adapter);
        // Paging by swipe is turned off, so tabs are the only way to switch lists; enterEditMode
        // relies on this to lock the list being edited.
        viewPager.setNoScroll(true);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        viewPager.setCurrentItem(0);
        // The tabs exist only after setupWithViewPager, so their backgrounds are set afterwards,
        // through the same reflective tab view.
        setTabBackground(tabLayout.getTabAt(0), R.drawable.tab_raking_home_left);
        setTabBackground(tabLayout.getTabAt(1), R.drawable.tab_raking_home_right);
        View cartView = v.findViewById(R.id.cart);
        cartNumText = (TextView) cartView.findViewById(R.id.cartNum1);
        cartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle1 = new Bundle();
                bundle1.putBoolean("isShowBarView", false);
                startFragment(CartFragment.class, bundle1);
            }
        });
        return new RefreshLoadLayout(getHostActivity(), null, v, null, null, null);
    }

    /**
     * Fetches the counts and updates the cart badge. A count of 0 or less hides it, 5 shows "5",
     * and 150 is capped to show "99".
     */
    private void openNetSettings() {
        OrderCountManager.sendOrderCount(new SessionCallback() {
            @Override
            protected void onSuccess(ObjectContainer container) {
                String cartNum = ((BaseNetResult) container.getResult()).cartCount + "";
                if (((BaseNetResult) container.getResult()).cartCount <= 0) {
                    cartNumText.setVisibility(View.GONE);
                } else {
                    cartNumText.setVisibility(View.VISIBLE);
                    if (((BaseNetResult) container.getResult()).cartCount > 99) {
                        cartNum = "99";
                    }
                }
                cartNumText.setText(cartNum);
            }
        }, 1);
    }

    private void setTabBackground(TabLayout.Tab tab, int res) {
        View vv = (View) ReflectUtils.getFieldValue(TabLayout.Tab.class, tab, "mView");
        if (vv != null) {
            vv.setBackgroundResource(res);
        }
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        // The badge is refreshed on every resume, for example after returning from the cart
        // screen.
        openNetSettings();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode is toggled on the currently selected tab's adapter; that adapter
                // exists because the selected page has already been instantiated.
                int position = tabLayout.getSelectedTabPosition();
                if (adapter.listAdapters[position].inEdit) {
                    exitEditMode(position, adapter.listAdapters[position]);
                } else {
                    enterEditMode(position, adapter.listAdapters[position]);
                }
            }
        });
        selectAllBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar is flipped first, then each item copies the bar's selected state as read
                // after that call. The following notify redraws the rows and recounts.
                ViewUtils.setViewCheckedDeep(selectAllBar, !selectAllBar.isSelected(), true);
                for (CartInfo.CartItem cartItem : editListAdapter.getList()) {
                    cartItem.setSelected(selectAllBar.isSelected());
                }
                editListAdapter.notifyDataSetChanged();
            }
        });
        bottomBar.findViewById(R.id.del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<CartInfo.CartItem> select = (List<CartInfo.CartItem>) SimpleBaseSelect.getSelect((ArrayList<CartInfo.CartItem>) editListAdapter.getList());
                if (select.size() == 0) {
                    ToastUtils.showToast("没有选中任何数据");
                    return;
                }
                // Each id is prefixed with a comma and the leading one is then cut off: ids 7 and
                // 9 build ",7,9", which becomes "7,9".
                String ids = "";
                for (CartInfo.CartItem cartItem : select) {
                    ids += "," + cartItem.getItemId();
                }
                ids = ids.substring(1);
                deleteItems(ids, editPosition);
            }
        });
    }
}
