/*
 * Shows a paged list of point records, filtered by month and by a record type chosen in the title
 * bar. Each load sends filterType, month in yyyy-MM form, the page number and a page size of 20 to
 * pointRecordUrl, and fills the inner Adapter with APDetailItem rows. Picking a month in the date
 * dialog or tapping a filter updates the shared month or filterType field and reloads through
 * lazyLoad. postLazyLoad starts from page 1, and later pages arrive through onLoading.
 */
package com.allerel.gui.fragment.vip;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.tools.HtmlUtil;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ViewUtils;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.gui.widget.TitleView;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.HolderDefault;
import com.allerel.obj.SimpleBaseSelect;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class APDetail extends BaseFragment implements RefreshLoadLayout.OnRefreshLoadListener {

    private AbsPullToRefreshListView listView;

    private Adapter adapter;

    /**
     * Query value for the month, formatted from selectedDate with monthFormat in onAttach and
     * updateDate; it is empty until onAttach runs.
     */
    private String month = "";
    /**
     * Sent as the type parameter; it is the empty string when the selected filter child has no
     * tag.
     */
    private String filterType = "";
    private Date selectedDate = new Date();
    /**
     * monthFormat builds the query value and displayFormat builds the label in timeText; both use
     * the default locale.
     */
    private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
    private SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy年MM月");

    private TextView timeText;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Sets month before the first load, so page 1 is requested for the current month.
        month = monthFormat.format(selectedDate);
    }

    /**
     * A null date is ignored; otherwise the query month and the label follow the new date and the
     * list reloads.
     */
    private void updateDate(Date date) {
        if (date != null) {
            selectedDate = date;
            month = monthFormat.format(date);
            timeText.setText(displayFormat.format(date));
            lazyLoad();
        }
    }

    private void loadDetails(final int page) {
        // A page of 1 or less resets the layout's page counter to 1 and empties the adapter before
        // the request, so a refresh shows no old rows while it loads.
        if (page <= 1) {
            ((RefreshLoadLayout) getContentView()).setCurrentPage(1);
            adapter.clear();
        }
        ((RefreshLoadLayout) getContentView()).setHasMore(false);
        // Parameters go into the query string, and itemPerPage is fixed at 20.
        NetUtils.newGetter(getContext()).addQueryStringParameter("type", filterType)
                .addQueryStringParameter("month", month)
                .addQueryStringParameter("currentPage", "" + page)
                .addQueryStringParameter("itemPerPage", "20")
                .send(ApiUrls.pointRecordUrl, new FragmentNetRequestCallback() {

                    @Override
                    protected Class getClassT() {
                        return APDetailItem.class;
                    }

                    @Override
                    protected void onSucceeded(ObjectContainer objectContainer) {
                        // The first page clears the adapter again on success, so rows added by
                        // another response while this one was in flight are replaced by this page.
                        if (page <= 1)
                            adapter.clear();
                        adapter.addAll(objectContainer.getValues());
                        if (objectContainer.getValues().size() < 20)
                            ((RefreshLoadLayout) getContentView()).setHasMore(true);
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {

                    }
                });
    }

    /**
     * Created on the first open and kept afterwards, so the last picked date is still set when the
     * dialog opens again.
     */
    private DatePickerDialog dateDialog;

    private void openNetSettings() {

        if (dateDialog == null) {
            // The dialog starts on today's date.
            Calendar calen = Calendar.getInstance();
            dateDialog = new DatePickerDialog(getHostActivity(), R.style.datePick, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Only year and month matter: the day comes from the picker and the time of
                    // day from now, and updateDate keeps just the formatted month.
                    Calendar calen = Calendar.getInstance();
                    calen.set(year, monthOfYear, dayOfMonth);
                    updateDate(calen.getTime());
                }
            }, calen.get(Calendar.YEAR), calen.get(Calendar.MONTH), calen.get(Calendar.DAY_OF_MONTH)) {

                @Override
                public void onDateChanged(DatePicker view, int year, int month, int day) {
                    super.onDateChanged(view, year, month, day);
                    // DatePicker months are 0-based, so month 0 shows as 1月 in the dialog title.
                    setTitle(year + "年" + (month + 1) + "月");
                }

            };
            // The selectable range runs from one second past now down to the first day of 2016,
            // with the current time of day kept.
            calen.add(Calendar.SECOND, 1);
            dateDialog.getDatePicker().setMaxDate(calen.getTimeInMillis());
            calen.set(Calendar.YEAR, 2016);
            calen.set(Calendar.MONTH, 0);
            calen.set(Calendar.DAY_OF_MONTH, 1);
            dateDialog.getDatePicker().setMinDate(calen.getTimeInMillis());

            dateDialog.getDatePicker().setCalendarViewShown(false);
            dateDialog.getDatePicker().setSpinnersShown(true);

            // hide the day spinner so that only year and month can be chosen
            try {
                // The spinners are read from the first two levels of the DatePicker's child views.
                // The loop picks the day spinner by its range, not its position: a day spinner
                // tops out at 28 to 31, inside the 21 to 34 window, while the month spinner stays
                // below 20 and the year spinner is in the thousands. A ClassCastException or
                // missing child here is caught and logged, and the dialog then shows with its day
                // spinner.
                NumberPicker month = (NumberPicker) ((ViewGroup) ((ViewGroup) dateDialog.getDatePicker().getChildAt(0)).getChildAt(0)).getChildAt(2);
                NumberPicker year = (NumberPicker) ((ViewGroup) ((ViewGroup) dateDialog.getDatePicker().getChildAt(0)).getChildAt(0)).getChildAt(1);
                NumberPicker day = (NumberPicker) ((ViewGroup) ((ViewGroup) dateDialog.getDatePicker().getChildAt(0)).getChildAt(0)).getChildAt(0);
                for (NumberPicker numberPicker : new NumberPicker[]{day, year, month}) {
                    if (numberPicker.getMaxValue() > 20 && numberPicker.getMaxValue() < 35) {
                        numberPicker.setVisibility(View.GONE);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The dialog is shown only when it is not already visible, and a failure to show it is
        // ignored.
        if (!dateDialog.isShowing()) {
            try {
                VdsAgent.showDialog(dateDialog);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.fm_ap_detail, null);

        View titleView = inflater.inflate(R.layout.title_ap_detail, null);
        TitleView detailTitleView = (TitleView) titleView.findViewById(R.id.title);
        detailTitleView.setTitle("积分明细");
        detailTitleView.disableRight();
        detailTitleView.setLeftLeftImage(R.mipmap.icon_arrow_left);
        detailTitleView.setBackgroundColor(Color.WHITE);

        final ViewGroup filter = (ViewGroup) titleView.findViewById(R.id.filter);
        // The first filter child starts selected while filterType is still empty.
        filter.getChildAt(0).setSelected(true);
        for (int i = 0; i < filter.getChildCount(); i++) {
            filter.getChildAt(i).setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // setViewCheckedDeep is applied to the whole group first, and then only the
                    // tapped child is set selected.
                    ViewUtils.setViewCheckedDeep(filter, false, true);
                    v.setSelected(true);
                    // Each filter child's tag must be a String or null, and null sets an empty
                    // type; any other tag type fails this cast.
                    String obj = (String) v.getTag();
                    if (obj == null)
                        filterType = "";
                    else filterType = "" + obj;
                    lazyLoad();
                }
            });
        }

        listView = (AbsPullToRefreshListView) contentView.findViewById(R.id.listView);
        View emptyView = contentView.findViewById(R.id.empty);
        ((TextView) emptyView.findViewById(R.id.text1)).setText("没有积分兑换记录哦");
        ((ImageView) emptyView.findViewById(R.id.img)).setImageResource(R.mipmap.icon_wuduihuanjilu);
        listView.setEmptyView(emptyView);
        adapter = new Adapter();
        listView.setAdapter(adapter);
        titleView.findViewById(R.id.dateDialog).setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                openNetSettings();
            }
        });
        timeText = (TextView) titleView.findViewById(R.id.textTime);
        timeText.setText(displayFormat.format(selectedDate));
        // This fragment is the refresh/load listener, so pull-to-refresh calls onRefreshing and
        // loading more calls onLoading.
        return new RefreshLoadLayout(getHostActivity(), titleView, contentView, null, listView, this);
    }

    @Override
    public void onLoading(final int page, int pageSize) {
        // page comes from the layout; pageSize is not used because the request always asks for 20.
        loadDetails(page);
    }

    @Override
    public void onRefreshing(int page, int pageSize) {
        // A refresh ignores the page arguments and reloads from the start through lazyLoad.
        lazyLoad();
    }

    @Override
    protected boolean postLazyLoad() {
        // Loads page 1 for the current month and filter.
        loadDetails(1);
        return true;
    }

    /**
     * Rows use item_retreat_size_1 with tv1 as ArrayAdapter's text field, and getView sets every
     * field afterwards.
     */
    private class Adapter extends ArrayAdapter<APDetailItem> {

        public Adapter() {
            super(getHostActivity(), R.layout.item_retreat_size_1, R.id.tv1);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a new row is inflated and given a HolderDefault; recycled rows reuse the holder
            // in their tag, so the code below sets every field on each call.
            if (convertView == null) {
                convertView = super.getView(position, convertView, parent);
                HolderDefault holder = new HolderDefault(convertView);
                holder.tv6.setVisibility(View.VISIBLE);
                holder.tv3.setTextColor(Color.BLACK);
                convertView.setTag(holder);
            }
            APDetailItem item = getItem(position);
            HolderDefault holder = (HolderDefault) convertView.getTag();
            // The divider is set both ways because recycled rows keep their previous visibility;
            // only the first row shows it.
            if (position == 0)
                holder.line.setVisibility(View.VISIBLE);
            else holder.line.setVisibility(View.GONE);
            holder.tv1.setText(item.date);
            holder.tv2.setText(item.time);
            // title and availableAmount may carry HTML markup and are parsed before display.
            holder.tv3.setText(HtmlUtil.parseHtml(item.title));
            holder.tv4.setText(item.desc);
            holder.tv5.setText(HtmlUtil.parseHtml(item.availableAmount));
            holder.img1.setImageResource(item.getIcon());
            holder.tv6.setText(item.amount);
            return convertView;
        }

    }

    /**
     * Row type parsed from the pointRecordUrl response, as named by getClassT in loadDetails.
     */
    private class APDetailItem extends SimpleBaseSelect {

        String date;

        String time;

        String amount = "";

        String title;

        String desc;

        String availableAmount = "";

        int icon;

        int showType;

        /**
         * Maps icon codes 2 and 1 to their own images; any other value, including the default 0,
         * uses the third image.
         */
        private int getIcon() {
            return icon == 2 ? R.mipmap.icon_jifenduihuan : icon == 1 ? R.mipmap.icon_jifenzengjai : R.mipmap.icon_jifenzengsong;
        }
    }
}
