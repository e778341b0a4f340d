/*
 * A FrameLayout lays out BaseSelect items as cards that wrap into rows. setItems builds one child
 * per item and tags each child with its item. addView adds margins and a click handler that flips
 * the item's flag and the view's selected state together. getSelected reads those flags back from
 * the items. onMeasure and onLayout repeat the same wrapping to find the height and place each
 * card; singleLine stops after the first row. In single-select mode, a click clears every card
 * before marking the clicked one.
 */
package com.allerel.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.base.common.tools.DensityUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.R;
import com.allerel.obj.BaseSelect;

import java.util.ArrayList;
import java.util.List;

/**
 * 生成卡片的ViewGroup
 * 可自动完成数据绑定并自动选中
 */
public class SelectCardView extends FrameLayout {
    /**
     * Holds this view's own copy of the items, which getData and getSelected read.
     */
    private ArrayList<BaseSelect> items = new ArrayList<>();
    private OnSeletChanged changedListener;
    private boolean singleLine = false;
    private ItemViewBuilder itemViewBuilder;
    /**
     * Margins are read in addView, so setItemMargins changes only cards added after it is called.
     */
    private int marginLeft = DensityUtils.dpToPx(5);
    private int marginTop = DensityUtils.dpToPx(5);
    private int marginRight = DensityUtils.dpToPx(5);
    private int marginBottom = DensityUtils.dpToPx(5);
    //是否单选
    private boolean singleSelect;

    public SelectCardView(Context context) {
        this(context, null);
    }

    public SelectCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static interface OnSeletChanged {
        public void onChanged(ArrayList<BaseSelect> selected);
    }

    private void notifyChanged() {
        if (changedListener != null) {
            // Each call sends a fresh list of the items that are selected at that moment.
            changedListener.onChanged(getSelected());
        }
    }

    /**
     * 设置选中状态
     */
    private void setItemSelected(View v, boolean selected) {
        // The view state and the item's flag change together, so the drawn state and getSelected
        // agree.
        v.setSelected(selected);
        if (v != null) {
            if (v.getTag() instanceof BaseSelect) {
                ((BaseSelect) v.getTag()).setSelected(selected);
            }
        }
    }

    /**
     * A view with no BaseSelect tag counts as not selected.
     */
    private boolean isItemSelected(View v) {
        if (v != null) {
            if (v.getTag() instanceof BaseSelect) {
                return ((BaseSelect) v.getTag()).isSelected();
            }
        }
        return false;
    }

    /**
     * 创建条目视图
     *
     * @return
     */
    protected View createItemView(BaseSelect select) {
        View convertView;

        // The builder must be set before setItems to be used; without one, each card is a TextView
        // styled with the daHuoText attribute and showing the item's toString.
        if (itemViewBuilder != null) {
            convertView = itemViewBuilder.getItemView(select);
        } else {
            TextView textView = new TextView(getContext(), null, R.attr.daHuoText);
            textView.setText(select.toString());
            convertView = textView;
        }

        return convertView;
    }

    /**
     * 设置卡片间距
     *
     * @param l
     * @param t
     * @param r
     * @param b
     */
    public void setItemMargins(int l, int t, int r, int b) {
        // The arguments are in dp and are turned into pixels here.
        marginLeft = DensityUtils.dpToPx(l);
        marginTop = DensityUtils.dpToPx(t);
        marginRight = DensityUtils.dpToPx(r);
        marginBottom = DensityUtils.dpToPx(b);
    }

    /**
     * 添加所有数据
     *
     * @param itemList
     */
    public void setItems(List<? extends BaseSelect> itemList) {
        // The list passed in is copied; null leaves no items.
        items.clear();
        if (itemList != null) {
            items.addAll(itemList);
        }
        // Old cards are dropped, but each item's selected flag stays on the item, so new cards
        // come up in their earlier state.
        removeAllViews();

        for (BaseSelect select : items) {
            View view = createItemView(select);
            // The tag links a card to its item for the click handler and isItemSelected.
            view.setTag(select);

            addView(view);
        }

        requestLayout();

        // The listener is called even when no selection changed, with any items that were already
        // selected.
        notifyChanged();
    }

