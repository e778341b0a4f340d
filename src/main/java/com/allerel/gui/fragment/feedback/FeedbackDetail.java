/*
 * Shows one feedback entry. postLazyLoad fetches the entry named by the "id" argument and refills
 * the adapter. Each row shows the title, content, bottom text and thumbnails, and hides any part
 * that is empty. createContentView must have run before the response arrives, since the callback
 * uses the adapter it creates. Tapping a thumbnail opens the entry's full picture list.
 */
package com.allerel.gui.fragment.feedback;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.base.common.gui.widget.AddImageView;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.ListUtils;
import com.base.common.tools.NetUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.ImgFragment;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.HolderDefault;
import com.allerel.obj.SimpleBaseSelect;

import java.util.ArrayList;

public class FeedbackDetail extends BaseFragment {
    /**
     * Rows are recycled through convertView, with a HolderDefault stored as its tag.
     */
    private class Adapter extends ArrayAdapter<FeedBackDetailBeen> {
        public Adapter() {
            super(getHostActivity(), R.layout.item_feedback_detail, R.id.tv1);
        }

        @Override
        @NonNull
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Only new rows go through superclass inflation and the one-time image grid setup;
                // recycled rows skip it.
                convertView = super.getView(position, convertView, parent);

                convertView.setTag(new HolderDefault(convertView));
                HolderDefault holder = (HolderDefault) convertView.getTag();
                // The grid is display only: the add button is hidden and each cell is 65dp wide.
                holder.addImage.setShowAdd(false);
                holder.addImage.setSingleWith(DensityUtils.dp2px(65f));
                holder.addImage.updateGridLayout();
            }

            HolderDefault holder = (HolderDefault) convertView.getTag();
            final FeedBackDetailBeen backBeen = getItem(position);

            // Each text part is set and shown when non-empty, and otherwise set to GONE, so a
            // recycled row never shows stale text.
            if (!TextUtils.isEmpty(backBeen.title)) {
                holder.tv1.setText(backBeen.title);
                holder.tv1.setVisibility(View.VISIBLE);
            } else
                holder.tv1.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(backBeen.content)) {
                holder.tv2.setText(backBeen.content);
                holder.tv2.setVisibility(View.VISIBLE);
            } else
                holder.tv2.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(backBeen.bottom)) {
                holder.tv3.setText(backBeen.bottom);
                holder.tv3.setVisibility(View.VISIBLE);
            } else
                holder.tv3.setVisibility(View.GONE);

            if (!ListUtils.isEmpty(backBeen.thumbnails)) {
                holder.addImage.setVisibility(View.VISIBLE);
                // Clearing before adding keeps a recycled row from showing a previous entry's
                // images.
                holder.addImage.clear();
                holder.addImage.setItemClick(new AddImageView.OnItemClick() {
                    @Override
                    public void click(String path) {
                        // Whichever thumbnail is tapped, the whole picList opens; the tapped path
                        // is not used.
                        ImgFragment.openImages(backBeen.picList);
                    }
                });
                holder.addImage.addItems(backBeen.thumbnails);
            } else
                holder.addImage.setVisibility(View.GONE);

            return convertView;
        }
    }

    private Adapter adapter;
    private ListView listView;

    @Override
    protected boolean postLazyLoad() {
        // The entry id comes from the fragment arguments and is appended to the detail URL as a
        // path segment.
        String url = ApiUrls.feedbackDetailUrl + "/" + getArguments().getString("id");

        NetUtils.newGetter(getContext()).send(url, new FragmentNetRequestCallback() {
            @Override
            protected Class getClassT() {
                return com.allerel.gui.fragment.feedback.FeedbackDetail.FeedBackDetailBeen.class;
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                showEmptyState(true);
            }

            @Override
            protected void onSucceeded(ObjectContainer result) {
                // Contents are replaced rather than appended, so a reload does not duplicate rows.
                // An empty result shows the default empty view.
                adapter.clear();
                adapter.addAll(result.getValues());

                if (adapter.isEmpty())
                    showDefaultEmpty();
            }
        });
        return true;
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        listView = new ListView(getHostActivity());
        listView.setCacheColorHint(0);
        listView.setSelector(new ColorDrawable(0));
        // Dividers are 1 pixel high and the same grey as the background.
        listView.setDivider(new ColorDrawable(Color.parseColor("#f3f3f3")));
        listView.setDividerHeight(1);
        listView.setBackgroundColor(Color.parseColor("#f3f3f3"));

        adapter = new Adapter();
        listView.setAdapter(adapter);
        return createRefreshLayout("反馈详情", listView);
    }

    /**
     * It is public and static so it can be named as the parsed result type. thumbnails control
     * what is drawn, and picList controls what opens on tap.
     */
    public static class FeedBackDetailBeen extends SimpleBaseSelect {
        public String title;
        public String content;
        public String bottom;

        public ArrayList<String> thumbnails;
        public ArrayList<String> picList;
    }
}
