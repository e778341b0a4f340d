/*
 * Decides which vote page to open for a store, and shows the intro page when a vote is not yet set
 * up. checkVoteActivity shows loading and asks the server about the store's vote activity. If the
 * response has values, it opens VoteStart when hasVoteActivity is 1, or this welcome page
 * otherwise, passing shopId and voteId in both cases. On the welcome page, start opens VoteStart
 * with the same arguments and schedules this page's removal.
 */
package com.allerel.gui.fragment.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.tools.NetUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.manager.ApiUrls;

public class VoteWelcome extends BaseFragment implements View.OnClickListener {

    /**
     * Any BaseFragment can call this. The callback is built as an inner class of that fragment, so
     * results and navigation run against the caller.
     */
    public static void checkVoteActivity(final BaseFragment fragment, final String storeId) {
        fragment.showLoading();
        NetUtils.newGetter(fragment.getContext())
                .addQueryStringParameter("storeId", storeId)
                .send(ApiUrls.voteActivityStartUrl, fragment.new FragmentNetRequestCallback() {
                    @Override
                    protected Class getClassT() {
                        return VoteWelcome.Data.class;
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {

                    }

                    @Override
                    protected void onSucceeded(ObjectContainer container) {
                        // A response with no values opens nothing.
                        if (!container.getValues().isEmpty()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("shopId", storeId);
                            VoteWelcome.Data data = (VoteWelcome.Data) container.getResult();
                            bundle.putString("voteId", data.voteActivityId);
                            // Only the value 1 goes straight to VoteStart. For example, 0 or any
                            // other number opens the welcome page with the same bundle.
                            if (data.hasVoteActivity == 1) {
                                fragment.startFragment(VoteStart.class, bundle);
                            } else {
                                fragment.startFragment(VoteWelcome.class, bundle);
                            }
                        }
                    }
                });
    }

    public static class Data extends AbstractBaseObj {
        public String voteActivityId;
        public int hasVoteActivity;
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fm_vote_welcome, null);
        contentView.findViewById(R.id.back).setOnClickListener(this);
        contentView.findViewById(R.id.start).setOnClickListener(this);
        return new RefreshLoadLayout(getContext(), null, contentView, null, null, null);
    }

    // Removes this welcome page once the next page has been opened
    private void removeSelfDelayed() {
        // The removal runs on mainHandler one second after the click, after startFragment has been
        // called.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentManager.getInstance().removeFragment(VoteWelcome.this);
            }
        }, 1000);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.back:
                popCurrentFragment();
                break;
            case R.id.start:
                removeSelfDelayed();
                // Reuses the arguments from checkVoteActivity, so VoteStart still gets voteId and
                // shopId.
                startFragment(VoteStart.class, getArguments());
                break;
        }
    }

    @Override
    protected boolean postLazyLoad() {
        // Performs no network request for this page.
        return false;
    }
}
