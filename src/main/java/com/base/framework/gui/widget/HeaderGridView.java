/*
 * Shows a grid whose header and footer views each span a full row above and below the grid items.
 * HeaderGridView keeps the header and footer lists and hands the same list objects to the wrapping
 * HeaderViewGridAdapter created in setAdapter. Adding or removing a fixed view only changes those
 * shared lists and then raises a change notification. The adapter turns each fixed view into a row
 * of column-count positions: its full-width container at column 0, then invisible filler cells. On
 * every measure pass the grid pushes its current column count into the adapter, which recomputes
 * the whole position layout from that count.
 */
package com.base.framework.gui.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.base.framework.DeviceUtils;

import java.util.ArrayList;

public class HeaderGridView extends GridView {
    // 存放头视图的列表
    private ArrayList<FixedViewInfo> mHeaderViews = new ArrayList<FixedViewInfo>();
    // 存放尾视图的列表
    private ArrayList<FixedViewInfo> mFooterViews = new ArrayList<FixedViewInfo>();

    public HeaderGridView(Context context) {
        super(context);
        init();
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * A header container is measured to the grid's full inner width but sits in a single column-0
     * cell, so children must not be clipped to their cells.
     */
    private void init() {
        super.setClipChildren(false);
    }

    // 删除指定的头或尾视图
    private void removeFixedView(View v, ArrayList<FixedViewInfo> where) {
        // Matches by identity and removes only the first match, also taking the view out of its
        // wrapping container so it can be added elsewhere later.
        final int len = where.size();
        for (int i = 0; i < len; ++i) {
            FixedViewInfo info = where.get(i);
            if (info.view == v) {
                where.remove(i);
                info.viewContainer.removeView(v);
                break;
            }
        }
    }

    // 头或尾视图信息
    static private class FixedViewInfo {
        public View view; // 视图
        public ViewGroup viewContainer; // 包容器
        public Object data;
        public boolean isSelectable; // 是否可被选中
    }

    /**
     * 增加头视图
     */
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        // Read before the list is changed; the cast further down holds because setAdapter always
        // installs a HeaderViewGridAdapter.
        final ListAdapter adapter = getAdapter();

        // 定义一个头视图列表元素对象
        final FixedViewInfo info = new FixedViewInfo();
        // The wrapper widens the header to the grid's full inner width when it is measured.
        FullWidthFixedViewLayout fl = new FullWidthFixedViewLayout(getContext());
        fl.addView(v);
        info.view = v;
        info.viewContainer = fl;
        info.data = data;
        info.isSelectable = isSelectable;

        mHeaderViews.add(info);
        // With no adapter set yet, nothing is notified; the header is picked up when setAdapter
        // wraps the shared list.
        if (null != adapter) {
            ((HeaderViewGridAdapter) adapter).notifyDataSetChanged();
        }
    }

    /**
     * 删除头视图
     */
    public boolean removeHeaderView(View v) {
        if (mHeaderViews.size() > 0) {
            boolean result = false;
            ListAdapter adapter = getAdapter();
            // The adapter removes from the same list object, so after a true result the following
            // removeFixedView finds nothing; with no adapter set, removeFixedView does the
            // removal.
            if (adapter != null && ((HeaderViewGridAdapter) adapter).removeHeader(v)) {
                result = true;
            }
            removeFixedView(v, mHeaderViews);
            return result;
        }
        return false;
    }

    public boolean removeFooterView(View v) {
        ListAdapter adapter = getAdapter();
        // True only when an adapter is set and holds the view; the list removal below still runs
        // without an adapter.
        boolean result = adapter != null && ((HeaderViewGridAdapter) adapter).removeFooter(v);
        removeFixedView(v, mFooterViews);
        return result;
    }

    /**
     * 增加尾视图
     */
    public void addFooterView(View v, Object data, boolean isSelectable) {
        final ListAdapter adapter = getAdapter();

        // 定义一个尾视图列表元素对象
        final FixedViewInfo info = new FixedViewInfo();
        FullWidthFixedViewLayout fl = new FullWidthFixedViewLayout(getContext());
        fl.addView(v);
        info.view = v;
        info.viewContainer = fl;
        info.data = data;
        info.isSelectable = isSelectable;
        mFooterViews.add(info);

        if (null != adapter) {
            ((HeaderViewGridAdapter) adapter).notifyDataSetChanged();
        }
    }

