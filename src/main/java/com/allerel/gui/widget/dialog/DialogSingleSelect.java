/*
 * Bottom-sheet single-choice dialog over a list of BaseSelect items, specialized through its
 * protected hooks. The constructor converts the incoming list, and then initViews inflates
 * createContentView, sizes it with calcHeight, looks up the title, list, confirm and empty views
 * by id, and fills an ArrayAdapter. Tapping a row clears every item's flag, selects that row and
 * calls onItemSelected. confirm passes the whole list plus the first selected item to OnSure. Show
 * and hide animations come from overridable ids, and an id of 0 means no animation.
 */
package com.allerel.gui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.base.common.tools.DensityUtils;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.ToastUtils;
import com.base.common.tools.ViewUtils;
import com.base.framework.DeviceUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.gui.helper.AnimationHelper;
import com.allerel.R;
import com.allerel.obj.BaseSelect;
import com.allerel.obj.SimpleBaseSelect;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选弹窗
 */
public class DialogSingleSelect extends Dialog {

    /**
     * list is the dialog's own selectList field, and single is null when the empty-text row was
     * tapped.
     */
    public interface OnSure {

        /**
         * 点击确定后调用
         *
         * @param list   全部数据
         * @param single 点击确定选中的数据
         */
        public void sure(List<BaseSelect> list, BaseSelect single);
    }

    /**
     * 数据
     */
    private ArrayList<BaseSelect> selectList = new ArrayList<BaseSelect>();

    /**
     * 适配器
     */
    protected ArrayAdapter<BaseSelect> adapter;

    /**
     * 回调接口
     */
    private OnSure onSureListener;
    private ListView listView;
    private TextView titleView;
    private TextView confirmButton;
    private View contentView;
    private TextView emptyView;

    public DialogSingleSelect(Context context, ArrayList<BaseSelect> selectList, String title, OnSure listener) {
        this(context, selectList, title, listener, R.style.dialogSingleSelect);
    }

