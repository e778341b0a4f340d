/*
 * Shows a read-only list of cart items under a title bar, built entirely from fragment arguments.
 * onAttach copies the "data", "price" and "title" arguments into fields, and createContentView
 * reads those fields when it builds the screen. The ListView gets an optional price header, then a
 * fixed spacer header, then one row per item. Rows are bound through a HolderDefault stored as
 * each row's tag, and the finished list is wrapped in a RefreshLoadLayout together with the title
 * bar.
 */
package com.allerel.gui.fragment.goods;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.DensityUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.order.OrderClickAction;
import com.allerel.obj.HolderDefault;

import java.util.ArrayList;

public class CommitListFragment extends BaseFragment {
    /**
     * Holds the "price" argument, which defaults to "". The price header is added only when this
     * is non-empty.
     */
    private String priceText;
    /**
     * Holds the "data" argument. It is null when that argument is absent, and in that case an
     * empty adapter is installed instead.
     */
    private ArrayList<CartInfo.CartItem> cartItems;
    private String title;

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets up a title bar with the "title" argument as its text, a left arrow image and a
        // visible right button.
        TitleViewBuilder titleView = new TitleViewBuilder(getHostActivity())
                .title(title)
                .leftImage(R.mipmap.icon_arrow_left)
                .showRightButton();

        ListView listView = new ListView(getHostActivity());
        // A transparent divider with a height of 1 leaves a 1-pixel see-through gap between rows.
        // The transparent selector stops rows from showing a pressed highlight.
        listView.setDivider(new ColorDrawable(0));
        listView.setCacheColorHint(0);
        listView.setSelector(new ColorDrawable(0));
        listView.setDividerHeight(1);
        if (!TextUtils.isEmpty(priceText)) {
            View header = inflater.inflate(R.layout.header_commit_list, null);
            ((TextView) header.findViewById(R.id.tvSecond)).setText(priceText);
            // Passing false makes the header non-selectable, so a tap on it triggers no item
            // click.
            listView.addHeaderView(header, null, false);
        }
        // The 10dp spacer is always added. Because it is added after the optional price header, it
        // always sits directly below that header.
        TextView headerSpace = new TextView(getHostActivity());
        headerSpace.setMaxHeight(DensityUtils.dp2px(10));
        headerSpace.setHeight(DensityUtils.dp2px(10));
        headerSpace.setBackgroundColor(Color.TRANSPARENT);
        listView.addHeaderView(headerSpace, null, false);

        if (cartItems != null) {
            // The ArrayAdapter inflates item_order_commit2 and targets tvMain. getView is
            // overridden because the default binding would only put the item's toString() into
            // tvMain.
            ArrayAdapter<CartInfo.CartItem> adapter = new ArrayAdapter<CartInfo.CartItem>(getHostActivity(), R.layout.item_order_commit2, R.id.tvMain) {
                @Override
                @NonNull
                public View getView(final int position, View convertView, ViewGroup parent) {
                    // A holder is created only when the row is freshly inflated. Recycled rows
                    // reuse the holder already stored in their tag.
                    if (convertView == null) {
                        // super.getView inflates the row and writes the item's toString() into
                        // tvMain. The setText call below then overwrites that text.
                        convertView = super.getView(position, convertView, parent);
                        convertView.setTag(new HolderDefault(convertView));
                    }
                    HolderDefault holder = (HolderDefault) convertView.getTag();
                    final CartInfo.CartItem item = getItem(position);
                    ((UrlImageView) holder.imgMain).setUrl(item.getItemCover());
                    holder.tvMain.setText(item.getItemName());
                    holder.tvSecond.setText(item.getCartDetailStr());
                    // Listeners are reassigned on every bind, so a recycled row never keeps a
                    // listener that points at the item it showed before.
                    holder.tvSecond.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            // Tapping the detail text opens a dialog showing the item's name and
                            // the full detail string.
                            OrderClickAction.showAlertDialog(v.getContext(), item.getItemName(), item.getCartDetailStr());
                        }
                    });
                    holder.tv1.setText(item.getSalePriceView());
                    holder.tv3.setText(item.getItemCountView());
                    CartInfo.Labs.setLabelView(holder.tv4, item.getPicTip(), 0);
                    // Tapping anywhere else on the row opens the goods detail screen for this
                    // item's id.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            OrderClickAction.openGoodsDetail(item.getItemId());
                        }
                    });
                    return convertView;
                }
            };
            listView.setAdapter(adapter);
            // addAll runs after setAdapter. The adapter then notifies the ListView, which draws
            // the rows.
            adapter.addAll(cartItems);
        } else {
            // ListView draws its headers only once an adapter is set, so an empty one is used.
            listView.setAdapter(new ArrayAdapter<CartInfo.CartItem>(getHostActivity(), R.layout.item_order_commit2, R.id.tvMain));
        }

        return new RefreshLoadLayout(getHostActivity(), titleView.getTitleView(), listView, null, null, null);
    }

    @Override
    protected boolean postLazyLoad() {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getArguments() must be non-null here, or this line throws. The cast is unchecked, so the
        // "data" argument must actually be an ArrayList of CartItem.
        cartItems = (ArrayList<CartInfo.CartItem>) getArguments().getSerializable("data");
        // Missing "price" and "title" arguments fall back to "", which hides the price header and
        // leaves the title empty.
        priceText = getArguments().getString("price", "");
        title = getArguments().getString("title", "");
    }
}
