/*
 * Shows a ShareView sliding in at the bottom of a full-screen transparent dialog. Tapping anywhere
 * outside the ShareView, or the ShareView's own hide(), calls dismiss. dismiss first plays the
 * hide animation and only then closes the dialog.
 */
package com.allerel.gui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.gui.helper.AnimationHelper;
import com.allerel.R;
import com.allerel.gui.widget.ShareView;

public class DialogShare extends Dialog {

    private ShareView shareView;

    public DialogShare(Context context) {
        super(context, R.style.dialogSingleSelect);
        initLayout();

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // -1 is MATCH_PARENT, so the window fills the screen and the transparent layout can catch
        // taps anywhere.
        getWindow().setLayout(-1, -1);
    }

    private void initLayout() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
        // A fully transparent background, so only the ShareView is visible.
        linearLayout.setBackgroundColor(0x0);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Pushes the ShareView to the bottom edge.
        linearLayout.setGravity(Gravity.BOTTOM);

        shareView = (ShareView) createShareView();

        linearLayout.addView(shareView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Plays the show animation once, when the layout is built in the constructor.
        shareView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.add_cart_show));

        setContentView(linearLayout);
    }

    /**
     * An overridable factory; the default ShareView routes its hide() to this dialog's animated
     * dismiss.
     */
    public View createShareView() {
        return new ShareView(getContext()) {
            @Override
            public void hide() {
                DialogShare.this.dismiss();
            }
        };
    }

    public ShareView getShareView() {
        return shareView;
    }

    @Override
    public void dismiss() {
        // Calls DialogShare.super.dismiss only after the hide animation finishes, so the view
        // animates out before the window closes; calling this.dismiss there would loop back into
        // this method.
        AnimationHelper.animateThenRun(shareView, R.anim.add_cart_hide, new Runnable() {
            @Override
            public void run() {
                DialogShare.super.dismiss();
            }
        });
    }
}