    /**
     * 取得头视图数量
     */
    public int getHeaderViewCount() {
        return mHeaderViews.size();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs the grid measure first so that getNumColumns reflects the column count resolved in
        // this pass before it is handed to the adapter.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final ListAdapter adapter = getAdapter();
        if (adapter != null && adapter instanceof HeaderViewGridAdapter) {
            ((HeaderViewGridAdapter) adapter).setNumColumns(getNumColumns());
        }
    }

    /**
     * 重载方法 设置适配器
     *
     * @param adapter ListAdapter
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every adapter, including null, is wrapped; a null or empty wrapped adapter makes the
        // wrapper report 0 positions.
        HeaderViewGridAdapter hadapter =
                new HeaderViewGridAdapter(mHeaderViews, mFooterViews, adapter, this);
        int numColumns = getNumColumns();
        // Keeps counts below 2 away from setNumColumns, which throws below 1; the wrapper already
        // starts at 1 column.
        if (numColumns > 1)
            hadapter.setNumColumns(numColumns);
        super.setAdapter(hadapter);
    }

    // 忽略外部设置，始终不剪切子视图
    @Override
    public void setClipChildren(boolean clipChildren) {
    }

    // 使头(尾)视图以GRID的方式显示的适配器类
    private static class HeaderViewGridAdapter implements Filterable, WrapperListAdapter {
        /**
         * Lays positions out row by row. Each header takes a full row: its container at column 0,
         * then invisible placeholders. Next come the wrapped items and the padding cells that fill
         * their last row, then the footers laid out like headers.
         */
        private final ListAdapter mAdapter;
        /**
         * Same list instances as the grid's own lists, so changes made by either side are seen by
         * both.
         */
        ArrayList<FixedViewInfo> mHeaderViewInfos;
        ArrayList<FixedViewInfo> mFooterViewInfos;
        /**
         * Cached result, recomputed on every notification and removal, combined with the wrapped
         * adapter's answer in areAllItemsEnabled.
         */
        boolean mAreAllFixedViewsSelectable;
        private final boolean mIsFilterable;
        private final DataSetObservable mDataSetObservable = new DataSetObservable();
        /**
         * Every position formula divides or takes a remainder by this value; setNumColumns keeps
         * it at 1 or more.
         */
        private int mNumColumns = 1;
        /**
         * Last non-zero height seen for a wrapped item view, used to size the invisible padding
         * cells after the last item.
         */
        int height;
        private HeaderGridView par;

        public HeaderViewGridAdapter(ArrayList<FixedViewInfo> headerViewInfos,
                                     ArrayList<FixedViewInfo> footerViewInfos, ListAdapter adapter, HeaderGridView par) {
            mAdapter = adapter;
            mIsFilterable = adapter instanceof Filterable;
            if (headerViewInfos == null)
                throw new IllegalArgumentException("headerViewInfos cannot be null");
            mHeaderViewInfos = headerViewInfos;
            mFooterViewInfos = footerViewInfos;
            this.par = par;

            mAreAllFixedViewsSelectable =
                    areAllListInfosSelectable(mHeaderViewInfos)
                            && areAllListInfosSelectable(mFooterViewInfos);
        }

        /**
         * Estimates one item's height by measuring item 0 at an exact width of the screen width,
         * less the grid's horizontal padding, divided by the column count; on API 16 and up the
         * grid's vertical spacing is also subtracted. Returns 0 when there is no item or no
         * parent.
         */
        private int getItemHeight(ViewGroup parent) {
            if (mAdapter == null || mAdapter.getCount() <= 0) return 0;
            View view = mAdapter.getView(0, null, parent);
            if (view == null || parent == null) {
                return 0;
            } else {
                int height = DeviceUtils.getScreenWidth(parent.getContext()) - parent.getPaddingLeft()
                        - parent.getPaddingRight();
                if (Build.VERSION.SDK_INT >= 16 && parent instanceof HeaderGridView) {
                    height -= ((HeaderGridView) parent).getVerticalSpacing();
                }
                // A height spec of 0 is UNSPECIFIED mode, so the view picks its own height for
                // that width.
                view.measure(
                        MeasureSpec.makeMeasureSpec(height / mNumColumns, MeasureSpec.EXACTLY), 0);
                return view.getMeasuredHeight();
            }
        }

