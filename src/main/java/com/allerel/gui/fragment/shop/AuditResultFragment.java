/*
 * Shows why a shop was rejected, using the ShopBean passed in the arguments under "data". onCreate
 * reads the bean, and createContentView relies on it being set when it fills the reason text. The
 * modify button opens ShopEdit with the same bean and then removes this page one second later.
 */
package com.allerel.gui.fragment.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.gui.widget.TitleView;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;

public class AuditResultFragment extends BaseFragment {

    /**
     * Set in onCreate and dereferenced in createContentView without a null check, so the arguments
     * must carry a "data" bean.
     */
    private ShopBean shopBean;

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fm_audit_result, null);
        View viewModify = content.findViewById(R.id.modify);
        viewModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle1 = new Bundle();
                // ShopEdit receives mode 2 together with the same bean, so it starts from the
                // rejected data.
                bundle1.putInt("mode", 2);
                bundle1.putSerializable("data", shopBean);
                startFragment(ShopEdit.class, bundle1);
                // Removal is posted 1000 ms later instead of running at once, so ShopEdit is
                // started before this page leaves the fragment manager.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FragmentManager.getInstance().removeFragment(AuditResultFragment.this);
                    }
                }, 1000);
            }
        });

        ((TextView) content.findViewById(R.id.text)).setText(shopBean.rejectReason);


        // A status of 30 hides the modify button, so only the reason text stays visible.
        if (shopBean.status == 30) {
            viewModify.setVisibility(View.GONE);
        }

        TitleView titleView = createTitleView("拒绝原因");

        return new RefreshLoadLayout(getContext(), titleView, content, null, null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws if the fragment was started without arguments.
        shopBean = (ShopBean) getArguments().getSerializable("data");
    }

    @Override
    protected boolean postLazyLoad() {
        return false;
    }
}
