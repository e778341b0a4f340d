/*
 * Drives the monthly bill screen. postLazyLoad fetches a MonthData summary, and openNetSettings
 * fills the header with a chart of monthly amounts. It then selects the last month, scrolls the
 * chart to its end and wires up the month picker. Choosing a month from the chart, the picker or
 * that initial selection all go through selectMonth. selectMonth marks the month, refreshes the
 * chart icons and loads its MonthDetail, which bindMonthDetail shows as a quantity chart plus
 * returns, points and paid sections. Tapping a section fetches a BillCount, flattens it into
 * BillDetailData rows and opens BillDetailFragment. monthSummary, monthDetail and headerLayout are
 * the state shared across these steps.
 */
package com.allerel.gui.fragment.bill;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.ObjectContainer;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.bill.BillDetailFragment.BillDetailData;
import com.allerel.gui.widget.TitleAlphaChangeView;
import com.allerel.gui.widget.dialog.DialogSingleSelect;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.BaseSelect;
import com.allerel.obj.SimpleBaseSelect;

import java.util.ArrayList;
import java.util.List;

public class BillMainFragment extends BaseFragment implements View.OnClickListener {
    private TitleAlphaChangeView titleView;
    private ListView listView;
    private LinearLayout headerLayout;
    private MonthData monthSummary;
    private MonthDetail monthDetail;
    TotalMoneyChart moneyChart;
    private HorizontalScrollView moneyScroller;

    /**
     * Response for a section's detail. At the top it holds a paidCount summary and a list. Each
     * list entry may carry a sectionTitle and a mapList of key/value entries.
     */
    private class BillCount extends AbstractBaseObj {
        BillCount paidCount;
        String paidAmount, discountAmount;
        String title, key, value;
        ArrayList<BillCount> list;
        ArrayList<BillCount> mapList;
        String sectionTitle;
    }

    /**
     * One category slice of the quantity chart. Its chart value is the category's percent and its
     * second title is its quantity. It is never drawn as selected.
     */
    private class NumberChartItem extends SimpleBaseSelect implements TotalMoneyChart.ChartItem {
        private String categoryName, categoryQuantity;
        private double categoryPercent;

        @Override
        public String getTitle() {
            return categoryName;
        }

        @Override
        public boolean isSelect() {
            return false;
        }

        @Override
        public double getChartValue() {
            return categoryPercent;
        }

        @Override
        public String getTitle2() {
            return categoryQuantity;
        }
    }

    /**
     * Response for one month's detail. The same class is reused for the nested itemCount and
     * paidCount blocks. month is sent as the query parameter for section detail requests.
     */
    private class MonthDetail extends SimpleBaseSelect {
        boolean isShowReturnsGoods;
        String monthOfYear;
        String pointTitle;
        String returnGoodsTitle;
        String itemQuantity;
        String title;
        String paidAmount;
        String discountAmount;
        MonthDetail itemCount;
        MonthDetail paidCount;
        ArrayList<NumberChartItem> categoryData;
        String month;
    }

    /**
     * Used both for the whole summary response, which holds monthData and monthList, and for each
     * month entry in it, which holds month and buyAmount.
     */
    private class MonthData extends SimpleBaseSelect implements TotalMoneyChart.ChartItem {
        private String monthOfYear;
        private String month;
        private double buyAmount;
        ArrayList<MonthData> monthData;
        ArrayList<String> monthList;

        /**
         * Names entry i of monthData after entry i of monthList, for as many entries as both lists
         * have.
         */
        public void init() {

            if (monthData != null && monthList != null) {
                for (int i = 0; i < monthData.size() && i < monthList.size(); i++) {
                    monthData.get(i).setName(monthList.get(i));
                }
            }
        }

        @Override
        public String getTitle() {
            // The month label shown on the chart for this entry.
            return month;
        }

        @Override
        public String getTitle2() {
            return "";
        }

        @Override
        public boolean isSelect() {
            // Follows the SimpleBaseSelect selection flag, so the chart can mark the chosen month.
            return isSelected();
        }

