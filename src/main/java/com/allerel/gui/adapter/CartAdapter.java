/*
 * Shows cart entries from a cursor with a checkbox per row and answers queries about the current
 * selection. bindView decodes each row into a CartObj, refreshes each detail's count from its
 * database record, and restores the checkbox from checkedStates. checkedStates is keyed by goods
 * id and lives outside the views, so selections survive recycling and rebinds. The query methods
 * walk every row of the current cursor, decode it again, and filter by checkedStates, some also
 * requiring goods state 1. selectAll and clearCheckedStates change the map and then notify the
 * list so the rows rebind.
 */
package com.allerel.gui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.common.ImageLoader;
import com.base.common.tools.ToastUtils;
import com.base.framework.db.DbManager;
import com.base.framework.gui.adapter.AbsCursorAdapter;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.intent.IntentHelper;
import com.base.framework.log.LoggerImpl;
import com.allerel.AddressDataSource;
import com.allerel.CartDetailFormatter;
import com.allerel.R;
import com.allerel.gui.fragment.GoodsDetailFragment;
import com.allerel.obj.CartDeleted;
import com.allerel.obj.CartDeletedCartIds;
import com.allerel.obj.CartObj;
import com.allerel.obj.CartObjListCartDetial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 购物车列表适配器
 */
public class CartAdapter extends AbsCursorAdapter implements AddressDataSource {

    private final LayoutInflater inflater;
    private final ImageLoader imageLoader;
    /**
     * Maps goods id to its checked flag, and a missing key counts as unchecked. Rows with the same
     * goods id share one flag. Entries stay after their goods leave the cursor, until
     * clearCheckedStates runs.
     */
    HashMap<Long, Boolean> checkedStates = new HashMap<Long, Boolean>();
    OnCartAdapterCheckedChangeListener onCheckedChangeListener;
    OnCartAdapterEditButtonClickListener onEditButtonClickListener;

    public interface OnCartAdapterEditButtonClickListener {
        void onEditButtonClick(CartObj obj);
    }

    public interface OnCartAdapterCheckedChangeListener {
        /**
         * Fires for every checked change, including ones made by setChecked while a row is bound.
         * onClick fires only for taps on the checkbox.
         */
        void OnCheckedChange(boolean isChecked);

        void onClick(boolean isChecked);
    }

    public void setOnEditButtonClickListener(
            OnCartAdapterEditButtonClickListener onEditButtonClickListener) {
        this.onEditButtonClickListener = onEditButtonClickListener;
    }

    public void setOnCheckedChangeListener(
            OnCartAdapterCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public CartAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.layout_goods_item, null);
        final ViewHolder holder = new ViewHolder();

