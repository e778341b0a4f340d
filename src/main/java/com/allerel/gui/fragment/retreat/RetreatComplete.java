/*
 * Shows the result of a returns submission and decides where the user goes next. onAttach reads a
 * RetreatCart.CommitResult from the "data" argument before the view is built, and its header and
 * content fill the two text views. The result button opens the profile page and, when a commit
 * result exists, then opens the detail page for the submitted batch. The continue button and the
 * title's back button both call isTransitionEnabled, whose one-time flag makes the first call post
 * a stack lookup for RetreatGoodsList and return false; later calls defer to the base class.
 */
package com.allerel.gui.fragment.retreat;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.gui.widget.TitleView;
import com.base.framework.intent.IntentHelper;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.ProfileFragment;

public class RetreatComplete extends BaseFragment {

    /**
     * Set by the first isTransitionEnabled call and never cleared, so only that first call is
     * intercepted.
     */
    private boolean backPressed;

    /**
     * Null when the "data" argument holds nothing, in which case the texts keep their layout
     * defaults and the result button opens only the profile page.
     */
    private RetreatCart.CommitResult commitResult;

    @Override
    protected boolean postLazyLoad() {
        return false;
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_retreat_complete, null);
        view.findViewById(R.id.toContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                RetreatComplete.this.isTransitionEnabled();
            }
        });
        view.findViewById(R.id.toResult).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The detail page is started with the batch id under "id", which is the key
                // RetreatDetail reads back.
                FragmentManager.getInstance().openFragments(IntentHelper.getInstance().createMultipleBuilder()
                        .addTarget(ProfileFragment.class, null).getIntents());
                if(commitResult != null){
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("id", commitResult.returnsBatchId);
                    startFragment(RetreatDetail.class, bundle);
                }
            }
        });
        if(commitResult != null){
            ((TextView) view.findViewById(R.id.tv1)).setText(commitResult.header);
            ((TextView) view.findViewById(R.id.tv2)).setText(commitResult.content);
        }
        TitleView titleView = createTitleView("申请结果");
        // Routes the title's back button through the same path as the continue button, so both
        // share the one-time interception.
        titleView.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                RetreatComplete.this.isTransitionEnabled();
            }
        });
        return new RefreshLoadLayout(getHostActivity(), titleView, view, null, null, null);
    }

    @Override
    public boolean isTransitionEnabled() {
        // The first back press returns to the goods list instead of closing this page
        if (!backPressed) {
            backPressed = true;
            // The lookup is posted rather than run inline, so it executes after this call has
            // already returned false.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    FragmentManager.getInstance().hasFragmentOnStack(RetreatGoodsList.class);
                }
            });
            return false;
        } else {
            return super.isTransitionEnabled();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        commitResult = (RetreatCart.CommitResult) getArguments().getSerializable("data");
    }
}
