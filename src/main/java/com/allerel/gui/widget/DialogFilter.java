/*
 * Shows a full-screen dialog whose panel slides in from the right over a fading background. The
 * user edits a copy of a FilterBean made of grid groups (multi-select chips) and price groups (two
 * bounds plus preset ranges). Two beans are kept: confirmedFilter holds the last accepted state
 * and workingFilter is a clone that the rows edit. show() re-clones the working copy, so edits
 * last only if confirm() copies them back. Rows are built when the show animation ends and removed
 * when the hide animation ends, which is also when the window really closes.
 */
package com.allerel.gui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.base.common.gui.widget.ScrollerGridView;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.ViewUtils;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.R;
import com.allerel.obj.BaseSelect;
import com.allerel.obj.FilterBean;
import com.allerel.obj.SimpleBaseSelect;

import java.util.ArrayList;

/**
 * 自定义筛选(多选)
 */
public class DialogFilter extends Dialog {
    private View rootView;//整体界面
    private View mainView;//main
    private View alphaView;//透明背景
    private LinearLayout contentLayout;//内容容器
    private ScrollView scrollView;//滚动条

    private OnSureListener sureListener;
    private Context context;
    private View indicatorView;

    private FilterBean confirmedFilter = new FilterBean();//当前使用的
    private FilterBean workingFilter = new FilterBean();//操作的
    /**
     * Vertical scroll offset saved when the hide animation ends and restored after the next
     * render, so reopening keeps the user's place in a long list.
     */
    private int scrollPosition = 0;
    /**
     * Last parameter string sent to the listener; because it starts as "", a first confirm with
     * nothing selected reports nothing.
     */
    private String lastParams = "";

    public DialogFilter(Context context) {
        super(context, R.style.dialogFilter);
        this.context = context;
        // The window fills the screen so the background view around the panel can receive taps.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setWindowAnimations(R.style.dialogFilterAnim);

        rootView = View.inflate(context, R.layout.pop_filter, null);

        alphaView = rootView.findViewById(R.id.viewAlpha);
        mainView = rootView.findViewById(R.id.mainView);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.content);
        scrollView = (ScrollView) mainView.findViewById(R.id.scrollView);

        setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //确定
        rootView.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                confirm();
            }
        });

        //清空
        rootView.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                clearAll();
            }
        });

        //动画监听器
        this.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                animatePanel(true);
            }
        });

        //背景突出,退出
        alphaView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                confirm();
            }
        });
    }

    //适配价格#########################################################
    private void syncSelection(final FilterBean bean, final ArrayAdapter adapter) {
        if (bean == null)
            return;

        SimpleBaseSelect.setAll(bean.getValues(), false);
        for (FilterBean value : bean.getValues()) {
            if (value.getMinPrice() == bean.getNowMinPrice() && value.getMaxPrice() == bean.getNowMaxPrice()) {
                value.setSelected(true);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }


    //right=>> center
    private Animation alphaAnimation;
    /**
     * Show slides mainView in from one full own-width to the right while the background fades in,
     * both starting after 80 ms; hide plays the reverse at once. Each animation lasts 200 ms.
     */
    private void animatePanel(final boolean show) {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, show ? 1 : 0,
                Animation.RELATIVE_TO_SELF, show ? 0 : 1,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setFillBefore(true);
        translateAnimation.setDuration(200);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding ends the dialog here: the scroll offset is saved before the rows are
                // removed, and Dialog.dismiss is called directly because the overridden dismiss()
                // would only start another hide animation. Exceptions are swallowed.
                if (!show) {
                    try {
                        scrollPosition = scrollView.getScrollY();
                        contentLayout.removeAllViews();
                        DialogFilter.super.dismiss();
                    } catch (Exception ex) {
                    }
                } else {
                    // Showing ends by building the rows from workingFilter, which show() replaced
                    // with a fresh clone before the animation could finish.
                    renderFilters();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        //alpha
        AlphaAnimation alphaAnimation = new AlphaAnimation(show ? 0 : 1, show ? 1 : 0);
        alphaAnimation.setDuration(200);
        alphaAnimation.setFillBefore(true);

        if (show) {
            alphaAnimation.setStartOffset(80);
            translateAnimation.setStartOffset(80);
        }

        mainView.startAnimation(translateAnimation);
        alphaView.startAnimation(alphaAnimation);
        // Stored in the field so dismiss() can ignore calls while a panel animation is still
        // running.
        this.alphaAnimation = alphaAnimation;
    }

    //Grid更多#########################################################
    private class Adapter extends ArrayAdapter<BaseSelect> {

        public Adapter(Context context) {
            super(context, R.layout.item_market_filter, R.id.item_market_filter);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            view.setTag(getItem(position));

            final BaseSelect select = getItem(position);
            ViewUtils.setViewChecked(view, select.isSelected());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    select.setSelected(!select.isSelected());
                    ViewUtils.setViewChecked(v, select.isSelected());
                }
            });
            return view;
        }
    }

    /**
     * Builds one grid group. With more than six values an open toggle appears, and the group's own
     * selected flag records whether it is expanded, so the full list or only the first six is
     * shown and the choice survives re-rendering. Example: 9 values collapsed show items 0–5;
     * tapping open shows all 9.
     */
    private View createGridItem(final FilterBean bean) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_dialog_filter, null);
        final TextView text = (TextView) view.findViewById(R.id.filter1);
        text.setText(bean.getTitle());

        ScrollerGridView grid = (ScrollerGridView) view.findViewById(R.id.grid);
        Adapter adapter = new Adapter(getContext());
        grid.setAdapter(adapter);

        // The toggle listener reaches this adapter through the bean when it refills the list.
        bean.setAdapter(adapter);

        if (bean.getValues().size() > 6) {
            View more = view.findViewById(R.id.open);
            more.setVisibility(View.VISIBLE);

            more.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    v.setSelected(!v.isSelected());
                    Adapter a = (Adapter) bean.getAdapter();
                    a.clear();

                    if (v.isSelected()) {
                        bean.setSelected(true);
                        a.addAll(bean.getValues());
                    } else {
                        bean.setSelected(false);
                        a.addAll(bean.getValues().subList(0, 6));
                    }

                    a.notifyDataSetChanged();
                }
            });

            if (bean.isSelected()) {
                more.setSelected(true);
                adapter.addAll(bean.getValues());
            } else {
                more.setSelected(false);
                adapter.addAll(bean.getValues().subList(0, 6));
            }
        } else {
            adapter.addAll(bean.getValues());
        }

        return view;
    }

    //监听
    public void setIndicatorView(View indicatorView) {
        this.indicatorView = indicatorView;
    }

    public void setSureListener(OnSureListener listener) {
        this.sureListener = listener;
    }

    /**
     * Rebuilds every row from workingFilter: type 2 becomes a chip grid, type 1 a price group, and
     * any other type gets no row.
     */
    private void renderFilters() {
        contentLayout.removeAllViews();

        for (FilterBean bean : workingFilter.getValues()) {
            View view = null;
            if (bean.getType() == 2) {
                view = createGridItem(bean);
            } else if (bean.getType() == 1) {
                view = createPriceItem(bean);
            }
            if (view != null)
                contentLayout.addView(view,
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // The scroll restore is posted with a 10 ms delay so it runs after the new rows have been
        // added.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, scrollPosition);
            }
        }, 10);
    }

    /**
     * Builds a price group: two number fields bound to the bean's current min and max, where -1
     * means no bound and shows as an empty field, plus a grid of preset ranges where a tap selects
     * just that preset.
     */
    private View createPriceItem(final FilterBean bean) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_dialog_filter_1, null);
        final TextView text = (TextView) view.findViewById(R.id.filter1);
        text.setText(bean.getTitle());

        final EditText ed1 = (EditText) view.findViewById(R.id.ed1);
        final EditText ed2 = (EditText) view.findViewById(R.id.ed2);

        if (bean.getNowMinPrice() != -1)
            ed1.setText("" + bean.getNowMinPrice());
        if (bean.getNowMaxPrice() != -1)
            ed2.setText("" + bean.getNowMaxPrice());

        final ScrollerGridView grid = (ScrollerGridView) view.findViewById(R.id.grid);
        final ArrayAdapter<FilterBean> adapter = new ArrayAdapter<FilterBean>(getContext(),
                R.layout.item_market_filter, R.id.item_market_filter) {
            @NonNull
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final FilterBean select = getItem(position);
                ViewUtils.setViewChecked(view, select.isSelected());

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // A preset tap clears every preset, copies its bounds into both fields,
                        // then selects it. The tag set around each setText tells the watchers the
                        // change is not typed, so they store the new bound without running
                        // syncSelection while only one of the two bounds has changed.
                        SimpleBaseSelect.setAll(bean.getValues(), false);

                        ed1.setTag(select);
                        ed1.setText(select.getMinPrice() == -1 ? "" : "" + select.getMinPrice());
                        ed1.setTag(null);

                        ed2.setTag(select);
                        ed2.setText(select.getMaxPrice() == -1 ? "" : "" + select.getMaxPrice());
                        ed2.setTag(null);

                        select.setSelected(true);
                        notifyDataSetChanged();
                    }
                });
                return view;
            }
        };

        ed1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or non-numeric text parses to -1, the no-bound value used elsewhere; the
                // exception is printed and ignored.
                int now = -1;
                try {
                    now = Integer.valueOf(s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The bound goes straight into the working bean; typed text that matches a preset
                // selects it through syncSelection.
                bean.setNowMinPrice(now);

                if (ed1.getTag() == null)
                    syncSelection(bean, adapter);
            }
        });

        ed2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int now = -1;
                try {
                    now = Integer.valueOf(s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Same as the min field, for the upper bound.
                bean.setNowMaxPrice(now);

                if (ed2.getTag() == null)
                    syncSelection(bean, adapter);
            }
        });
        grid.setAdapter(adapter);
        adapter.addAll(bean.getValues());
        return view;
    }

    //操作选项#########################################################
    //清空重置
    private void clearAll() {
        if (workingFilter != null && workingFilter.getValues() != null) {
            for (FilterBean filterBean : workingFilter.getValues()) {
                SimpleBaseSelect.setAll(filterBean.getValues(), false);
                filterBean.setSelected(false);
            }
        }

        renderFilters();
    }

    //确认并退出
    private void confirm() {
        // Starts the hide animation, then replaces confirmedFilter with a clone of workingFilter
        // and builds parameters from it.
        animatePanel(false);

        confirmedFilter = workingFilter.clone();
        String newParams = buildParams();
        // The indicator and listener are updated only when the parameter string changed; the
        // indicator ends checked when any filter is active and unchecked otherwise.
        if (!lastParams.equals(newParams)) {
            lastParams = newParams;
            //角标
            ViewUtils.setViewChecked(indicatorView, false);
            if (indicatorView != null) {
                if (!TextUtils.isEmpty(newParams)) {
                    ViewUtils.setViewChecked(indicatorView, true);
                }
            }

            if (sureListener != null)
                sureListener.onParamsChange(newParams, confirmedFilter);
        }
    }

    //请求参数
    public String buildParams() {
        // Reads confirmedFilter, so edits count only once confirmed.
        // Example: grid "color" with keys 3 and 5 selected plus price "price" with 10 and -1 gives
        // "color:3,5;price:10,-1". That string is stored under confirmedFilter's param name, or
        // "filter" if it has none, and passed to JsonUtils.toUrlParams. If nothing is active the
        // result is "".
        String params = "";
        for (FilterBean bean : confirmedFilter.getValues()) {
            if (bean.getType() == 2) {
                ArrayList<? extends BaseSelect> selects = SimpleBaseSelect.getSelect(bean.getValues());
                if (!selects.isEmpty()) {
                    params += ";" + bean.getParamName() + ":";
                    String temp = "";
                    for (BaseSelect select : selects) {
                        temp += ("," + ((FilterBean) select).getKey());
                    }
                    // Drops the leading comma so keys read 3,5 rather than ,3,5.
                    if (temp.length() > 0) {
                        temp = temp.substring(1);
                    }
                    params += temp;
                }
            } else if (bean.getType() == 1) {
                // A price group counts when either bound is set; a missing bound is still written
                // as -1.
                if (bean.getNowMinPrice() != -1 || bean.getNowMaxPrice() != -1) {
                    params += (";" + bean.getParamName() + ":" + bean.getNowMinPrice() + "," + bean.getNowMaxPrice());
                }
            }
        }

        if (!TextUtils.isEmpty(params)) {
            // Removes the ';' added before the first group.
            params = params.substring(1);
            JsonObject object = new JsonObject();
            object.addProperty(TextUtils.isEmpty(confirmedFilter.getParamName()) ? "filter" : confirmedFilter.getParamName(), params);
            params = JsonUtils.toUrlParams(object);
        }
        return params;
    }
    //生命周期
    public void setFilter(FilterBean bean) {
        contentLayout.removeAllViews();

        if (bean == null || bean.getValues() == null || bean.getValues().isEmpty())
            return;

        confirmedFilter = bean;
        workingFilter = confirmedFilter.clone();
    }

    @Override
    public void dismiss() {
        if (alphaAnimation == null || alphaAnimation.hasEnded())
            animatePanel(false);
    }

    @Override
    public void show() {
        // Re-clones the working copy from the confirmed one on every show, dropping edits that
        // were never confirmed.
        super.show();

        if (confirmedFilter != null)
            workingFilter = confirmedFilter.clone();
    }

    //监听
    public interface OnSureListener {
        void onParamsChange(String newParams, FilterBean bean);
    }
}