        @Override
        public double getChartValue() {
            return buyAmount;
        }
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getContext());
        listView.setBackgroundColor(Color.parseColor("#efefef"));
        listView.setSelector(new ColorDrawable(0x00000000));
        listView.setCacheColorHint(0x00000000);
        listView.setBackgroundColor(Color.parseColor("#efefef"));
        // The title wraps the list and changes its alpha as the list scrolls. The offsets and
        // heights are given in dp and converted to pixels.
        titleView = new TitleAlphaChangeView(getHostActivity(), "我的账单", listView);
        titleView.setChangeOffset(DensityUtils.dp2px(20.0F));
        titleView.setChangeHeight(DensityUtils.dp2px(295.0F));
        titleView.setChangeBottomOffset(DensityUtils.dp2px(200.0F));
        // The whole bill page is a single list row inflated from fm_bill_main. headerLayout is
        // assigned only when that row is first inflated, and later code relies on it being set.
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (convertView == null) {
                    view = headerLayout = (LinearLayout) inflater.inflate(R.layout.fm_bill_main, null);
                }
                return view;
            }
        });
        // The title container, which holds the list, is the refresh layout's content.
        return new RefreshLoadLayout(getHostActivity(), null, titleView, null, null, null);
    }

    @Override
    protected boolean postLazyLoad() {
        NetUtils.newGetter(getContext()).send(ApiUrls.userBillUrl, new FragmentNetRequestCallback() {
            @Override
            protected Class getClassT() {
                return MonthData.class;
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                showEmptyState(true);
            }

            @Override
            protected void onSucceeded(ObjectContainer container) {
                // An empty or missing month list shows the empty state. Otherwise init names each
                // month entry before the header is filled.
                monthSummary = (MonthData) container.getResult();
                if (monthSummary == null || monthSummary.monthData == null || monthSummary.monthData.isEmpty()) {
                    showEmptyState(true);
                } else {
                    monthSummary.init();
                    openNetSettings();
                }
            }
        });
        return true;
    }

    /**
     * moneyChart is looked up before the initial selectMonth, because selectMonth refreshes the
     * chart's icons.
     */
    private void openNetSettings() {
        if (monthSummary != null) {
            ((TextView) headerLayout.findViewById(R.id.monthMain)).setText(monthSummary.monthOfYear);

            moneyChart = (TotalMoneyChart) headerLayout.findViewById(R.id.chartMoney);


            if (monthSummary.monthData != null && !monthSummary.monthData.isEmpty()) {
                // The last entry is selected first. With six months, index 5 is selected and its
                // detail is loaded at once.
                MonthData md = monthSummary.monthData.get(monthSummary.monthData.size() - 1);
                md.setSelected(true);
                selectMonth(md);
            }

            moneyChart.setData(monthSummary.monthData);
            moneyChart.setVisibility(View.VISIBLE);

            moneyChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    if (e != null) {
                        // The entry's x value is used directly as an index into monthData. For
                        // example, x = 2 selects the third month, so chart x positions must match
                        // list positions.
                        selectMonth(monthSummary.monthData.get((int) e.getX()));
                    }
                }

                @Override
                public void onNothingSelected() {

                }
            });

            moneyScroller = (HorizontalScrollView) headerLayout.findViewById(R.id.scrollerMoney);
            // scroll the chart to its far end so the latest months are visible
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 10000 px is more than the content width. smoothScrollBy stops at the end,
                    // which takes it to the far right over 300 ms.
                    moneyScroller.smoothScrollBy(10000, 300);
                }
            }, 100);

            // The month-switch control opens the month picker.
            headerLayout.findViewById(R.id.monthOther).setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * Shows a toast when monthList is missing. Otherwise it opens a single-choice dialog listing
     * the monthData entries.
     */
    private void dismissLoadingDialog() {
        if (monthSummary == null || monthSummary.monthList == null) {
            ToastUtils.showToast("数据有误");
        } else {
            new DialogSingleSelect(getContext(), (ArrayList) monthSummary.monthData, "请选择月份", new DialogSingleSelect.OnSure() {
                @Override
                public void sure(List<BaseSelect> b, BaseSelect md) {
                    // The chosen item's position in the dialog's list is used as an index into
                    // monthData, so both lists must have the same order.
                    selectMonth(monthSummary.monthData.get(b.indexOf(md)));
                }
            }).show();
        }
    }

    /**
     * Clears every selection, marks md and redraws the chart markers. md.toString() is used both
     * as the header label and as the month sent in the detail request.
     */
    private void selectMonth(MonthData md) {
        SimpleBaseSelect.setAll(monthSummary.monthData, false);
        md.setSelected(true);
        moneyChart.updateSelectIcons();
        ((TextView) headerLayout.findViewById(R.id.monthMain)).setText(md.toString() + "支出");
        loadMonthDetail(md);
    }

    private void loadMonthDetail(MonthData md) {
        // Shows loading while the month's detail is fetched. A failure or a null result shows the
        // empty state.
        showLoading();
        NetUtils.newGetter(getContext())
                .addQueryStringParameter("month", md.toString())
                .send(ApiUrls.userBillDetailUrl, new FragmentNetRequestCallback() {
                    @Override
                    protected Class getClassT() {
                        return MonthDetail.class;
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                        showEmptyState(true);
                    }

                    @Override
                    protected void onSucceeded(ObjectContainer container) {
                        monthDetail = (MonthDetail) container.getResult();
                        if (monthDetail == null) {
                            showEmptyState(true);
                        } else {
                            bindMonthDetail();
                        }
                    }
                });
    }

    @Override
    public void showEmptyState(boolean show) {
        // The empty state shows its icon and message. The title is then made fully opaque, so it
        // stays readable over the empty view.
        super.showEmpty(show, R.mipmap.icon_wudingdan, "您还没有消费记录，赶快去逛逛吧");
        // keep the empty view inside the title container, right below the title bar
        if (emptyView.getParent() != titleView) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            titleView.addView(emptyView, 1);
        }
        titleView.setTitleViewAlpha(1.0f);
    }

    @Override
    protected void hideEmptyView() {
        // Resets the title to transparent once the header content is back.
        super.hideEmptyView();
        titleView.setTitleViewAlpha(0.0f);
    }

    /**
     * The quantity block is filled only when itemCount is present. The returns section is shown or
     * hidden according to isShowReturnsGoods. The returns, points and paid sections all share this
     * fragment's onClick.
     */
    private void bindMonthDetail() {
        if (monthDetail != null) {
            ((TextView) headerLayout.findViewById(R.id.monthMain)).setText(monthDetail.monthOfYear);

            if (monthDetail.itemCount != null) {

                ((TextView) headerLayout.findViewById(R.id.numberMain)).setText(monthDetail.itemCount.title);
                ((TextView) headerLayout.findViewById(R.id.numberTotal)).setText(monthDetail.itemCount.itemQuantity);

                TotalMoneyChart chart = (TotalMoneyChart) headerLayout.findViewById(R.id.numberChar);

                chart.setData(monthDetail.itemCount.categoryData);
                chart.setVisibility(View.VISIBLE);
            }

            if (monthDetail.isShowReturnsGoods) {
                headerLayout.findViewById(R.id.returnPar).setVisibility(View.VISIBLE);
                ((TextView) headerLayout.findViewById(R.id.returnTitle)).setText(monthDetail.returnGoodsTitle);
            } else {
                headerLayout.findViewById(R.id.returnPar).setVisibility(View.GONE);
            }
            headerLayout.findViewById(R.id.returnPar1).setOnClickListener(this);
            headerLayout.findViewById(R.id.pointPar).setOnClickListener(this);
            ((TextView) headerLayout.findViewById(R.id.pointTitle)).setText(monthDetail.pointTitle);

            headerLayout.findViewById(R.id.paidPar).setOnClickListener(this);
            ((TextView) headerLayout.findViewById(R.id.paidTitle)).setText(monthDetail.paidCount.title);
            ((TextView) headerLayout.findViewById(R.id.paidTitle2)).setText(monthDetail.paidCount.paidAmount);
            ((TextView) headerLayout.findViewById(R.id.paidTitle3)).setText(monthDetail.paidCount.discountAmount);
        }
    }

    /**
     * Maps the clicked section to a request and row style. returnPar1 gives type 3, pointPar gives
     * type 2, and any other section (paidPar) gives type 1.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // the first child of each clicked section holds its title
        String title = ((TextView) ((ViewGroup) v).getChildAt(0)).getText().toString();
        String url;
        int type = 1;
        if (v.getId() == R.id.returnPar1) {
            url = ApiUrls.userBillReturnGoodsCountUrl;
            type = 3;
        } else if (v.getId() == R.id.pointPar) {
            url = ApiUrls.userBillPointCountUrl;
            type = 2;
        } else {
            url = ApiUrls.userBillPaidCountUrl;
        }

        loadBillDetail(url, type, title);
    }

    /**
     * Uses monthDetail.month, so this runs only after a month's detail has been bound, which is
     * when the click listeners are set. On failure the callback does nothing.
     */
    private void loadBillDetail(String url, final int type, final String title) {
        showLoading();
        NetUtils.newGetter(getContext())
                .addQueryStringParameter("month", monthDetail.month)
                .send(url, new FragmentNetRequestCallback() {
                    @Override
                    protected Class getClassT() {
                        return BillCount.class;
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {

                    }

                    @Override
                    protected void onSucceeded(ObjectContainer container) {
                        BillCount bill = (BillCount) container.getResult();
                        if (bill == null) {
                            ToastUtils.showToast("没有数据！");
                        } else {
                            Bundle bd = new Bundle();
                            bd.putString("title", title);
                            ArrayList<BillDetailData> data = new ArrayList<>();
                            // Only the paid section, type 1, starts with a summary row of type 2
                            // holding the paid and discount amounts.
                            if (type == 1) {
                                BillDetailData bc1 = new BillDetailData();
                                bc1.type = 2;
                                bc1.value1 = bill.paidCount.paidAmount;
                                bc1.value2 = bill.paidCount.discountAmount;
                                data.add(bc1);
                            }
                            // Each list entry adds a heading row (type 1) when its sectionTitle is
                            // non-empty, followed by one key/value row (type 0) per mapList entry.
                            // For a paid section with a single entry titled "A" and two pairs, the
                            // rows are: summary, "A", pair 1, pair 2.
                            for (BillCount bc : bill.list) {
                                if (!TextUtils.isEmpty(bc.sectionTitle)) {
                                    BillDetailData bc1 = new BillDetailData();
                                    bc1.type = 1;
                                    bc1.value1 = bc.sectionTitle;
                                    data.add(bc1);
                                }
                                if (bc.mapList != null) {
                                    for (BillCount b : bc.mapList) {
                                        BillDetailData bc1 = new BillDetailData();
                                        bc1.type = 0;
                                        bc1.value1 = b.key;
                                        bc1.value2 = b.value;
                                        data.add(bc1);
                                    }
                                }
                            }
                            // The rows and the section title are passed under the "data" and
                            // "title" keys that BillDetailFragment reads.
                            bd.putSerializable("data", data);
                            startFragment(BillDetailFragment.class, bd);
                        }
                    }
                });
    }
}
