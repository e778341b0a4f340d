/*
 * Shows a paged list of the user's feedback entries, requested from ApiUrls.feedbackListUrl 20 at
 * a time and bound into the list by Adapter. createContentView builds the list, a fading title, a
 * header and a bottom bar whose button opens FeedbackEdit. The RefreshLoadLayout calls back into
 * onRefreshing and onLoading, and postLazyLoad does the first load. Opening FeedbackEdit sets
 * needReload, so the next onFragmentResumed fetches page 1 again. Tapping a row clears its unread
 * flag locally and opens FeedbackDetail with the entry's feedbackId.
 */
package com.allerel.gui.fragment.feedback;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.NetUtils;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.widget.TitleAlphaChangeView;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.HolderDefault;
import com.allerel.obj.SimpleBaseSelect;

public class FeedbackList extends BaseFragment implements RefreshLoadLayout.OnRefreshLoadListener {

    /**
     * Created in createContentView and shared with loadFeedbacks, which clears and fills it from
     * network results.
     */
    private Adapter adapter;

    /**
     * Set when FeedbackEdit is opened and consumed once by onFragmentResumed, so the list reloads
     * only after a trip to that screen.
     */
    private boolean needReload;

    private AbsPullToRefreshListView pullListView;

    /**
     * Requests one page of feedback; page is 1-based and sent as a string with a fixed page size
     * of 20.
     */
    private void loadFeedbacks(final int page) {
        NetUtils.newGetter(getHostActivity())
                .addQueryStringParameter("currentPage", page + "")
                .addQueryStringParameter("itemPerPage", 20 + "")
                .send(ApiUrls.feedbackListUrl, new FragmentNetRequestCallback() {
                    // Tells the callback to parse each returned item into a FeedBackBeen, which is
                    // what the adapter holds.
                    @Override
                    protected Class getClassT() {
                        return FeedBackBeen.class;
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                        // Only a failed first page switches to the empty state; a failed later
                        // page leaves the rows already shown in place.
                        if (page == 1) {
                            showEmptyState(true);
                        }
                    }

                    @Override
                    protected void onSucceeded(ObjectContainer net) {
                        refreshLayout.setHasMore(false);
                        // For page 1 (or lower) the adapter is cleared first, so a refresh
                        // replaces the list instead of appending duplicates.
                        if (page <= 1) {
                            adapter.clear();
                        }
                        if (net.getValues().size() < 20) {
                            refreshLayout.setHasMore(true);
                        }
                        adapter.addAll(net.getValues());
                    }
                });
    }

