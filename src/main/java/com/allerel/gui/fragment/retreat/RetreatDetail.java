/*
 * Loads one returns batch by the id in the "id" argument and shows it as a list: a header with up
 * to seven optional sections, one row per returned item, and a footer tip. postLazyLoad fetches a
 * Detail object, and openNetSettings rebuilds every section from it, hiding each section first and
 * showing it only when its data is present. The user can enter a courier number by typing in an
 * inline field or in a dialog, or by scanning a code. startScan remembers which field to fill, and
 * onActivityResult writes the decoded text into that field. submitExpressNo posts the number and
 * closes the page after a delay.
 */
package com.allerel.gui.fragment.retreat;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.HtmlUtil;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ScreenUtils;
import com.base.common.tools.ToastUtils;
import com.base.common.tools.ViewUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.goods.CartInfo.Labs;
import com.allerel.gui.fragment.order.OrderClickAction;
import com.allerel.gui.fragment.order.OrderTableListAdapter1;
import com.allerel.gui.fragment.order.ProgressAdapter;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.BaseNetResult;
import com.allerel.obj.ProgressBean;
import com.allerel.obj.SimpleBaseSelect;
import com.allerel.obj.SkuItem;
import com.allerel.obj.addressVo;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.util.ArrayList;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * The header, footer and item adapter are created once in createContentView, and openNetSettings
 * refills them each time a response arrives.
 */
public class RetreatDetail extends BaseFragment {
    private ListView listView;
    private Adapter adapter;
    private View headerView;
    private View footerView;
    /**
     * Null until the detail request succeeds; openNetSettings shows the empty state while it is
     * null.
     */
    private Detail detail;

    /**
     * A null field is ignored. Otherwise the field is remembered so the scan result can be written
     * back into it, and request code 11 is the value onActivityResult checks for.
     */
    private void startScan(EditText ed) {
        if (ed != null) {
            expressNoEdit = ed;
            ScreenUtils.initScreenMetrics(getContext());
            startActivityForResult(new Intent(getContext(), CaptureActivity.class), 11);
        }
    }

    /**
     * Either the dialog's field or the inline field in section par6, whichever launched the most
     * recent scan.
     */
    private EditText expressNoEdit;