        /**
         * A null list counts as all selectable.
         */
        private boolean areAllListInfosSelectable(ArrayList<FixedViewInfo> infos) {
            if (infos != null) {
                for (FixedViewInfo info : infos) {
                    if (!info.isSelectable) {
                        return false;
                    }
                }
            }

            return true;
        }

        /**
         * Unlike removeFixedView, this also refreshes the selectability cache and notifies
         * observers so the grid re-lays its positions.
         */
        public boolean removeHeader(View v) {
            for (int i = 0; i < mHeaderViewInfos.size(); i++) {
                FixedViewInfo info = mHeaderViewInfos.get(i);
                if (info.view == v) {
                    mHeaderViewInfos.remove(i);

                    info.viewContainer.removeView(v);

                    mAreAllFixedViewsSelectable =
                            areAllListInfosSelectable(mFooterViewInfos)
                                    && areAllListInfosSelectable(mHeaderViewInfos);

                    mDataSetObservable.notifyChanged();

                    return true;
                }
            }

            return false;
        }

        public boolean removeFooter(View v) {
            for (int i = 0; i < mFooterViewInfos.size(); i++) {
                FixedViewInfo info = mFooterViewInfos.get(i);
                if (info.view == v) {
                    mFooterViewInfos.remove(i);

                    mAreAllFixedViewsSelectable =
                            areAllListInfosSelectable(mFooterViewInfos)
                                    && areAllListInfosSelectable(mHeaderViewInfos);

                    mDataSetObservable.notifyChanged();

                    return true;
                }
            }

            return false;
        }

