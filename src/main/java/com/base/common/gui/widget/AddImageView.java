/*
 * Image-path grid editor: a GridView of square cells shows each stored path as a resized image,
 * plus a trailing add tile while adding is enabled and the count is below maxPic. Tapping the add
 * tile records this widget in pendingAddView and opens the selector dialog seeded with the current
 * paths. Results come back through handleSelectResult into the Adapter. Every data change and
 * every changed layout recomputes the column count and sets the grid to exactly the size its rows
 * need.
 */
package com.base.common.gui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.base.common.R;
import com.base.common.gui.widget.dialog.ImageSelectorDialog;
import com.base.common.tools.DensityUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddImageView extends LinearLayout {
    /**
     * When false, neither the add tile nor any delete button is shown, so the grid only displays.
     */
    protected boolean showAdd;
    private OnItemClick itemClickListener;
    protected Adapter adapter;
    private ImageSelectorDialog selectorDialog;
    /**
     * Item count at which the add tile disappears; it is also passed to the selector, where a
     * value of 0 or less is sent as 100.
     */
    private int maxPic;
    private int minPic;
    private GridView gridView;
    private int addImageResId;
    /**
     * Side length in pixels of each square cell; it drives the column count, the grid size and the
     * image resize size.
     */
    private int singleWidth;
    private int deleteImageResId;
    /**
     * Set to the widget whose add tile was tapped last, so the selector's result can be routed
     * back to it; cleared when that widget leaves the window.
     */
    public static AddImageView pendingAddView;

    public AddImageView(Context context) {
        this(context, (AttributeSet)null);
    }

    public AddImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        showAdd = true;
        maxPic = 100;
        minPic = 0;
        addImageResId = R.mipmap.img_dahuo_add;
        deleteImageResId = R.mipmap.ic_delete;
        singleWidth = DensityUtils.dpToPx(95.0F);
        init();
    }

    private void init() {
        int padding = DensityUtils.dpToPx(5.0F);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        // The grid is not added as a child here; the first updateGridLayout call adds it, because
        // at that point it has no layout params yet.
        this.gridView = new GridView(getContext());
        this.adapter = new AddImageView.Adapter();
        this.gridView.setAdapter(this.adapter);
        this.gridView.setColumnWidth(this.singleWidth);
        this.selectorDialog = new ImageSelectorDialog(this.getContext());
        // Multi-select mode makes the selector keep a selection list, which handleSelectResult
        // reads back when no single file is returned.
        this.selectorDialog.getSelectorView().setSelectMulite(true);
    }

    /**
     * Subclasses may supply another cell layout, but getView casts the result to LinearLayout,
     * resizes its first child, and expects views with ids img (a UrlImageView) and imgDelete.
     */
    protected View createItemView(int i) {
        return LayoutInflater.from(this.getContext()).inflate(R.layout.item_add_img, (ViewGroup) null);
    }

    public void updateGridLayout() {
        // Subtracting 10dp matches the 5dp padding on each side set in init.
        int width = this.getWidth() - DensityUtils.dpToPx(10.0F);
        // At least one column is kept even when the view is narrower than a cell or not yet
        // measured. Example: inner width 600px and 190px cells give 600 / 190 = 3 columns.
        int size = Math.max(1, width / this.singleWidth);
        this.gridView.setNumColumns(size);
        this.gridView.setColumnWidth(this.singleWidth);
        // Rows are rounded up: 7 cells (6 images plus the add tile) in 3 columns need ceil(7 / 3)
        // = 3 rows, so the grid is 570px high and 3 * 190 = 570px wide.
        int height = (int) Math.ceil((float) this.adapter.getCount() / size) * this.singleWidth;
        // The first call adds the grid to this layout; later calls only resize it.
        if (this.gridView.getLayoutParams() == null) {
            LayoutParams lp = new LayoutParams(size * this.singleWidth, height);
            this.addView(this.gridView, lp);
        } else {
            LayoutParams lp = (LayoutParams) this.gridView.getLayoutParams();
            lp.width = size * this.singleWidth;
            lp.height = height;
            this.gridView.setLayoutParams(lp);
        }
    }

    /**
     * Takes the three arguments of an activity result. A single file from the selector is appended
     * unless its path is already present; otherwise the selector's selection list, when non-null,
     * replaces every item.
     */
    public void handleSelectResult(int i, int j, Intent intent) {
        File file = this.selectorDialog.getSelectorView().handleActivityResult(i, j, intent);
        if(file != null) {
            String path = file.getAbsolutePath();
            this.adapter.addItem(path);
        } else if(this.selectorDialog.getSelectorView().getmSlects() != null) {
            this.adapter.addItem(this.selectorDialog.getSelectorView().getmSlects());
        }

    }

    /**
     * Subclass hook run after each cell is bound; the path is null for the add tile.
     */
    protected void onItemBound(int i, View view, String string) {
    }

    /**
     * Appends each element's toString() value; Adapter.addItem skips duplicates and resizes the
     * grid after each addition.
     */
    public void addItems(ArrayList<? extends Object> it) {
        if(this.adapter != null && it != null) {
            for (Object obj : it) {
                this.adapter.addItem(obj.toString());
            }

        }
    }

    public void clear() {
        if(this.adapter != null) {
            this.adapter.items.clear();
            this.adapter.notifyDataSetChanged();
        }

    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it alter the widget's
     * contents; the add tile is not in it.
     */
    public List<String> getAllFilePath() {
        return this.adapter.items;
    }

    public ImageSelectorDialog getDialog() {
        return this.selectorDialog;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Columns are recomputed only when size or position changed.
        if(changed) {
            this.updateGridLayout();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The static handle is cleared only if it still points here, so another widget's pending
        // selection is left in place.
        if(AddImageView.pendingAddView == this) {
            AddImageView.pendingAddView = null;
        }
    }

    public void setImgAdd(int res) {
        this.addImageResId = res;
    }

    public void setImgDel(int res) {
        this.deleteImageResId = res;
    }

    public void setItemClick(OnItemClick callback) {
        this.itemClickListener = callback;
    }

    public void setMaxPic(int max) {
        this.maxPic = max;
    }

    public void setMinPic(int min) {
        this.minPic = min;
    }

    public void setShowAdd(boolean flag) {
        this.showAdd = flag;
    }

    /**
     * Applies at the next updateGridLayout; cell views already created keep the size they were
     * made with.
     */
    public void setSingleWith(int width) {
        this.singleWidth = width;
    }

    public class Adapter extends BaseAdapter {
        /**
         * Image paths in display order; the add tile is never stored here.
         */
        ArrayList<String> items = new ArrayList();

        protected Adapter() {
        }

        /**
         * Example: with maxPic 3, the tile shows with 2 items and is hidden with 3.
         */
        private boolean isShowAdd() {
            return AddImageView.this.showAdd && this.items.size() < AddImageView.this.maxPic;
        }

        /**
         * A path already in the list is ignored.
         */
        public void addItem(String path) {
            if(!this.items.contains(path)) {
                this.items.add(path);
                AddImageView.this.updateGridLayout();
                this.notifyDataSetChanged();
            }

        }

        /**
         * Replaces rather than appends: the list becomes exactly the given selection.
         */
        public void addItem(ArrayList<String> paths) {
            this.items.clear();
            this.items.addAll(paths);
            AddImageView.this.updateGridLayout();
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            int size = this.items.size();
            // The extra position, when present, is always the last one and holds the add tile.
            return size + (this.isShowAdd() ? 1 : 0);
        }

        @Override
        public String getItem(int i) {
            // Positions at or beyond the item count, i.e. the add tile, return null.
            return i < this.items.size()?this.items.get(i):null;
        }

        @Override
        public long getItemId(int i) {
            return (long)i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            View v = view;
            // Cell size is set only when a new view is created; recycled views keep theirs.
            if(view == null) {
                v = AddImageView.this.createItemView(position);
                ((LinearLayout)v).getChildAt(0).getLayoutParams().height = AddImageView.this.singleWidth;
                ((LinearLayout)v).getChildAt(0).getLayoutParams().width = AddImageView.this.singleWidth;
            }

            final UrlImageView image = (UrlImageView)v.findViewById(R.id.img);
            final ImageView deleteButton = (ImageView)v.findViewById(R.id.imgDelete);
            deleteButton.setImageResource(AddImageView.this.deleteImageResId);
            // Recycled views can carry state from another position, so the delete button and the
            // click listener are reset before binding.
            deleteButton.setVisibility(View.GONE);
            image.setOnClickListener((android.view.View.OnClickListener) null);
            if(this.isShowAdd() && position == this.getCount() - 1) {
                image.setImageResource(AddImageView.this.addImageResId);
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Records which widget opened the selector, then passes the current list
                        // so the selector starts from it.
                        AddImageView.pendingAddView = AddImageView.this;
                        AddImageView.this.selectorDialog.getSelectorView().setmSlects(Adapter.this.items);
                        AddImageView.this.selectorDialog.getSelectorView().setMaxPic(AddImageView.this.maxPic > 0?AddImageView.this.maxPic:100);
                        AddImageView.this.selectorDialog.show();
                    }
                });
            } else {
                image.setResizedImage(this.getItem(position), AddImageView.this.singleWidth, AddImageView.this.singleWidth);
                if(AddImageView.this.itemClickListener != null) {
                    image.setOnClickListener(new OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            AddImageView.this.itemClickListener.click(Adapter.this.getItem(position));
                        }
                    });
                }

                // Delete is offered only when adding is enabled, so one flag turns editing on and
                // off.
                if(AddImageView.this.showAdd) {
                    deleteButton.setVisibility(View.VISIBLE);
                    deleteButton.setOnClickListener(new OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            // remove ignores the add tile position and resizes the grid after a
                            // removal.
                            Adapter.this.remove(position);
                        }
                    });
                }
            }

            AddImageView.this.onItemBound(position, v, this.getItem(position));
            return v;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            AddImageView.this.updateGridLayout();
        }

        public void remove(int position) {
            // Positions at or beyond the item count are ignored.
            if(position < this.items.size()) {
                this.items.remove(position);
                AddImageView.this.updateGridLayout();
                this.notifyDataSetChanged();
            }

        }
    }

    /**
     * Called with the path of a tapped image cell; image cells get a click listener only when one
     * is registered.
     */
    public interface OnItemClick {
        void click(String path);
    }
}
