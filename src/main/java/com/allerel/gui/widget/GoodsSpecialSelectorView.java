/*
 * Shows one table row per spec of a goods item, each with minus, count field and plus, and keeps a
 * per-spec count map and a running total in step with them. The row listeners change counts
 * through addProduct, removeProduct and the package-visible totalCount, and the inner TextWatcher
 * handles typed values. Each path then calls updateSummary, which prices the total with the
 * gradient price tiers. setGoodsDetail must run before any summary or click, since pricing reads
 * goodsDetail. The submit button hands the item, total, map and buy-now flag to the registered
 * listener.
 */
package com.allerel.gui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.base.framework.log.Logger;
import com.base.framework.log.LoggerImpl;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.R;
import com.allerel.obj.GoodsDetail;
import com.allerel.obj.GoodsDetailGradientPrice;
import com.allerel.obj.GoodsDetailSpecialList;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;

/**
 * 选择规格界面
 */
public class GoodsSpecialSelectorView extends FrameLayout implements View.OnClickListener {

    /**
     * logger, rootView and totalCount are package-visible so the row listeners can log, move focus
     * and change the total directly.
     */
    Logger logger = LoggerImpl.getInstance();
    View rootView;
    private TableLayout formatTable;
    private Button submitButton;
    private TextView priceText;
    private TextView countText;
    private ImageView clearButton;
    /**
     * Count per spec, keyed by the spec object; setGoodsDetail only puts specs whose count is
     * above zero, so a spec may be absent.
     */
    private HashMap<GoodsDetailSpecialList, Integer> selectedCountMap = new HashMap<GoodsDetailSpecialList, Integer>();
    private LayoutInflater inflater;
    private GoodsDetail goodsDetail;
    private OnSelectorSubButtonClickListener selectorListener;
    int totalCount = 0;
    private boolean buyNow;

    public GoodsSpecialSelectorView(Context context) {
        this(context, null);
    }

