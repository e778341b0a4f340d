/*
 * Second step of setting up a vote. It fetches the discount options for the vote activity named by
 * the "voteId" argument, shows them as a single-choice grid, and submits the chosen one.
 * postLazyLoad fills selects, then Adapter.addAll puts exactly one row in the list, and buildView
 * attaches to that row the shared grid adapter, which reads selects directly. Tapping a cell makes
 * it the only selected option and enables the bottom button, which calls dismissLoadingDialog to
 * send the first selected key. On success it opens VoteShare with the returned string stored as
 * "qrCode".
 */
package com.allerel.gui.fragment.shop;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ViewUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.adapter.GeneralAdapter;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.widget.TitleAlphaChangeView;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.BaseSelect;
import com.allerel.obj.HolderDefault;
import com.allerel.obj.SimpleBaseSelect;

import java.util.ArrayList;

public class VoteDiscount extends BaseFragment {
    AbsPullToRefreshListView listView;
    /**
     * Created lazily on the first bind and then reused, so the choice state lives in selects
     * rather than in any row view.
     */
    BaseAdapter gridAdapter;
    /**
     * Discount options shared by the grid adapter and the submit step; the selected flags on these
     * elements are the only record of the user's choice.
     */
    ArrayList<SimpleBaseSelect> selects = new ArrayList<>();
    Adapter adapter;
    TitleAlphaChangeView alphaView;
    /**
     * Built in openNetSettings, which must run before setBottomEnabled or createContentView touch
     * it.
     */
    View bottomView;
    class Adapter extends GeneralAdapter {
        @Override
        public View createView(int position, LayoutInflater inflater, ViewGroup parent) {
            return inflater.inflate(R.layout.item_vote_discount, null);
        }

        @Override
        public void addAll(ArrayList list) {
            // The argument is ignored: clearing and then adding one data-less type-0 item leaves a
            // single row however often this is called, and the grid inside it reads selects.
            clear();
            listItem.add(new AdapterItem(0, null, null));
            notifyDataSetChanged();
        }

