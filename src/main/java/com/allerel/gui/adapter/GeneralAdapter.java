/*
 * A base list adapter that wraps each raw object in an AdapterItem and builds rows in two steps.
 * Subclasses inflate a view for a type in createView and fill it in buildView, receiving a
 * HolderDefault stored as the view's tag. listOrgin keeps the raw objects beside listItem, and
 * addAll and clear change both together.
 */
package com.allerel.gui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.allerel.obj.HolderDefault;

import java.util.ArrayList;

/**
 * A list adapter over typed rows: createView inflates a row for a view type, buildView fills it
 * through the row's HolderDefault.
 */
public abstract class GeneralAdapter extends BaseAdapter {
    protected ArrayList<AdapterItem> listItem = new ArrayList<AdapterItem>();
    protected ArrayList listOrgin = new ArrayList();

    /**
     * One row: its view type, two data slots, an int state that starts at 0 and a reBuild flag
     * that starts true.
     */
    public static class AdapterItem {
        public int type;
        public Object data1;
        public Object data2;
        public int state1;
        public boolean reBuild = true;

        public AdapterItem(int type, Object data1, Object data2) {
            this.type = type;
            this.data1 = data1;
            this.data2 = data2;
        }
    }

    public abstract View createView(int type, LayoutInflater inflater, ViewGroup parent);

    public abstract void buildView(int position, AdapterItem item, View view, HolderDefault holder);

    public void addAll(ArrayList list) {
        if (list == null) {
            return;
        }
        listOrgin.addAll(list);
        for (Object o : list) {
            // Items added here all get type 0, with the object in data1 and data2 left null.
            listItem.add(new AdapterItem(0, o, null));
        }
        notifyDataSetChanged();
    }

    public void clear() {
        listItem.clear();
        listOrgin.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listItem.size();
    }

    @Override
    public AdapterItem getItem(int position) {
        return listItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // With a single view type the item's type is ignored and 0 is returned, which keeps the
        // type inside 0..getViewTypeCount()-1 as ListView requires.
        return getViewTypeCount() > 1 ? getItem(position).type : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // createView runs only for a fresh row; recycled rows keep the layout made for their view
        // type.
        if (convertView == null) {
            convertView = createView(getItemViewType(position), LayoutInflater.from(parent.getContext()), parent);
        }
        // A tag that is missing or is not a HolderDefault is replaced, so the cast below always
        // succeeds.
        if (!(convertView.getTag() instanceof HolderDefault)) {
            convertView.setTag(new HolderDefault(convertView));
        }
        buildView(position, getItem(position), convertView, (HolderDefault) convertView.getTag());
        return convertView;
    }
}