    public GoodsSpecialSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.layout_goods_special_selector, null);
        // Focusable in touch mode so the listeners can move focus here, off a count field, before
        // changing its text.
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        formatTable = (TableLayout) rootView.findViewById(R.id.product_format_selector_table_layout);
        submitButton = (Button) rootView.findViewById(R.id.goods_special_selector_submit_button);
        submitButton.setOnClickListener(this);
        clearButton = (ImageView) rootView.findViewById(R.id.delete);
        priceText = (TextView) rootView.findViewById(R.id.goods_special_selector_bottom_text_price);
        countText = (TextView) rootView.findViewById(R.id.goods_special_selector_bottom_text_count);
        addView(rootView);
    }

    /** 计算价格 */
    private double calculatePrice(List<GoodsDetailGradientPrice> list, int count) {
        // 用户选择的是梯度的阶梯价格
        double sectionPrice = 0;
        // Tiers are checked in list order. Every tier but the last matches when the count lies
        // within its start and end counts inclusive, and the last matches anything from its start
        // count up. For tiers 1-9 at 10 and 10+ at 8, a count of 12 skips the first and takes 8
        // from the last.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                GoodsDetailGradientPrice n = list.get(i);
                if (i == list.size() - 1) {
                    // 最后一个，直接判断
                    if (count >= n.getStartCount()) {
                        sectionPrice = n.getSectionPrice();
                    }
                    break;
                }
                if (count >= n.getStartCount() && count <= n.getEndCount()) {
                    sectionPrice = n.getSectionPrice();
                    break;
                }
            }
        }
        // A null list, no matching tier, or a tier price of zero or less falls back to the goods'
        // base price.
        if (!(sectionPrice > 0)) {
            // 取基础价格
            sectionPrice = goodsDetail.getGoodsPrice();
        }
        return sectionPrice;
    }

    /**
     * A spec missing from the map counts as 0, so the first add stores 1.
     */
    final void addProduct(GoodsDetailSpecialList spec) {
        Integer i = selectedCountMap.get(spec);
        int count = 0;
        if (i != null) {
            count = i;
        }
        count++;
        selectedCountMap.put(spec, count);
        logger.debugFormat("ProductFormatSelectorView", "addProduct: %s , count:%s", spec, count);
    }

    /**
     * A missing spec counts as 0 before the subtraction; the decrease listener only calls this
     * when the field shows a count above zero.
     */
    final void removeProduct(GoodsDetailSpecialList spec) {
        Integer i = selectedCountMap.get(spec);
        int count = 0;
        if (i != null) {
            count = i;
        }
        count--;
        selectedCountMap.put(spec, count);
        logger.debugFormat("ProductFormatSelectorView", "removeProduct: %s , count:%s", spec, count);
    }

    private void setViewHeight(int height) {
        android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.height = height;
        params.gravity = Gravity.BOTTOM;
        rootView.setLayoutParams(params);
    }

    /**
     * The tier is picked from sales so far plus the current total, but the unit price is
     * multiplied by the total alone. With 100 sold and 5 selected, the tier for 105 prices 5
     * items. Submit is enabled only while the total is above zero.
     */
    public void updateSummary() {
        submitButton.setEnabled(totalCount > 0);
        double price = calculatePrice(goodsDetail.getGradientDataList(), goodsDetail.getGoodsSaleNum() + totalCount);
        price = price * totalCount;
        priceText.setText(String.format("￥%.2f", price));
        countText.setText(String.format("共%d件", totalCount));
    }

    /**
     * Fills the table with one row per spec: its colour and size, -/count/+ and the over-stock hint
     * tvMax. When editing a cart the counts start from each spec's detialCount and the delete button
     * shows; otherwise every count starts at 0.
     */
    public void setGoodsDetail(GoodsDetail goodsDetail, boolean editing) {
        this.goodsDetail = goodsDetail;
        clearButton.setVisibility(editing ? VISIBLE : GONE);
        formatTable.removeAllViews();
        // The map and total are rebuilt from the new rows, so earlier selections never carry over.
        selectedCountMap.clear();
        totalCount = 0;
        if (goodsDetail.getSpecialList() != null) {
            for (GoodsDetailSpecialList spec : goodsDetail.getSpecialList()) {
                View row = inflater.inflate(R.layout.item_goods_special_selector, formatTable, false);
                ((TextView) row.findViewById(R.id.goods_special_selector_format)).setText(spec.getSpecialColor() + " " + spec.getSpecialSize());
                EditText countEdit = (EditText) row.findViewById(R.id.goods_special_selector_count);
                int count = editing ? spec.getDetialCount() : 0;
                countEdit.setText(String.valueOf(count));
                // Counts above zero show in the highlight colour and zero in grey, the same
                // colours the listeners and the TextWatcher use.
                countEdit.setTextColor(Color.parseColor(count > 0 ? "#FF6A3C" : "#B2B2B2"));
                // The hint only starts visible when an edited count already exceeds the spec's
                // storage.
                row.findViewById(R.id.tvMax).setVisibility(count > spec.getSpecialStorage() ? VISIBLE : INVISIBLE);
                if (count > 0) {
                    selectedCountMap.put(spec, count);
                    totalCount += count;
                }
                // Each row gets its own watcher and listeners bound to its spec and field, all
                // sharing this view's map and total.
                countEdit.addTextChangedListener(new TextWatcher(spec, countEdit));
                row.findViewById(R.id.goods_special_selector_decrease).setOnClickListener(new DecreaseCountListener(this, countEdit, spec));
                row.findViewById(R.id.goods_special_selector_increase).setOnClickListener(new IncreaseCountListener(this, countEdit, spec));
                formatTable.addView(row);
            }
        }
        updateSummary();
    }

    /**
     * Sets the delete button's listener (the cart deletes its selected rows with it).
     */
    public void setOnButtonClickListener(OnClickListener listener) {
        clearButton.setOnClickListener(listener);
    }

    public GoodsDetail getGoodsDetail() {
        return goodsDetail;
    }

    public HashMap<GoodsDetailSpecialList, Integer> getGoodsDetailSpecialMap() {
        return selectedCountMap;
    }

    /**
     * Applies typed quantities to totalCount and the map. Text over the stock is clamped first and
     * then parsed with Integer.valueOf, so non-digit text throws.
     */
    private class TextWatcher implements android.text.TextWatcher {

        private GoodsDetailSpecialList goodsDetailSpecialList;
        private EditText editText;
        /**
         * Keeps the last non-empty value seen before a change; an emptied field leaves it
         * unchanged.
         */
        private int textBefore;
        private int textAfter;

        public TextWatcher(GoodsDetailSpecialList goodsDetailSpecialList, EditText editText) {
            this.goodsDetailSpecialList = goodsDetailSpecialList;
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (s != null && !TextUtils.isEmpty(s.toString())) {
                textBefore = Integer.valueOf(s.toString());
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only edits made while the field has focus are counted here; the buttons clear focus
            // before their setText and do their own accounting.
            if (editText.isFocused()) {
                if (s != null && !TextUtils.isEmpty(s.toString())) {
                    // BigInteger compares long digit strings with the storage without int
                    // overflow. The watcher is removed while the text is replaced so the
                    // replacement does not re-enter this method.
                    if (new BigInteger(s.toString()).compareTo(BigInteger.valueOf(goodsDetailSpecialList.getSpecialStorage())) > 0) {
                        editText.removeTextChangedListener(this);
                        s.clear();
                        s.append(goodsDetailSpecialList.getSpecialStorage() + "");
                        editText.addTextChangedListener(this);
                    }
                    textAfter = Integer.valueOf(s.toString());
                    if (textAfter == 0) {
                        editText.setTextColor(Color.parseColor("#B2B2B2"));
                    } else {
                        editText.setTextColor(Color.parseColor("#FF6A3C"));
                    }
                    if (textAfter <= goodsDetailSpecialList.getSpecialStorage()) {
                        ViewGroup tableRow = (ViewGroup) editText.getParent().getParent();
                        View tvMax = tableRow.findViewById(R.id.tvMax);
                        tvMax.setVisibility(INVISIBLE);
                    }
                    // Only the difference goes into the total. Typing 5 over 3 adds 2. Deleting 3
                    // to empty skips this branch, and typing 4 next finds textBefore still 3 and
                    // adds 1, so the total still ends right.
                    int k = textAfter - textBefore;
                    totalCount = k + totalCount;
                    updateSummary(); // 刷新
                    // The map takes the typed value itself, unlike the one-step changes of
                    // addProduct and removeProduct.
                    selectedCountMap.put(goodsDetailSpecialList, Integer.valueOf(s.toString()));
                    logger.debugFormat("ProductFormatSelectorView", "goods count:%s", totalCount);
                }
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Only the submit button is handled; the delete button's listener comes from
        // setOnButtonClickListener.
        switch (v.getId()) {
        case R.id.goods_special_selector_submit_button: {
            if (selectorListener != null) {
                selectorListener.onSelectorSubButtonClick(goodsDetail, totalCount, selectedCountMap,
                        buyNow); // 通知按钮事件
            }
            break;
        }
        }
    }

    public interface OnSelectorSubButtonClickListener {
        void onSelectorSubButtonClick(GoodsDetail goodsDetail, int count, HashMap<GoodsDetailSpecialList, Integer> selectedCountMap,
                boolean buyNow);
    }

    /**
     * Takes a string resource id; the next setBuyNow call replaces the label.
     */
    public void setButtonTet(int string) {
        submitButton.setText(string);
    }

    /**
     * The flag is also passed to the submit listener; the button label follows it.
     */
    public void setBuyNow(boolean buyNow) {
        this.buyNow = buyNow;
        if (buyNow) {
            submitButton.setText(R.string.buy_now);
        } else {
            submitButton.setText(R.string.add_to_cart);
        }
    }

    public void setOnSelectorSubButtonClickListener(OnSelectorSubButtonClickListener selectorListener) {
        this.selectorListener = selectorListener;
    }
}
