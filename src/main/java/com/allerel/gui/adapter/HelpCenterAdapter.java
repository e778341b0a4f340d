/*
 * Flattens help-center indexes into one list in which each index name is a header row followed by
 * its topic rows, and shows the two kinds of row with different layouts. loadIndexes builds the
 * flat items list, getItemViewType reports each item's type (0 for a header, 1 for a topic), and
 * getView inflates and binds by that type. Tapping a topic row opens WebViewFragment with that
 * topic's title and url, while header rows have no click action.
 */
package com.allerel.gui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.intent.IntentHelper;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.ApiUrls;
import com.allerel.R;
import com.allerel.gui.fragment.WebViewFragment;
import com.allerel.obj.BaseNetResult;
import com.allerel.obj.HelpCenterIndex;
import com.allerel.obj.SimpleBaseSelect;

import java.util.ArrayList;
import java.util.List;

public class HelpCenterAdapter extends BaseAdapter implements ApiUrls {

    private final LayoutInflater inflater;
    /**
     * Flat rows in display order, where each header is followed directly by its own topics.
     */
    ArrayList<AdapterItem> items = new ArrayList<AdapterItem>();

    public HelpCenterAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);
    }

    public AdapterItem getAdapterItem(int position) {
        return items.get(position);
    }

    /**
     * Appends and never clears, so calling it twice shows every index twice. For index A with two
     * topics and index B with one, items become header A, topic, topic, header B, topic, which is
     * five rows. A null list leaves items untouched and skips notifyDataSetChanged, and an index
     * with null topics adds only its header.
     */
    public void loadIndexes(List<HelpCenterIndex> helpCenterIndexes) {
        if (helpCenterIndexes != null) {
            for (HelpCenterIndex helpCenterIndex : helpCenterIndexes) {
                // Headers carry index "0" and a null url because they never open a page.
                items.add(new AdapterItem(0, helpCenterIndex.getName(), "0", null));
                if (helpCenterIndex.getTopics() != null) {
                    for (BaseNetResult item : helpCenterIndex.getTopics()) {
                        items.add(new AdapterItem(1, item.title, item.index, item.url));
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getAdapterItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two type values 0 and 1, so that the ListView only hands back a
        // convertView of the same type. That lets getView trust the recycled layout and holder.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getAdapterItem(position).type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The layout is picked only when a row is first inflated, and recycling by type keeps the
        // tag holder matching that layout.
        if (convertView == null) {
            ViewHolder h = new ViewHolder();
            if (getItemViewType(position) == 0) {
                convertView = inflater.inflate(R.layout.help_center_group, null);
                h.tv = (TextView) convertView.findViewById(R.id.help_center_group_text);
            } else {
                convertView = inflater.inflate(R.layout.help_center_children, null);
                h.tv = (TextView) convertView.findViewById(R.id.help_center_children_text);
            }
            convertView.setTag(h);
        }
        ViewHolder h = (ViewHolder) convertView.getTag();
        h.tv.setText(getAdapterItem(position).name);
        // The listener is set or cleared on every bind, so a reused row never keeps a stale click
        // action.
        if (getItemViewType(position) == 1) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    Bundle d = new Bundle();
                    // Looks up the item at click time by the captured position.
                    d.putString("web_view_title", getAdapterItem(position).name);
                    d.putString("web_view_url", getAdapterItem(position).url);
                    FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(WebViewFragment.class, d, true), 300);
                }
            });
        } else {
            convertView.setOnClickListener(null);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tv;
    }

    private class AdapterItem extends SimpleBaseSelect {
        int type;
        String name;
        String index;
        String url;

        public AdapterItem(int type, String name, String index, String url) {
            this.type = type;
            this.name = name;
            this.index = index;
            this.url = url;
        }
    }
}