        /**
         * Example: 3 columns, 1 header, 1 footer, 7 items gives 3 + 3 + 7 + 2 = 15. An empty
         * or missing wrapped adapter gives 0, so headers and footers are then not shown at all.
         */
        @Override
        public int getCount() {
            // The last term pads the items to a whole row: 7 items in 3 columns gives (3 - 7 % 3)
            // % 3 = 2 filler cells, while 6 items gives (3 - 0) % 3 = 0.
            if (mAdapter != null && mAdapter.getCount() != 0) {
                return getHeadersCount() * mNumColumns + getFootersCount() * mNumColumns
                        + mAdapter.getCount()
                        + (mNumColumns - mAdapter.getCount() % mNumColumns) % mNumColumns;
            } else {
                return 0;
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Without a wrapped adapter every position counts as enabled.
            return (mAdapter == null) || (mAreAllFixedViewsSelectable && mAdapter.areAllItemsEnabled());
        }

        @Override
        public boolean isEnabled(int position) {
            // Example with 3 columns, 1 header, 7 items and 1 footer: positions 0-2 are the header
            // row, 3-9 the items, 10-11 padding and 12-14 the footer row. Position 10 maps to
            // adapter position 7, past the 7 items, so it is disabled; position 12 becomes footer
            // offset 0, which is the footer's own cell.
            int numItems = getHeadersCount() * mNumColumns;
            int adapterCount = 0;

            if (position < numItems) {
                // Only column 0 of a header row is the header itself; the filler cells are never
                // enabled.
                return ((position % mNumColumns) == 0) ? mHeaderViewInfos.get(position / mNumColumns).isSelectable
                        : false;
            }

            if (mAdapter != null) {
                adapterCount = mAdapter.getCount();
                // Item count rounded up to a whole row, so padding cells fall in this range.
                adapterCount = adapterCount + (mNumColumns - adapterCount % mNumColumns) % mNumColumns;

                if (position < adapterCount + numItems) {
                    int adapterPosition = position - numItems;
                    if (adapterPosition < mAdapter.getCount()) {
                        return mAdapter.isEnabled(adapterPosition);
                    } else {
                        return false;
                    }
                }
            }

            // Turns the position into an offset within the footer rows; dividing by the column
            // count picks the footer and the remainder gives the column.
            position -= adapterCount + numItems;

            return ((position % mNumColumns) == 0) ? mFooterViewInfos.get(position / mNumColumns).isSelectable
                    : false;
        }

        @Override
        public Object getItem(int position) {
            // Header and footer cells at column 0 return the data given when the view was added;
            // fillers and padding cells return null.
            int numItems = getHeadersCount() * mNumColumns;

            if (position < numItems) {
                return (position % mNumColumns) == 0 ? mHeaderViewInfos.get(position / mNumColumns).data
                        : null;
            }

            int adjPosition = (mAdapter != null)
                    ? (mNumColumns - mAdapter.getCount() % mNumColumns) % mNumColumns : 0;

            int adapterCount = 0;
            if (mAdapter != null) {
                adapterCount = adjPosition + mAdapter.getCount();
            }

            int p = position - numItems - adapterCount;

            if (position < adapterCount + numItems) {
                int adapterPosition = position - numItems;

                if (mAdapter != null) {
                    int adapterNumber = mAdapter.getCount();
                    if (adapterPosition < adapterNumber) {
                        return mAdapter.getItem(adapterPosition);
                    } else if (adapterPosition >= adapterNumber && adapterPosition < adapterNumber + adjPosition
                            && adjPosition != 0) {
                        return null;
                    }
                }
                // Reached only when there is no wrapped adapter, since the range check then covers
                // nothing but header positions.
                throw new ArrayIndexOutOfBoundsException(position);
            }

            // p counts from the first footer row, e.g. with 3 columns p = 4 is footer 1, column 1,
            // a filler.
            if ((p % mNumColumns) == 0) return (mFooterViewInfos.get(p / mNumColumns).data);
            else return null;
        }

        @Override
        public long getItemId(int position) {
            // Only real wrapped items have an id; headers, footers, fillers and padding cells all
            // give -1.
            int numItems = getHeadersCount() * mNumColumns;
            int adjPosition = (mAdapter != null)
                    ? (mNumColumns - mAdapter.getCount() % mNumColumns) % mNumColumns : 0;

            if (mAdapter != null && position >= numItems
                    && position < adjPosition + (mAdapter.getCount() + numItems)) {
                int adapterPosition = position - numItems;
                if (adapterPosition < mAdapter.getCount()) {
                    return mAdapter.getItemId(adapterPosition);
                }
            }

            return -1;
        }

        @Override
        public boolean hasStableIds() {
            if (mAdapter != null) {
                return mAdapter.hasStableIds();
            }
            return false;
        }

        @Override
        public int getViewTypeCount() {
            // One extra type beyond the wrapped adapter's, used for every invisible filler and
            // padding cell.
            return (mAdapter != null) ? mAdapter.getViewTypeCount() + 1 : 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Filler and padding cells get the extra type numbered mAdapter.getViewTypeCount();
            // header and footer containers get -2, the platform's header-or-footer type, which the
            // grid does not recycle.
            int numItems = getHeadersCount() * mNumColumns;

            // True only for a header-row cell past column 0.
            if (!(position >= numItems || position % mNumColumns == 0))
                return (mAdapter != null) ? mAdapter.getViewTypeCount() : 1;

            int adapterCount = 0;
            if (mAdapter != null) {
                adapterCount = (mNumColumns - mAdapter.getCount() % mNumColumns) % mNumColumns;
                adapterCount = adapterCount + mAdapter.getCount();
            }
            int p = position - adapterCount - numItems;

            if (mAdapter != null && (position >= adapterCount + numItems)) {
                if ((p % mNumColumns) != 0) {
                    return (mAdapter != null) ? mAdapter.getViewTypeCount() : 1;
                }
                // Column 0 of a footer row, i.e. the footer container itself.
                return -2;
            }

            if (mAdapter == null) {
                if (position >= numItems && position < getCount()) {
                    if ((p % mNumColumns) != 0) return 1;
                }
            }

            if (mAdapter != null && ((position >= numItems))) {
                int adapterPosition = position - numItems;
                int adapterNumber = mAdapter.getCount();

                if (adapterPosition < adapterNumber) {
                    // Real items keep the wrapped adapter's own type numbers, which stay below the
                    // extra filler type.
                    return mAdapter.getItemViewType(adapterPosition);
                } else if (adapterPosition >= adapterNumber && adapterPosition < adapterNumber
                        + (adapterCount - adapterNumber) && (adapterCount - adapterNumber) != 0) {
                    return (mAdapter != null) ? mAdapter.getViewTypeCount() : 1;
                }
            }

            return -2;
        }

        @Override
        public boolean isEmpty() {
            // Headers and footers are ignored; emptiness follows the wrapped adapter alone.
            return (mAdapter == null || mAdapter.isEmpty());
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.unregisterObserver(observer);

            if (mAdapter != null) {
                mAdapter.unregisterDataSetObserver(observer);
            }
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // The local observable carries header, footer and column-count changes, while the
            // wrapped adapter reports its own data changes to the same observer.
            mDataSetObservable.registerObserver(observer);

            if (mAdapter != null) {
                mAdapter.registerDataSetObserver(observer);
            }
        }

        public int getHeadersCount() {
            return mHeaderViewInfos.size();
        }

        public int getFootersCount() {
            return mFooterViewInfos.size();
        }

        @Override
        public Filter getFilter() {
            if (mIsFilterable) {
                return ((Filterable) mAdapter).getFilter();
            }
            return null;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        /**
         * Called from every measure pass of the grid; the equality check means observers are
         * notified only when the count really changes, not on each pass.
         */
        public void setNumColumns(int numColumns) {
            if (numColumns < 1) {
                throw new IllegalArgumentException("Number of columns must be 1 or more");
            }
            if (mNumColumns != numColumns) {
                mNumColumns = numColumns;
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Header and footer rows return the stored container at column 0 and an invisible view
            // at the other columns, reusing convertView when one is given.
            int numItems = getHeadersCount() * mNumColumns;

            if (position < numItems) {
                View v = mHeaderViewInfos.get(position / mNumColumns).viewContainer;

                if ((position % mNumColumns) == 0) {
                    return v;
                } else {
                    if (convertView == null) {
                        convertView = new View(parent.getContext());
                    }
                    convertView.setVisibility(View.INVISIBLE);
                    // Gives the filler the header's current height so the row is as tall as the
                    // header; before the header is laid out this is 0.
                    convertView.setMinimumHeight(v.getHeight());
                    return convertView;
                }
            }

            int adjPosition = (mAdapter != null)
                    ? (mNumColumns - mAdapter.getCount() % mNumColumns) % mNumColumns : 0;
            int adapterCount = 0;
            if (mAdapter != null) {
                adapterCount = adjPosition + mAdapter.getCount();
            }

            if (position < adapterCount + numItems) {
                int adapterPosition = position - numItems;

                if (mAdapter != null) {
                    int adapterNumber = mAdapter.getCount();

                    if (adapterPosition < adapterNumber) {
                        View v = mAdapter.getView(adapterPosition, convertView, parent);
                        // Remembers the height of a laid-out item so padding cells can match it
                        // without measuring.
                        if (v.getHeight() != 0) height = v.getHeight();
                        return mAdapter.getView(adapterPosition, convertView, parent);
                    } else if (adapterPosition >= adapterNumber && adapterPosition < adapterNumber
                            + adjPosition && adjPosition != 0) {
                        if (convertView == null) {
                            convertView = new View(parent.getContext());
                        }
                        // No item has been laid out yet, so the height is estimated by measuring
                        // item 0.
                        if (height == 0) {
                            height = getItemHeight(parent);
                        }
                        convertView.setVisibility(View.INVISIBLE);
                        convertView.setMinimumHeight(height);
                        return convertView;
                    }
                }

                throw new ArrayIndexOutOfBoundsException(position);
            }

            // Offset from the first footer row; the same column-0 rule as for headers applies.
            position = position - adapterCount - numItems;

            View v = mFooterViewInfos.get(position / mNumColumns).viewContainer;

            if ((position % mNumColumns) == 0) {
                return v;
            } else {
                if (convertView == null) {
                    convertView = new View(parent.getContext());
                }
                convertView.setVisibility(View.INVISIBLE);
                convertView.setMinimumHeight(v.getHeight());
                return convertView;
            }
        }

        /**
         * Recomputes the selectability cache before telling observers, so the grid reads fresh
         * values while re-laying out.
         */
        public void notifyDataSetChanged() {
            mAreAllFixedViewsSelectable =
                    areAllListInfosSelectable(mHeaderViewInfos)
                            && areAllListInfosSelectable(mFooterViewInfos);
            mDataSetObservable.notifyChanged();
        }

    }

    /**
     * Lets a header or footer fill the whole grid width instead of a single column cell.
     */
    private class FullWidthFixedViewLayout extends FrameLayout {

        public FullWidthFixedViewLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int targetWidth =
                    HeaderGridView.this.getMeasuredWidth()
                            - HeaderGridView.this.getPaddingLeft()
                            - HeaderGridView.this.getPaddingRight();
            // Only the size is replaced; the mode the grid passed in is kept, so the target width
            // acts as an exact size or an upper bound as that mode dictates.
            widthMeasureSpec =
                    MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.getMode(widthMeasureSpec));
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