    @SuppressWarnings("unchecked")
	public DialogSingleSelect(Context context, ArrayList<BaseSelect> selectList, String title, OnSure listener,
			int theme) {
        super(context, theme);
        this.onSureListener = listener;
        // With a null or empty list the default empty ArrayList stays, so the adapter has no rows
        // and calcHeight counts zero items.
        if (selectList != null && !selectList.isEmpty()) {
            // 克隆对象
            this.selectList = (ArrayList<BaseSelect>) JsonUtils.parseList(JsonUtils.toJsonList(selectList, selectList.get(0).getClass()), selectList.get(0).getClass());
        }
        // This must follow the list conversion, because calcHeight and the adapter both read
        // selectList. Hooks such as createContentView, getEmptyText and getItemLayoutId run here,
        // inside the constructor, before a subclass's own field initializers.
        initViews();
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // 使dialog占满屏幕
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void initViews() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View arg0) {
                VdsAgent.onClick(this, arg0);
                dismiss();
            }
        });
        layout.setBackgroundColor(Color.TRANSPARENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.BOTTOM);
        // calcHeight measures contentView before it is attached, so any visibility changes made by
        // createContentView count toward the height.
        contentView = createContentView();
        layout.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, calcHeight(contentView));
        setContentView(layout);
        // These lookups need setContentView first. list and button1 are always dereferenced, text1
        // only when a title is given, and tvNothing only when getEmptyText returns text.
        listView = (ListView) findViewById(android.R.id.list);
        titleView = (TextView) findViewById(android.R.id.text1);
        confirmButton = (TextView) findViewById(android.R.id.button1);
        emptyView = (TextView) findViewById(R.id.tvNothing);
        // A null or empty getEmptyText leaves the no-choice row at whatever visibility the layout
        // gives it.
        if (!TextUtils.isEmpty(getEmptyText())) {
            emptyView.setText(getEmptyText());
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    dismiss();
                    if (onSureListener != null) {
                        // dismiss runs first, and then the listener gets the full list with null
                        // as the choice.
                        onSureListener.sure(selectList, null);
                    }
                }
            });
        }
        // Each row uses getItemLayoutId, and ArrayAdapter writes the item's toString into
        // tvSingle. bindItemView runs after that, so subclasses can overwrite it.
        adapter = new ArrayAdapter<BaseSelect>(getContext(), getItemLayoutId(), R.id.tvSingle) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final BaseSelect select = getItem(position);
                // 勾选
                ViewUtils.setViewChecked(view, select.isSelected());
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(View arg0) {
                        VdsAgent.onClick(this, arg0);
                        // 刷新选中状态
                        for (BaseSelect single : selectList) {
                            single.setSelected(false);
                        }
                        select.setSelected(true);
                        onItemSelected(select);
                        notifyDataSetChanged();
                    }
                });
                bindItemView(select, view);
                return view;
            }
        };
        listView.setAdapter(adapter);
        adapter.addAll(selectList);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                confirm();
            }
        });
    }

    /**
     * 计算高度
     */
    protected int calcHeight(View view) {
        // Returns one measured item row times the row count, plus 50dp for each visible title and
        // confirm button, clamped to 30–50% of screen height, or WRAP_CONTENT when the sum falls
        // inside that band. On a 1920-pixel screen with 100-pixel rows at 2x density and both
        // extras shown (100dp = 200 px): 3 rows give 500 and become 576, 12 rows give 1400 and
        // become 960, and 6 rows give 800 and return WRAP_CONTENT.
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        View content = LayoutInflater.from(getContext()).inflate(getItemLayoutId(), null);
        int screenHeight = DeviceUtils.getScreenHeight(getContext());
        int screenwidth = DeviceUtils.getScreenWidth(getContext());
        int more = 0;
        if (view.findViewById(android.R.id.text1).getVisibility() == View.VISIBLE) {
            // 多出的高度，计算列表高度时需考虑
            more += 50;
        }
        if (view.findViewById(android.R.id.button1).getVisibility() == View.VISIBLE) {
            more += 50;
        }
        try {
            // A row is measured at exactly the screen width with unbounded height. If measuring
            // throws, height stays WRAP_CONTENT (-2), which is below 30% of the screen and so
            // becomes the 30% minimum.
            content.measure(View.MeasureSpec.makeMeasureSpec(screenwidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.UNSPECIFIED));
            height = content.getMeasuredHeight() * selectList.size() + DensityUtils.dpToPx(more);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (height > screenHeight * 0.5) {
            // 最多屏幕的一半
            height = (int) (screenHeight * 0.5);
        } else if (height < screenHeight * 0.3) {
            // 最少屏幕高度的30%
            height = (int) (screenHeight * 0.3);
        } else {
            height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        return height;
    }

    /**
     * 切换布局
     */
    protected View createContentView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.dialog_single_select, null);
    }

    public void setOnSureListener(OnSure listener) {
        this.onSureListener = listener;
    }

    /**
     * 当点击一条规格时调用
     */
    protected void onItemSelected(BaseSelect select) {
    }

    /**
     * 绑定视图
     */
    protected void bindItemView(BaseSelect select, View view) {
    }

    /**
     * 设置新数据
     */
    @SuppressWarnings("unchecked")
    public void setData(ArrayList<BaseSelect> list) {
        // A null or empty list is ignored and the current rows stay. Otherwise the field is
        // replaced, and the row click handlers read the field, so they act on the new list.
        if (list != null && !list.isEmpty()) {
            selectList = (ArrayList<BaseSelect>) JsonUtils.parseList(
                    JsonUtils.toJsonList(list, list.get(0).getClass()), list.get(0).getClass());
            adapter.clear();
            adapter.addAll(selectList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 不选择任何项的按钮文字，为空时不显示该按钮
     */
    protected String getEmptyText() {
        return null;
    }

    protected int getItemLayoutId() {
        return R.layout.item_dialog_single_sleect;
    }

    /**
     * 显示动画
     */
    protected int getShowAnimId() {
        return R.anim.add_cart_show;
    }

    @Override
    public void dismiss() {
        // Does nothing when the dialog is not showing. A hide id of 0 dismisses at once; any other
        // id delays Dialog.dismiss until the animation ends.
        if (isShowing()) {
            if (getHideAnimId() != 0) {
                AnimationHelper.animateThenRun(contentView, getHideAnimId(), new Runnable() {
                    @Override
                    public void run() {
                        DialogSingleSelect.super.dismiss();
                    }
                });
            } else {
                super.dismiss();
            }
        }
    }

    /**
     * 关闭动画
     */
    protected int getHideAnimId() {
        return R.anim.add_cart_hide;
    }

    /**
     * 点击确定后会调用此方法
     */
    protected void confirm() {
        // Only the first element returned by SimpleBaseSelect.getSelect is passed on. An empty
        // result shows the 请选择 toast and keeps the dialog open.
        List<BaseSelect> selecteds = (List<BaseSelect>) SimpleBaseSelect.getSelect(selectList);
        if (selecteds.isEmpty()) {
            ToastUtils.showToast("请选择");
        } else {
            // 消失
            dismiss();
            if (onSureListener != null) {
                onSureListener.sure(selectList, selecteds.get(0));
            }
        }
    }

    /**
     * 返回所有规格
     */
    public List<BaseSelect> getSelectList() {
        return selectList;
    }

    @Override
    public void show() {
        // A show id of 0 displays the dialog without animation.
        super.show();
        if (getShowAnimId() != 0) {
            contentView.startAnimation(AnimationUtils.loadAnimation(getContext(), getShowAnimId()));
        }
    }
}
