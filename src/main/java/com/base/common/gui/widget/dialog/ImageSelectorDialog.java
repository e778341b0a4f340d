/*
 * Shows an ImageSelectorView full-screen in a dialog and listens to its state changes through
 * ImageSelectorListener, dismissing itself when the view reports state 8 or 4. show also sets the
 * view visible once the dialog is up.
 */
package com.base.common.gui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.base.common.R;
import com.base.common.gui.widget.ImageSelectorView;

public class ImageSelectorDialog extends Dialog implements ImageSelectorListener {
    private ImageSelectorView selectorView;

    public ImageSelectorDialog(Context context) {
        super(context, R.style.imageSelectorDialog);
        initView();
    }

    private void initView() {
        selectorView = new ImageSelectorView(getContext());
        setContentView(selectorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = getWindow();
        // Sets match-parent width and height on the window's attributes object.
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        selectorView.setListener(this);
    }

    public ImageSelectorView getSelectorView() {
        return selectorView;
    }
    @Override
    public void onStateChange(int state) {
        // The isShowing check keeps a dialog that is not on screen from being dismissed.
        if(isShowing() && (state == 8 ||
                state == 4)) {
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        selectorView.setVisibility(View.VISIBLE);
    }
}
