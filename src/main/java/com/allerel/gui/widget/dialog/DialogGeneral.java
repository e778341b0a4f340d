/*
 * Base dialog that wraps a content view supplied by a subclass in a full-screen transparent
 * layout. When anim() is true, the content sits at the bottom and slides in and out; otherwise it
 * is centred and opened and closed without animation. Subclasses override getContentView and anim.
 * Both are called from the constructor, before the subclass's own fields are initialised.
 */
package com.allerel.gui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.allerel.gui.helper.AnimationHelper;
import com.allerel.R;

public class DialogGeneral extends Dialog {
    public DialogGeneral(Context context) {
        this(context, R.style.dialogSingleSelect);
    }

    public DialogGeneral(Context context, int themeResId) {
        super(context, themeResId);
        init();
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * The root layout, exposed to subclasses once init has run.
     */
    protected View viewParent;
    private View viewContent;
    /**
     * Set during the hide animation so that repeated dismiss calls don't start it again.
     */
    private boolean hiding;
    protected boolean anim() {
        return true;
    }
    private void init() {
        final LinearLayout layout = new LinearLayout(getContext());
        layout.setBackgroundColor(Color.TRANSPARENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(anim() ? Gravity.BOTTOM : Gravity.CENTER);

        viewContent = getContentView();
        layout.addView(viewContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if(anim())
            viewContent.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.add_cart_show));
        setContentView(layout);
        viewParent = layout;
    }

    @Override
    public void dismiss() {
        // Ignored when the dialog is not showing or is already hiding.
        if (isShowing() && !hiding) {
            if(anim()) {
                hiding = true;
                AnimationHelper.animateThenRun(viewContent, R.anim.add_cart_hide, new Runnable() {
                    @Override
                    public void run() {
                        hiding = false;
                        DialogGeneral.super.dismiss();
                    }
                });
            } else {
                super.dismiss();
            }
        }
    }

    protected View getContentView() {
        return new View(getContext());
    }

    public View getViewContent() {
        return viewContent;
    }
}