    /**
     * Builds the dialog from code: a centred single-line field, prefilled with the current number,
     * sits beside a scan icon that targets this same field.
     */
    private void showExpressNoDialog(String ed){
        LinearLayout linearLayout = new LinearLayout(getHostActivity());
        linearLayout.setPadding(DensityUtils.dip2px(50), DensityUtils.dip2px(40), DensityUtils.dip2px(50), DensityUtils.dip2px(40));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        final EditText editText = new EditText(getHostActivity());
        editText.setGravity(Gravity.CENTER);
        editText.setTextColor(Color.BLACK);
        editText.setText(ed);
        editText.setHintTextColor(Color.parseColor("#979797"));
        editText.setHint("请输入正确单号");
        editText.setBackgroundColor(Color.parseColor("#F7F7F7"));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        editText.setMinWidth(DensityUtils.dip2px(200));
        editText.setMinHeight(DensityUtils.dip2px(40));
        editText.setSingleLine();
        linearLayout.addView(editText, DensityUtils.dip2px(200), ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView scan = new ImageView(getHostActivity());
        scan.setImageResource(R.mipmap.btn_saoma);
        scan.setPadding(DensityUtils.dip2px(17), 0, DensityUtils.dip2px(8), 0);
        linearLayout.addView(scan, DensityUtils.dip2px(65), DensityUtils.dip2px(40));
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                startScan(editText);
            }
        });
        // The positive button only closes the dialog, and the negative button is the one that
        // submits the field's text.
        new AlertDialog.Builder(getHostActivity())
                .setTitle("请输入快递单号")
                .setView(linearLayout)
                .setPositiveButton("取消", null)
                .setNegativeButton(HtmlUtil.parseHtml("<font color='#FF6A3C'>提交</font>"), new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        submitExpressNo(editText.getText().toString());
                    }
                })
                .show();
    }

    /**
     * Empty text gives a toast and sends no request; otherwise the batch id and the number go out
     * as a JSON body.
     */
    private void submitExpressNo(String text) {
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showToast("请正确填写快递单号");
        } else {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("returnsBatchId", getArguments().getString("id"));
            jsonObject.addProperty("expressNo", text);
            NetUtils.newPoster(getHostActivity()).setStringEntity(JsonUtils.toJson(jsonObject)).send(ApiUrls.returnsBatchSaveExpressNoUrl, new FragmentNetRequestCallback() {
                @Override
                protected void onFailed(HttpException httpException, String errtype, String errmsg) {

                }

                @Override
                protected void onSucceeded(ObjectContainer result) {
                    ToastUtils.showToast("填写成功");
                    // The 1800 ms delay leaves the success toast visible before the top fragment
                    // is popped.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FragmentManager.getInstance().popTopFragment();
                        }
                    }, 1800);
                }
            });
        }
    }

    /**
     * Runs after each successful load. Every section is set to GONE before its data is checked, so
     * a section filled by an earlier response disappears if the new response lacks its data.
     */
    private void openNetSettings() {
        if (detail == null) {
            showDefaultEmpty();
        } else {
            if (TextUtils.isEmpty(detail.bottomTip)) {
                // Setting the height to 0 hides the tip but keeps the view in the footer; 45 dp
                // gives it room when there is text.
                footerView.findViewById(R.id.tv1).getLayoutParams().height = 0;
            } else {
                footerView.findViewById(R.id.tv1).getLayoutParams().height = DensityUtils.dip2px(45);
                ((TextView) footerView.findViewById(R.id.tv1)).setText(HtmlUtil.parseHtml(detail.bottomTip));
            }
            // The layout params were changed in place, so a new layout pass is requested for the
            // new height to take effect.
            footerView.requestLayout();
            View par1 = headerView.findViewById(R.id.par1);
            par1.setVisibility(GONE);
            if (detail.returnsInfos != null) {
                par1.setVisibility(VISIBLE);
                ((TextView) par1.findViewById(R.id.tv1)).setText(HtmlUtil.parseHtml(detail.status == null ? "" : detail.status));
                ListView list1 = (ListView) par1.findViewById(R.id.list);
                // Each inner list keeps its adapter in its tag, so repeated loads reuse the same
                // adapter instead of creating a new one.
                ArrayAdapter adapter1 = (ArrayAdapter) list1.getTag();
                if (adapter1 == null) {
                    adapter1 = new ArrayAdapter(getHostActivity(), R.layout.item_order_commit, R.id.tv1);
                    list1.setAdapter(adapter1);
                    list1.setTag(adapter1);
                }
                adapter1.clear();
                adapter1.addAll(detail.returnsInfos);

            }


            View par2 = headerView.findViewById(R.id.par2);
            par2.setVisibility(GONE);
            if (detail.refundInfo != null) {
                par2.setVisibility(VISIBLE);
                ((TextView) par2.findViewById(R.id.tv1)).setText(HtmlUtil.parseHtml(detail.refundInfo.title == null ? "" : detail.refundInfo.title));
                ListView list1 = (ListView) par2.findViewById(R.id.list);
                ProgressAdapter adapter1 = (ProgressAdapter) list1.getTag();
                if (adapter1 == null) {
                    adapter1 = new ProgressAdapter(getHostActivity());
                    list1.setAdapter(adapter1);
                    list1.setTag(adapter1);
                }
                adapter1.clear();
                adapter1.addAll(detail.refundInfo.progress);

            }

            final View par3 = headerView.findViewById(R.id.par3);
            par3.setVisibility(GONE);

            // The address appears here only when no courier number is being requested; when
            // inputExpressNo is 1, the same address appears in par5 instead.
            if (detail.expressAddress != null && detail.inputExpressNo != 1) {

                par3.setVisibility(VISIBLE);
                ((TextView) par3.findViewById(R.id.tvSecond)).setText(detail.expressAddress.getFull());
                ((TextView) par3.findViewById(R.id.tvMain)).setText(detail.expressAddress.getUserName() + "  " + detail.expressAddress.getPhone());
            }
            final View par4 = headerView.findViewById(R.id.par4);
            par4.setVisibility(GONE);
            if (detail.logistics != null) {
                par4.setVisibility(VISIBLE);
                ((TextView) par4.findViewById(R.id.expNum)).setText(detail.logistics.expressNo);
                ListView listView = ((ListView) par4.findViewById(R.id.list));
                ProgressAdapter adapter1 = (ProgressAdapter) listView.getTag();
                if (adapter1 == null) {
                    adapter1 = new ProgressAdapter(getHostActivity());
                    listView.setAdapter(adapter1);
                    listView.setTag(adapter1);
                }
                adapter1.clear();
                // Only the first two progress entries are shown at first; a list of one entry is
                // shown whole, because subList(0, 2) would fail on it.
                if (detail.logistics.progress.size() >= 2)
                    adapter1.addAll(detail.logistics.progress.subList(0, 2));
                else
                    adapter1.addAll(detail.logistics.progress);

                // The toggle is reset to collapsed on every load, since the same view persists
                // between loads.
                final View open = par4.findViewById(R.id.open);
                open.setSelected(false);
                ((TextView) open.findViewById(R.id.tv1)).setText("展开全部");
                open.findViewById(R.id.img1).setRotation(0);
                final ProgressAdapter openAdapter = adapter1;
                // Each tap flips the selected state and refills the adapter: selected shows every
                // entry and turns the arrow 180 degrees, unselected goes back to the first two.
                open.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        v.setSelected(!v.isSelected());
                        openAdapter.clear();
                        if (v.isSelected()) {
                            ((TextView) open.findViewById(R.id.tv1)).setText("收起");
                            open.findViewById(R.id.img1).setRotation(180);
                            openAdapter.addAll(detail.logistics.progress);
                        } else {

                            ((TextView) open.findViewById(R.id.tv1)).setText("展开全部");
                            open.findViewById(R.id.img1).setRotation(0);
                            if (detail.logistics.progress.size() >= 2)
                                openAdapter.addAll(detail.logistics.progress.subList(0, 2));
                            else
                                openAdapter.addAll(detail.logistics.progress);
                        }
                    }
                });
                // With 5 entries the toggle shows, because 2 are visible and 3 are hidden; with
                // exactly 2 it stays hidden, since nothing is left to expand.
                if (detail.logistics.progress.size() > 2)
                    open.setVisibility(VISIBLE);
                else
                    open.setVisibility(GONE);
                final View editNum = par4.findViewById(R.id.editNum);

                editNum.setVisibility(GONE);
                // Editing opens the dialog prefilled with the current number, and only when
                // canUpdateExpressNo is 1.
                if(detail.canUpdateExpressNo == 1){
                    editNum.setVisibility(VISIBLE);
                    editNum.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            showExpressNoDialog(detail.logistics.expressNo);
                        }
                    });
                }
            }

            final View par5 = headerView.findViewById(R.id.par5);
            par5.setVisibility(GONE);
            // Shown together with the inline entry section par6 when inputExpressNo is 1, placing
            // the address next to the place where the number is entered.
            if (detail.expressAddress != null && detail.inputExpressNo == 1) {
                par5.setVisibility(VISIBLE);
                ((TextView) par5.findViewById(R.id.tvMain)).setText(detail.expressAddress.getUserName() + "   " + detail.expressAddress.getPhone());
                ((TextView) par5.findViewById(R.id.tvSecond)).setText(detail.expressAddress.getFull());
            }

            final View par6 = headerView.findViewById(R.id.par6);
            par6.setVisibility(GONE);
            // The commit and scan listeners are set again on each load, and they replace the
            // previous ones because both bind to the same field.
            if (detail.inputExpressNo == 1) {
                par6.setVisibility(VISIBLE);
                final EditText ed = (EditText) par6.findViewById(R.id.ed1);
                final View commit = par6.findViewById(R.id.commit);
                commit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Disabling the button for 3000 ms keeps rapid taps from sending several
                        // submissions.
                        ViewUtils.disableViewTemporarily(commit, 3000);
                        submitExpressNo(ed.getEditableText().toString());
                    }
                });
                par6.findViewById(R.id.scanner).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        startScan(ed);
                    }
                });
            }
            final View par7 = headerView.findViewById(R.id.par7);

            par7.setVisibility(GONE);
            if (detail.refundDetails != null) {
                par7.setVisibility(VISIBLE);
                ListView listView = ((ListView) par7.findViewById(R.id.list));
                // The adapter passes tv3 to the superclass, so the superclass first writes the
                // item's toString there; getView then overwrites tv1 and tv3 with the item's left
                // and right HTML.
                ArrayAdapter<BaseNetResult> adapter1 = (ArrayAdapter<BaseNetResult>) listView.getTag();
                if (adapter1 == null) {
                    final ArrayAdapter<BaseNetResult> finalAdapter = new ArrayAdapter<BaseNetResult>(getHostActivity(), R.layout.item_order_commit, R.id.tv3) {

                        @NonNull
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            ((TextView) view.findViewById(R.id.tv1)).setText(HtmlUtil.parseHtml(getItem(position).left));
                            TextView textView = (TextView) view.findViewById(R.id.tv3);
                            textView.setText(HtmlUtil.parseHtml(getItem(position).right));
                            // The paint flags are set on both branches because row views are
                            // recycled; otherwise a strike-through from a deprecated row would
                            // remain on a reused row.
                            if (getItem(position).deprecated == 1)
                                textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                            else
                                textView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                            return view;
                        }
                    };
                    adapter1 = finalAdapter;
                    listView.setAdapter(adapter1);
                    listView.setTag(adapter1);
                }
                adapter1.clear();
                adapter1.addAll(detail.refundDetails);
            }
            // Item rows are cleared even when returnsItems is null, so old rows are not left
            // behind.
            adapter.clear();
            if (detail.returnsItems != null)
                adapter.addAll(detail.returnsItems);

        }
    }

    @Override
    protected boolean postLazyLoad() {
        // The result is deserialized as Detail through getClassT. On failure the empty state is
        // shown, and on success the detail is stored before openNetSettings reads it.
        NetUtils.newGetter(getHostActivity())
                .addQueryStringParameter("returnsBatchId", getArguments().getString("id"))
                .send(ApiUrls.returnsBatchDetailUrl, new FragmentNetRequestCallback() {
                    @Override
                    protected Class getClassT() {
                        return Detail.class;
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                        showEmptyState(true);
                    }

                    @Override
                    protected void onSucceeded(ObjectContainer result) {
                        detail = (Detail) result.getResult();
                        openNetSettings();
                    }
                });
        return true;
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A white selector and no divider or cache colour hint keep the rows looking flat.
        listView = new ListView(getHostActivity());
        listView.setSelector(new ColorDrawable(0xffffffff));
        listView.setDivider(null);
        listView.setCacheColorHint(0);
        headerView = inflater.inflate(R.layout.header_retreat_detail, null);

        footerView = inflater.inflate(R.layout.footer_retreat_detail, null);
        // The header and footer are added as non-selectable views before the adapter is set, so
        // they sit outside the item rows.
        listView.addHeaderView(headerView, null, false);
        listView.addFooterView(footerView, null, false);
        adapter = new Adapter();
        listView.setAdapter(adapter);
        return createRefreshLayout("退货详情", listView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for this fragment's scan request are handled. A missing bundle or a
        // result_type of 2 gives a failure toast, and a result_type of 1 fills the remembered
        // field.
        if (requestCode == 11 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                ToastUtils.showToast("解析二维码失败");
                return;
            }

            // result_type: 1 = decoded, 2 = failed
            if (bundle.getInt("result_type") == 1) {
                String result = bundle.getString("result_string");
                if (expressNoEdit != null) {
                    expressNoEdit.setText(result);
                }
            } else if (bundle.getInt("result_type") == 2) {
                ToastUtils.showToast("解析二维码失败");
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty state is shown as soon as the view exists, and openNetSettings replaces it
        // once data arrives.
        showDefaultEmpty();
    }

    /**
     * Row views reuse OrderTableListAdapter1.Holder, so the item layout must contain the views
     * that the holder looks up.
     */
    private class Adapter extends ArrayAdapter<SkuItem> {

        public Adapter() {
            super(getHostActivity(), R.layout.item_order_type_1, R.id.tvName);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View ret = convertView;
            OrderTableListAdapter1.Holder holder;

            // A holder is built only when a row is first inflated, and the action area is made
            // visible at that point; recycled rows already carry both.
            if (ret == null) {
                ret = super.getView(position, convertView, parent);
                ret.setTag(new OrderTableListAdapter1.Holder(ret, 1));
                ret.findViewById(R.id.actionPar).setVisibility(View.VISIBLE);
            }

            holder = (OrderTableListAdapter1.Holder) ret.getTag();
            final SkuItem item = getItem(position);

            ((UrlImageView) holder.img).setUrl(item.getPicUrl());

            holder.tvPrice.setText(HtmlUtil.parseHtml(item.getSkuPriceView() == null ? "" : item.getSkuPriceView()));
            holder.tvName.setText(item.getItemName());
            holder.tvSize.setText(HtmlUtil.parseHtml(item.getSkuName() == null ? "" : item.getSkuName()));
            TextView lab1 = holder.tvAction;
            TextView lab2 = (TextView) ret.findViewById(R.id.tv3);
            // Both labels are hidden first, so a recycled row shows only the buttons of its
            // current item.
            TextView[] labs = {lab1, lab2};
            for (TextView tv : labs)
                tv.setVisibility(GONE);
            if (item.getStatusButtons() != null) {
                // At most two status buttons are shown: with three buttons, the third is ignored.
                for (int i = 0; i < item.getStatusButtons().size() && i < labs.length; i++) {
                    final Labs labs_ = item.getStatusButtons().get(i);
                    Labs.setLabelView(labs[i], labs_, 3);
                    labs[i].setVisibility(VISIBLE);
                    labs[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            // Only a button of type 600 reacts to a tap, opening an information
                            // dialog with its desc and message; other types do nothing when
                            // tapped.
                            if(labs_.getType() == 600) {
                                new  AlertDialog.Builder(getHostActivity())
                                .setTitle(labs_.getDesc())
                                .setMessage(labs_.getMessage())
                                .setPositiveButton("确定", null)
                                .show();
                            }
                        }
                    });
                }
            }


            // The picture tip is drawn by the same label helper as the buttons, with style 0
            // instead of 3.
            Labs.setLabelView(holder.tv3, item.getPicTip(), 0);

            // The listener is cleared when there is no item id, so a recycled row does not open
            // the previous item's page.
            if (item.getItemId() != null) {
                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        OrderClickAction.openGoodsDetail(item.getItemId());
                    }
                });
            } else {
                holder.img.setOnClickListener(null);
            }

            return ret;
        }
    }

    /**
     * One shape serves both levels: the top-level response uses most fields, while logistics reads
     * only expressNo and progress and refundInfo reads only title and progress.
     */
    private class Detail extends SimpleBaseSelect {
        ArrayList<ProgressBean> progress;
        int inputExpressNo;
        ArrayList<BaseNetResult> refundDetails;
        String expressNo;
        String expressId;
        Detail logistics;
        String status;
        String title;
        ArrayList<String> returnsInfos;
        Detail refundInfo;
        String bottomTip;
        addressVo expressAddress;
        ArrayList<SkuItem> returnsItems;
        int canUpdateExpressNo;
    }
}
