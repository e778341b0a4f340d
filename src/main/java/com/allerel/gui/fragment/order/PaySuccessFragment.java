/*
 * Shows the result screen after a payment for the order given by the "orderId" argument. The "way"
 * argument picks the header icon. The "from" argument decides how the screen enters the fragment
 * stack and what the first button does. postLazyLoad fetches the result by orderId, parsed as
 * PaySuccess, and fills a delivery text and a ProgressAdapter list of steps. When the response
 * sets displaySetPrice to "1", the second button is retargeted. onViewCreated creates
 * progressAdapter before the request callback uses it.
 */
package com.allerel.gui.fragment.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.home.HomeFragment;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.ProgressBean;
import com.allerel.obj.SimpleBaseSelect;

import java.util.ArrayList;

public class PaySuccessFragment extends BaseFragment implements View.OnClickListener {

    private ListView listView;
    private ArrayAdapter<ProgressBean> progressAdapter;

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TitleViewBuilder builder = new TitleViewBuilder(hostContext);
        builder.title("支付成功").showRightButton().leftImage(R.mipmap.icon_arrow_left);
        View view = inflater.inflate(R.layout.fm_pay_success, null);
        return new RefreshLoadLayout(hostContext, builder.getTitleView(), view, null, null, null);
    }

    /**
     * Each call has a side effect on the shared FragmentManager. With "cart" it schedules a trim
     * and enables the transition. With "orderList" it calls handleBack(false) and disables the
     * transition. Any other source falls through to the base class.
     */
    @Override
    public boolean isTransitionEnabled() {
        if ("cart".equals(getArguments().getString("from"))) {
            FragmentManager.getInstance().scheduleTrim();
            return true;
        } else if ("orderList".equals(getArguments().getString("from"))) {
            FragmentManager.getInstance().handleBack(false);
            return false;
        }
        return super.isTransitionEnabled();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.toOrder).setOnClickListener(this);
        view.findViewById(R.id.toIndex).setOnClickListener(this);
        // With no arguments only a toast is shown, and listView and progressAdapter stay null.
        if (getArguments() == null) {
            ToastUtils.showToast("参数错误");
        } else {
            // A "way" of 1 selects the first icon; any other value, including a missing key (which
            // reads as 0), selects the second.
            if (getArguments().getInt("way", 0) == 1) {
                ((ImageView) view.findViewById(R.id.img)).setImageResource(R.mipmap.icon_zfcg_zhifubao);
            } else {
                ((ImageView) view.findViewById(R.id.img)).setImageResource(R.mipmap.icon_zfcg_weixin);
            }
            listView = (ListView) view.findViewById(R.id.listView);
            progressAdapter = new ProgressAdapter(getHostActivity());
            listView.setAdapter(progressAdapter);
        }
    }

    @Override
    protected boolean postLazyLoad() {
        // Sends a GET request with orderId as a query parameter. The callback has the body parsed
        // as JSON into PaySuccess, as getClassT and getUseJsonParse declare.
        NetUtils.newGetter(getHostActivity()).addQueryStringParameter("orderId", getArguments().getString("orderId")).send(ApiUrls.paySuccessUrl, new FragmentNetRequestCallback() {
            @Override
            protected void onSucceeded(ObjectContainer container) {
                // Clearing first keeps a reload from appending the same steps twice.
                progressAdapter.clear();
                // Only the first parsed value is used. An empty list leaves the step list cleared
                // and shows no empty state.
                if (container.getValues().size() > 0) {
                    PaySuccess success = (PaySuccess) container.getValues().get(0);
                    if (success != null) {
                        ((TextView) contentView.findViewById(R.id.text2)).setText(success.preDeliveryText);
                        if (success.progressList != null) {
                            progressAdapter.addAll(success.progressList);
                        }

                        // Comparing as "1".equals(...) lets a null flag fall through and keep the
                        // default button.
                        if ("1".equals(success.displaySetPrice)) {
                            // Setting a new listener replaces the fragment's own onClick for
                            // toIndex, so after this the button no longer opens the home screen.
                            TextView toIndex = ((TextView) refreshLayout.findViewById(R.id.toIndex));
                            toIndex.setText("去设置零售价");
                            toIndex.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle b = new Bundle();
                                    // The same orderId this screen was opened with is passed on to
                                    // the price setting screen.
                                    b.putString("orderId", getArguments().getString("orderId"));
                                    startFragment(SettingSalePriceFragment.class, b);
                                }
                            });

                        }
                    } else {
                        showEmptyState(true);
                    }
                }
            }

            @Override
            protected Class getClassT() {
                return PaySuccess.class;
            }

            @Override
            public boolean getUseJsonParse() {
                return true;
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                // A failed request leaves the screen in its empty state.
                showEmptyState(true);
            }
        });
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toOrder) {
            // When this screen was reached from an order detail, it only pops the top fragment.
            // From any other source it opens OrderDetailFragment as a single intent with the
            // orderId and backTop set to true.
            if ("orderDetail".equals(getArguments().getString("from"))) {
                FragmentManager.getInstance().popTopFragment();
            } else {
                Bundle b = new Bundle();
                b.putString("orderId", getArguments().getString("orderId"));
                b.putBoolean("backTop", true);
                FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(OrderDetailFragment.class, b, true), 300);
            }
        } else if (v.getId() == R.id.toIndex) {
            // Opens HomeFragment with no arguments through the shared fragment stack.
            fragmentStack.openFragments(intentHelper.createMultipleBuilder().addTarget(HomeFragment.class, null).getIntents());
        }
    }

    /**
     * Response shape named by getClassT for the pay result request. Its private fields are read
     * directly by the enclosing fragment, which Java allows for an inner class.
     */
    class PaySuccess extends SimpleBaseSelect {
        private String preDeliveryText;
        // "1" turns the second button into one that opens the retail price setting
        private String displaySetPrice;
        private ArrayList<ProgressBean> progressList;
    }
}