        holder.checkBox = (CheckBox) view.findViewById(R.id.goods_item_checkbox);
        holder.iconIv = (ImageView) view.findViewById(R.id.goods_item_icon);
        holder.priceTv = (TextView) view.findViewById(R.id.goods_item_price_text);
        holder.countTv = (TextView) view.findViewById(R.id.goods_item_count_text);
        holder.specialTv = (TextView) view.findViewById(R.id.goods_item_format);
        holder.goodsName = (TextView) view.findViewById(R.id.goods_item_name_text);
        holder.editButton = (TextView) view.findViewById(R.id.cart_children_item_bottom_btn);
        // The edit button is made visible whenever a row view is created.
        holder.editButton.setVisibility(View.VISIBLE);
        holder.offSales = (TextView) view.findViewById(R.id.offSales);

        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final CartObj obj = DbManager.getInstance().fromCursor(cursor, CartObj.class);
        List<CartObjListCartDetial> listCartDetial = obj.getListCartDetial();
        // Replaces each detail's count with the one stored in its database record, found by
        // cartDetialId. When no record exists, the count from the cursor is kept.
        for (CartObjListCartDetial detial : listCartDetial) {
            CartObjListCartDetial detialDb = DbManager.getInstance().findById(CartObjListCartDetial.class, detial.getCartDetialId());
            if (detialDb != null) detial.setDetialCount(detialDb.getDetialCount());
        }
        final ViewHolder holder = (ViewHolder) view.getTag();
        imageLoader.display(context, holder.iconIv, obj.getItemCover(), null,
                false, imageLoader.getDisplayConfig());
        holder.iconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("fromCart", true);
                bundle.putString("goodsID", "" + obj.getGoodsId());
                // Opens the goods detail screen, passing fromCart=true and the goods id as a
                // string in the bundle.
                FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(GoodsDetailFragment.class, bundle, true), 300);
            }
        });
        holder.goodsName.setText(obj.getGoodsName());
        // Shows the total count with the number in color, for example 3 becomes 共3件.
        holder.countTv.setText(Html.fromHtml(String.format("共<font color='#FF6A3C'>%d</font>件", obj.getGoodsCount())));
        CartDetailFormatter.format(holder.specialTv, listCartDetial);
        holder.priceTv.setText(String.format("￥%s", obj.getGoodsPrice()));
        holder.editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onEditButtonClickListener != null) {
                    onEditButtonClickListener.onEditButtonClick(obj);
                }
            }
        });
        // Reports only user taps, together with the checkbox state after the tap.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onClick(holder.checkBox.isChecked());
                }
            }
        });
        // This handler must be installed before the setChecked call below. A recycled view still
        // carries the previous row's handler, and calling setChecked first would write the new
        // value under the old goods id.
        holder.checkBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // 商品状态异常时选中则提示原因
                        if (obj.getGoodsState() != 1 && isChecked) {
                            ToastUtils.showToast("该商品" + obj.getReason());
                        }
                        checkedStates.put(obj.getGoodsId(),
                                holder.checkBox.isChecked());
                        if (onCheckedChangeListener != null) {
                            onCheckedChangeListener.OnCheckedChange(isChecked);
                        }
                    }
                });
        // Restores this goods' stored selection, false when there is no entry. If the value
        // differs from the recycled view's state, the handler above runs and stores the same value
        // again.
        holder.checkBox
                .setChecked(checkedStates.get(obj.getGoodsId()) == null ? false
                        : checkedStates.get(obj.getGoodsId()));
        holder.checkBox.setVisibility(View.VISIBLE);
        // Goods whose state is not 1 show their reason text, while purchasable goods hide that
        // label.
        if (obj.getGoodsState() != 1) {
            holder.offSales.setVisibility(View.VISIBLE);
            holder.offSales.setText(obj.getReason());
        } else {
            holder.offSales.setVisibility(View.GONE);
        }
    }

    /**
     * Collects the goods id of every checked row into a CartDeleted, including checked goods that
     * are not purchasable. Each of these cursor walks leaves the shared cursor on its last row.
     */
    public CartDeleted getCheckedCartDeleted() {
        CartDeleted cartDeleted = new CartDeleted();
        List<CartDeletedCartIds> cartIds = new ArrayList<CartDeletedCartIds>();
        Cursor cursor = getCurrentCursor();
        int size = this.getCurrentCursor().getCount();
        for (int i = 0; i < size; i++) {
            cursor.moveToPosition(i);
            CartObj cartObj = DbManager.getInstance().fromCursor(cursor, CartObj.class);
            if (checkedStates.containsKey(cartObj.getGoodsId()) && checkedStates.get(cartObj.getGoodsId())) {
                cartIds.add(new CartDeletedCartIds(cartObj.getGoodsId()));
            }
        }
        cartDeleted.setCartIds(cartIds);
        return cartDeleted;
    }

    /**
     * Wraps a single id without consulting checkedStates.
     */
    public CartDeleted getDeletedForCartId(long cartId) {
        CartDeleted cartDeleted = new CartDeleted();
        List<CartDeletedCartIds> cartIds = new ArrayList<CartDeletedCartIds>();
        cartIds.add(new CartDeletedCartIds(cartId));
        cartDeleted.setCartIds(cartIds);
        return cartDeleted;
    }

    /**
     * 可下单 选中列表
     */
    public List<CartObj> getPurchasableCheckedItems() {
        // Keeps only rows that are checked and have goods state 1.
        List<CartObj> checkedCartObjs = new ArrayList<CartObj>();
        Cursor cursor = getCurrentCursor();
        int size = this.getCurrentCursor().getCount();
        for (int i = 0; i < size; i++) {
            cursor.moveToPosition(i);
            CartObj cartObj = DbManager.getInstance().fromCursor(cursor, CartObj.class);
            if (checkedStates.containsKey(cartObj.getGoodsId()) && checkedStates.get(cartObj.getGoodsId()) && cartObj.getGoodsState() == 1) {
                checkedCartObjs.add(cartObj);
            }
        }
        return checkedCartObjs;
    }

    /**
     * 选中列表
     */
    public List<CartObj> getCheckedItems() {
        List<CartObj> checkedCartObjs = new ArrayList<CartObj>();
        Cursor cursor = getCurrentCursor();
        int size = this.getCurrentCursor().getCount();
        for (int i = 0; i < size; i++) {
            cursor.moveToPosition(i);
            CartObj cartObj = DbManager.getInstance().fromCursor(cursor, CartObj.class);
            if (checkedStates.containsKey(cartObj.getGoodsId()) && checkedStates.get(cartObj.getGoodsId()))
                checkedCartObjs.add(cartObj);
        }
        return checkedCartObjs;
    }

    /**
     * 选中商品总价总数量
     */
    public double[] getCheckedTotals() {
        // result[0] is the sum of price × count and result[1] is the total count over checked
        // rows, whatever their state. For example, 12.5 × 2 plus 3 × 1 gives [28.0, 3.0].
        double[] result = new double[]{0D, 0D};
        Cursor cursor = getCurrentCursor();
        int size = this.getCurrentCursor().getCount();
        for (int i = 0; i < size; i++) {
            cursor.moveToPosition(i);
            CartObj cartObj = DbManager.getInstance().fromCursor(cursor, CartObj.class);
            if (checkedStates.containsKey(cartObj.getGoodsId()) && checkedStates.get(cartObj.getGoodsId())) {
                result[0] += (cartObj.getGoodsPrice() * cartObj.getGoodsCount());
                result[1] += cartObj.getGoodsCount();
            }
        }
        return result;
    }

    /**
     * 全选
     */
    public void selectAll(boolean isChecked) {
        List<CartObj> all = getAllItems();
        LoggerImpl.getInstance().debug("CartAdapter", all.toString());
        for (CartObj obj : all) {
            // Only goods with state 1 take the requested value, and all others are forced to
            // false. So select-all never checks unavailable goods.
            if (obj.getGoodsState() == 1) {
                if (isChecked) {
                    checkedStates.put(obj.getGoodsId(), isChecked);
                } else {
                    checkedStates.put(obj.getGoodsId(), false);
                }

            } else {
                checkedStates.put(obj.getGoodsId(), false);
            }
        }
        // Makes the visible rows rebind, which applies the new checkedStates to their checkboxes.
        notifyDataSetChanged();
    }

    private List<CartObj> getAllItems() {
        List<CartObj> allItems = new ArrayList<CartObj>();
        Cursor cursor = getCurrentCursor();
        int size = this.getCurrentCursor().getCount();
        for (int i = 0; i < size; i++) {
            cursor.moveToPosition(i);
            CartObj cartObj = DbManager.getInstance().fromCursor(cursor, CartObj.class);
            allItems.add(cartObj);
        }
        return allItems;
    }

    /**
     * Compares purchasable checked rows with all rows, so any row whose state is not 1 makes the
     * result false. For example, 3 rows with 1 offline and 2 checked gives 2 ≠ 3, so false. An
     * empty cursor also gives false.
     */
    public boolean isAllChecked() {
        List<CartObj> checkedList = getPurchasableCheckedItems();
        List<CartObj> allItems = getAllItems();
        if (checkedList == null || allItems == null)
            return false;
        if (allItems.size() == 0 && checkedList.size() == 0)
            return false;

        if (allItems.size() == checkedList.size())
            return true;

        return false;
    }

    public void clearCheckedStates() {
        checkedStates.clear();
        // Invalidates the list after clearing the map, so every row rebinds unchecked.
        this.notifyDataSetInvalidated();
    }

    class ViewHolder {
        ImageView iconIv;
        TextView priceTv;
        TextView goodsName;
        TextView countTv;
        TextView specialTv;
        CheckBox checkBox;
        TextView editButton;
        TextView offSales;
    }
}