        @Override
        public void buildView(final int position, AdapterItem adapterItem, View view, HolderDefault holder) {
            // Only the first bind builds the adapter; later binds attach the same instance, so
            // notifyDataSetChanged on it redraws whichever grid currently holds it.
            if (gridAdapter == null) {
                gridAdapter = new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return selects.size();
                    }

                    @Override
                    public SimpleBaseSelect getItem(int position) {
                        return selects.get(position);
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @NonNull
                    @Override
                    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                        if (convertView == null) {
                            convertView = layoutInflater.inflate(R.layout.item_vote_discount1, null);
                        }
                        SimpleBaseSelect selectBase = getItem(position);
                        ((TextView) convertView.findViewById(R.id.tv1)).setText(selectBase.getValue());
                        // Sets the checked state from the model flag on every bind, so a recycled
                        // cell never keeps an earlier check.
                        ViewUtils.setViewCheckedDeep(convertView, getItem(position).isSelected(), false);
                        convertView.findViewById(R.id.tv1).setOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                ViewUtils.setViewCheckedDeep(v, true, true);
                                // All flags are cleared before this one is set, so at most one
                                // option is selected. Example: with B selected, tapping C clears
                                // B, sets C, and the grid redraws with only C checked.
                                SimpleBaseSelect.setAll(selects, false);
                                getItem(position).setSelected(true);
                                // The submit button is enabled once any option is picked; nothing
                                // in this fragment disables it again.
                                setBottomEnabled(true);
                                gridAdapter.notifyDataSetChanged();
                            }
                        });
                        return convertView;
                    }
                };
            }
            ((GridView) view.findViewById(R.id.grid)).setAdapter(gridAdapter);
        }
    }
    private void setBottomEnabled(boolean enabled) {
        if (enabled == false) {
            bottomView.findViewById(R.id.bottom2).setEnabled(false);
        } else {
            bottomView.findViewById(R.id.bottom2).setEnabled(true);
        }
    }

    /**
     * Called before setAdapter in createContentView, because older ListView versions require
     * header views to be added first; passing false makes the header unselectable.
     */
    private void addStepHeader() {
        View view = layoutInflater.inflate(R.layout.header_shop_step, null);
        listView.addHeaderView(view, null, false);
        ((TextView) view.findViewById(R.id.step)).setText("第2步");
        ((TextView) view.findViewById(R.id.desc)).setText("请设置折扣以激励客户投票");
    }

    private void openNetSettings() {
        // Hides tvMain and bottom1, leaving bottom2 as the only action, the submit button.
        bottomView = layoutInflater.inflate(R.layout.bottom_goods_select, null);
        bottomView.findViewById(R.id.tvMain).setVisibility(View.GONE);
        bottomView.findViewById(R.id.bottom1).setVisibility(View.GONE);
        bottomView.findViewById(R.id.bottom2).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismissLoadingDialog();
            }
        });
        bottomView.setVisibility(View.VISIBLE);
    }

    private void dismissLoadingDialog() {
        // If nothing is selected, the loading indicator is hidden again and no request is sent.
        // Only the first selected option is used, and the grid's click logic keeps at most one
        // selected.
        showLoading();
        ArrayList<? extends BaseSelect> selectBases = SimpleBaseSelect.getSelect(selects);
        if (selectBases.isEmpty()) {
            hideLoading();
            return ;
        }
        NetUtils.newGetter(getContext()).addQueryStringParameter("key", ((SimpleBaseSelect) selectBases.get(0)).getKey())
                .addQueryStringParameter("voteActivityId", getArguments().getString("voteId"))
                .send(ApiUrls.voteActivitySaveDiscountUrl, new FragmentNetRequestCallback() {
            @Override
            protected void onSucceeded(ObjectContainer container) {
                // Reuses this fragment's own argument bundle, so VoteShare receives voteId
                // together with the new qrCode.
                Bundle bundle = getArguments();
                bundle.putSerializable("qrCode", container.getDataString());
                // close the earlier vote steps once the share page is opened
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Removes every VoteStart instance and then this fragment; VoteShare was
                        // already started 500 ms earlier.
                        FragmentManager.getInstance().removeFragmentsByClass(VoteStart.class);
                        FragmentManager.getInstance().removeFragment(VoteDiscount.this);
                    }
                }, 500);
                startFragment(VoteShare.class, bundle);
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {

            }
        });
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come first: bottomView is passed to RefreshLoadLayout at the end of this method.
        openNetSettings();
        listView = new AbsPullToRefreshListView(getContext());
        listView.setBackgroundColor(Color.WHITE);
        listView.setDivider(null);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setCacheColorHint(0);
        addStepHeader();
        adapter = new Adapter();
        listView.setAdapter(adapter);

        alphaView = new TitleAlphaChangeView(getContext(), "", listView);
        alphaView.setChangeOffset(DensityUtils.dpToPx(20));
        alphaView.setChangeHeight(DensityUtils.dpToPx(295));
        alphaView.setChangeBottomOffset(DensityUtils.dpToPx(200));
        return new RefreshLoadLayout(getContext(), null, alphaView, bottomView, null, null);
    }

    @Override
    protected boolean postLazyLoad() {
        NetUtils.newGetter(getContext()).addQueryStringParameter("voteActivityId", getArguments().getString("voteId"))
                .send(ApiUrls.voteActivityDiscountListUrl, new FragmentNetRequestCallback() {

                    @Override
                    protected Class getClassT() {
                        return SimpleBaseSelect.class;
                    }

                    @Override
                    protected void onSucceeded(ObjectContainer container) {
                        // Results are appended to selects, not swapped in, and addAll(null) runs
                        // afterwards so the single row it creates sees the loaded options.
                        selects.addAll(container.<SimpleBaseSelect>getValues());
                        adapter.addAll(null);
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                        // On failure the empty state is shown instead of the grid.
                        showEmptyState(true);
                    }
                });
        return true;
    }
}
