/*
 * Shows the detail of a finished order, always fetched afresh. postLazyLoad hands the
 * submitted-order summary from the arguments to OderManager, and the callback puts the first
 * returned OrderDetail into an OrderDetailView built in code. Unlike the submitted-order screen,
 * it has no buttons and no state checks.
 */
package com.allerel.gui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filterable;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.adapter.OrderDetailAdapter;
import com.allerel.gui.widget.OrderDetailView;
import com.allerel.manager.OderManager;
import com.allerel.obj.OderSubmittedOrderDetailListVo;
import com.allerel.obj.OrderDetail;

public class OrderDoneDetailFragment extends BaseFragment {

    private OrderDetailView detailView;
    private OrderDetailAdapter detailAdapter;

    private OderSubmittedOrderDetailListVo submittedOrder;//要传入的数据

    private OderManager orderManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The bundle must carry "order_submitted_detail"; the manager singleton is initialised
        // with this activity and databaseManager before the load in postLazyLoad.
        Bundle bundle = getArguments();
        submittedOrder = (OderSubmittedOrderDetailListVo) bundle.get("order_submitted_detail");
        orderManager = OderManager.getInstance();
        orderManager.init(getActivity(), databaseManager);
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TitleViewBuilder slb = new TitleViewBuilder(hostContext);
        slb.titleResource(R.string.order_detail).showRightButton().leftImage(R.mipmap.icon_arrow_left);

        // The detail view is built in code rather than inflated, and it is itself the content
        // under the title bar.
        detailView = new OrderDetailView(hostContext);
        detailAdapter = new OrderDetailAdapter(hostContext);

        return new RefreshLoadLayout(hostContext, slb.getTitleView(), detailView,
                null,null,null);
    }

    @Override
    protected boolean postLazyLoad() {
        orderManager.loadCompletedOrderDetail(hostContext, submittedOrder, new CompletedOrderDetailCallback());
        // Always reports that a load was started, because this screen has no detail passed in to
        // fall back on.
        return true;
    }


    private class CompletedOrderDetailCallback extends LoaderManagerCallbackImpl {

        @Override
        protected void onLoadFailure(HttpException httpException, String errtype, String errmsg) {
        }

        @Override
        protected Filterable onLoadFinished(Loader<Cursor> loader, Cursor data) {
            return null;
        }

        @Override
        public void onSuccess(ObjectContainer oc) {
            super.onSuccess(oc);
            // With no results the view stays empty; otherwise only the first value is shown.
            if(oc.getCount() == 0){
            } else {
                OrderDetail orderDetail = (OrderDetail) oc.getValues().get(0);
                detailView.showOrderDetail(detailAdapter, orderDetail);
            }
        }
    }

}