    /**
     * Opens FeedbackEdit with fromList=true and marks the list for reload, so an entry submitted
     * there shows up when this fragment resumes.
     */
    private void openNetSettings() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromList", true);
        startFragment(FeedbackEdit.class, bundle);
        needReload = true;
    }


    /**
     * Builds the whole content tree: the list, a title that fades with scrolling, a non-selectable
     * header, and a bottom bar. The list is wrapped in a RefreshLoadLayout that uses this fragment
     * as its refresh/load listener.
     */
    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle process) {

        pullListView = new AbsPullToRefreshListView(getHostActivity());
        // A cache hint of 0 and a transparent selector stop the list from drawing its own
        // background or highlight over the custom row and list colours.
        pullListView.setCacheColorHint(0);
        pullListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        pullListView.setDivider(new ColorDrawable(Color.parseColor("#f3f3f3")));
        pullListView.setDividerHeight(1);
        pullListView.setBackgroundColor(Color.parseColor("#f3f3f3"));
        // 标题
        final TitleAlphaChangeView title = new TitleAlphaChangeView(getHostActivity(), "反馈列表", pullListView);
        title.setChangeOffset(DensityUtils.dipToPx(125.0F));
        title.setChangeBottomOffset(DensityUtils.dipToPx(90.0F));
        // At alpha 0 the title view is set to GONE rather than kept as an invisible view; any
        // other alpha makes it VISIBLE again.
        title.setAlphaChangeListener(new TitleAlphaChangeView.AlphaChangeListener() {

            @Override
            public void change(float currentAlpha) {
                if (currentAlpha == 0) {
                    title.getTitleView().setVisibility(View.GONE);
                } else {
                    title.getTitleView().setVisibility(View.VISIBLE);
                }
            }
        });


        // header
        View headerV = inflater.inflate(R.layout.header_feedback_list, null);
        // Passing false for isSelectable keeps the header from reacting as a list item.
        pullListView.addHeaderView(headerV, null, false);


        // bottom
        View bottomView = inflater.inflate(R.layout.bottom_feedback_list, null);
        bottomView.findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                openNetSettings();
            }
        });

        // The adapter must exist before any load, since loadFeedbacks writes into it from its
        // success callback.
        adapter = new Adapter();
        pullListView.setAdapter(adapter);

        return new RefreshLoadLayout(getHostActivity(), null, title, bottomView, pullListView, this);
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        // The flag is cleared before loading, so one return from FeedbackEdit triggers exactly one
        // reload.
        if (needReload) {
            needReload = false;
            loadFeedbacks(1);
        }
    }


    @Override
    public void onLoading(int oldPage, int nextPage) {
        loadFeedbacks(oldPage);
    }

    /**
     * Resets the layout's page counter to 1 before loading, so that paging after a pull-to-refresh
     * starts again from the first page.
     */
    @Override
    public void onRefreshing(int oldPage, int nextPage) {
        refreshLayout.setCurrentPage(1);
        loadFeedbacks(1);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // refreshLayout is assigned only later, in onCreateAnimation; the content view is the same layout.
        ((RefreshLoadLayout) getContentView()).setCanMoveDown(true);
    }

    /**
     * Starts the first fetch of page 1 when the fragment's lazy load runs.
     */
    @Override
    protected boolean postLazyLoad() {
        loadFeedbacks(1);
        return true;
    }

    /**
     * ArrayAdapter over FeedBackBeen using item_feedback_list rows, with tv1 as the text view the
     * base class fills.
     */
    private class Adapter extends ArrayAdapter<FeedBackBeen> {

        public Adapter() {
            super(getHostActivity(), R.layout.item_feedback_list, R.id.tv1);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a new row is inflated through ArrayAdapter and gets a HolderDefault tag. A
            // recycled row already carries its holder, so every field below is reset on each bind.
            if (convertView == null) {
                convertView = super.getView(position, convertView, parent);
                convertView.setTag(new HolderDefault(convertView));
            }
            HolderDefault holder = (HolderDefault) convertView.getTag();
            final FeedBackBeen backBeen = this.getItem(position);
            // Each optional text is hidden when empty, so a recycled row never shows text left
            // over from a previous item.
            if (!TextUtils.isEmpty(backBeen.content)) {
                holder.tv1.setText(backBeen.content);
                holder.tv1.setVisibility(View.VISIBLE);
            } else {
                holder.tv1.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(backBeen.reply)) {
                holder.tv2.setText(backBeen.reply);
                holder.tv2.setVisibility(View.VISIBLE);
            } else {
                holder.tv2.setVisibility(View.GONE);
            }
            // setCompoundDrawables needs explicit bounds, hence setBounds with the icon's minimum
            // size. The else branch clears the icon so that reused rows lose it.
            if (backBeen.isAnswer()) {
                Drawable drawable = getHostActivity().getResources().getDrawable(R.mipmap.icon_yjfk_da);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.tv2.setCompoundDrawables(drawable, null, null, null);
                holder.tv2.setCompoundDrawablePadding(DensityUtils.dipToPx(5.0F));
            } else {
                holder.tv2.setCompoundDrawables(null, null, null, null);
            }
            if (!TextUtils.isEmpty(backBeen.updateTime)) {
                holder.tv3.setText(backBeen.updateTime);
                holder.tv3.setVisibility(View.VISIBLE);
            } else {
                holder.tv3.setVisibility(View.GONE);
            }
            if (backBeen.isUnRead()) {
                holder.tv4.setVisibility(View.VISIBLE);
            } else {
                holder.tv4.setVisibility(View.GONE);
            }
            // The tap marks the item read and notifies the adapter first, so the unread marker is
            // gone when the user returns. It then opens FeedbackDetail with this item's
            // feedbackId.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    backBeen.setUnRead();
                    Adapter.this.notifyDataSetChanged();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", backBeen.feedbackId);
                    startFragment(FeedbackDetail.class, bundle);
                }
            });
            return convertView;
        }
    }

    /**
     * One feedback entry as parsed from the server. isReply and showUnRead are string flags that
     * count as true only when equal to "1".
     */
    public static class FeedBackBeen extends SimpleBaseSelect {
        public String content;
        public String reply;
        public String updateTime;
        public String isReply;
        public String feedbackId;
        public String showUnRead;

        public boolean isAnswer(){
            return "1".equals(isReply);
        }

        public boolean isUnRead(){
            return "1".equals(showUnRead);
        }

        /**
         * Changes only the local copy, by setting showUnRead to "0"; nothing is sent to the server
         * here.
         */
        public void setUnRead(){
            showUnRead = "0";
        }
    }
}