    @Override
    public void addView(View child) {
        // Only this one-argument addView is overridden, so cards added through other overloads get
        // no margins or click handler.
        super.addView(child);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
        lp.topMargin = marginTop;
        lp.leftMargin = marginLeft;
        lp.rightMargin = marginRight;
        lp.bottomMargin = marginBottom;

        child.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // In single-select mode every card is cleared first and the clicked one is then
                // forced on, so clicking a selected card keeps it selected.
                boolean select = !isItemSelected(v);
                if (singleSelect) {
                    setSelectSingle(true);
                    select = true;
                }
                setItemSelected(v, select);
                notifyChanged();
            }
        });

        // The card's first drawn state comes from its item's flag.
        child.setSelected(isItemSelected(child));
    }

    public ArrayList getData() {
        // Returns the internal list itself, not a copy.
        return items;
    }

    public ArrayList getSelected() {
        // Builds a new list, in item order, of the items whose flag is set.
        ArrayList<BaseSelect> selected = new ArrayList<>();
        for (BaseSelect item : items) {
            if (item.isSelected()) {
                selected.add(item);
            }
        }

        return selected;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        int left = getPaddingLeft();
        // right is this view's width in its own coordinates, and it is the edge that rows wrap
        // against.
        int right = r - l;
        boolean first = true;
        boolean finish = false;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams) child.getLayoutParams());

            int cl;
            int ct;
            int cr;

            cl = left + lp.leftMargin;
            ct = top + lp.topMargin;

            //计算下一行要转折的点
            if (cl + child.getMeasuredWidth() + lp.rightMargin > right) {
                //如果不是第一行的第一个就转折
                if (left != getPaddingLeft()) {
                    // The wrap moves down by this card's margins and measured height; a card that
                    // is first on the first row never wraps.
                    top = top + lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin;
                    ct = top + lp.topMargin;
                    first = false;
                }
                // After a wrap the card starts at the left padding plus its own left margin.
                cl = getPaddingLeft() + lp.leftMargin;
            }
            cr = cl + child.getMeasuredWidth();


            // If the card fits, the next one starts after its right margin. Otherwise it is cut to
            // end at right minus its margin and the row is closed: with a width of 300, margins of
            // 5 and a card 400 wide, cl is 5 and cr is 295.
            if (cr + lp.rightMargin <= right) {
                //计算下一个View的放置起始点
                left = cr + lp.rightMargin;
            } else {
                cr = right - lp.rightMargin;

                left = getPaddingLeft();
                top = top + lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin;
                first = false;
            }

            // Once any row closes, first is false; in single-line mode that card and all later
            // ones are not laid out, including a too-wide card that had to be cut on the first
            // row.
            if (singleLine && !first) {
                finish = true;
            } else {
                child.layout(cl, ct, cr, ct + child.getMeasuredHeight());
            }

            if (finish) {
                break;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //每一行剩余的宽度
        int remaildWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getPaddingBottom() + getPaddingTop();
        int actualWidth = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams) child.getLayoutParams());
            // Measuring with 0 specs asks each card for its natural size, whatever the parent
            // allows.
            child.measure(0, 0);

            // The first card counts toward the height of the first row.
            if (i == 0) {
                height += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            }

            // Example: a width of 300, cards 100 wide and 40 high, and margins of 5 give 110 per
            // card; the third card makes 330, wraps and adds 50, so the height is 100.
            if (actualWidth + child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin > remaildWidth) {
                if (singleLine) {
                    break;
                }

                // A first card that is too wide on its own adds no extra row, because its row was
                // already counted.
                if (actualWidth != 0) {
                    height += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                }

                actualWidth = 0;
                actualWidth += child.getMeasuredWidth();
                actualWidth += lp.leftMargin;
                actualWidth += lp.rightMargin;
            } else {
                actualWidth += child.getMeasuredWidth();
                actualWidth += lp.leftMargin;
                actualWidth += lp.rightMargin;
            }
        }

        // The computed height can only raise the height FrameLayout measured, never lower it.
        if (height > getMeasuredHeight()) {
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    public void setChangedListener(OnSeletChanged changedListener) {
        this.changedListener = changedListener;
    }

    public void setItemViewBuilder(ItemViewBuilder builder) {
        this.itemViewBuilder = builder;
    }

    /**
     * 是否单选
     *
     * @param selectSingle
     */
    public void setSelectSingle(boolean selectSingle) {
        // Turning single-select on clears every current selection without telling the listener;
        // turning it off leaves selections as they are.
        singleSelect = selectSingle;

        if (selectSingle) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);

                if (isItemSelected(child)) {
                    setItemSelected(child, false);
                }

            }
        }
    }

    /**
     * 是否单行显示
     *
     * @param singleLine
     */
    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }

    /**
     * 卡片视图创建
     */
    public static interface ItemViewBuilder {
        public View getItemView(BaseSelect select);
    }
}
