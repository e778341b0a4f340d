/*
 * Extends the shared image-list widget so that each item uses the shop-edit layout. The first
 * filled item gets a button that opens the album picker. `init` starts the pick and raises
 * `awaitingAlbumResult`. The next `handleSelectResult` consumes that flag and writes the chosen
 * file over the first path, and any other result goes to the base class.
 */
package com.allerel.gui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.base.common.gui.widget.AddImageView;
import com.base.common.gui.widget.ImageSelectorView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.R;

import java.io.File;
import java.util.ArrayList;

public class ShopAddImage extends AddImageView{

    private ImageSelectorView imageSelector;
    /**
     * True between starting an album pick from the first item and handling its result; it routes
     * that one result away from the base class.
     */
    private boolean awaitingAlbumResult;

    public ShopAddImage(Context context) {
        super(context);
    }

    public ShopAddImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShopAddImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Creates the selector on first use. It then drives the album pick by handing the selector a
     * bare View carrying the album button's id, so the selector's own click handling runs.
     */
    private void init() {
        if (imageSelector == null) {
            imageSelector = new ImageSelectorView(getContext());
        }
        View button = new View(getContext());
        button.setId(R.id.image_selector_button_album);
        imageSelector.onClick(button);
        awaitingAlbumResult = true;
    }

    @Override
    protected View createItemView(int position) {
        return LayoutInflater.from(getContext()).inflate(R.layout.item_shop_edit, null);
    }

    @Override
    protected void onItemBound(int position,View convertView, String item) {
        // The replace button appears only on position 0, with a non-null item, while `showAdd` is
        // set. Other bindings hide it and clear its listener, so the view carries no listener from
        // an earlier binding.
        if(position == 0 && item != null && showAdd){
            convertView.findViewById(R.id.tv1).setVisibility(VISIBLE);
            convertView.findViewById(R.id.tv1).setOnClickListener(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    init();
                }
            });
        }else{
            convertView.findViewById(R.id.tv1).setVisibility(GONE);
            convertView.findViewById(R.id.tv1).setOnClickListener(null);
        }
    }

    @Override
    public void handleSelectResult(int requestCode, int resultCode, Intent data) {
        // The flag is cleared before the result is read, so only one result is taken this way. A
        // null file, as from a cancelled pick, leaves the list untouched. Otherwise index 0 is
        // replaced and the adapter is refreshed.
        if (awaitingAlbumResult) {
            awaitingAlbumResult = false;
            File resultFile = imageSelector.getResultFile(requestCode, resultCode, data);
            if (resultFile != null) {

                ArrayList<String> data_source = (ArrayList<String>) getAllFilePath();
                if (data_source != null) {
                    data_source.set(0, resultFile.getAbsolutePath());
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            super.handleSelectResult(requestCode, resultCode, data);
        }
    }

}
