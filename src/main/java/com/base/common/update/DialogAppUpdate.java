/*
 * Full-screen transparent dialog that centres the inflated update layout and switches it between a
 * button row and a download progress panel. The constructor inflates and binds the views, so the
 * setters can be called right after construction. show and dismiss swallow any exception the
 * window throws.
 */
package com.base.common.update;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.base.common.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class DialogAppUpdate extends Dialog {
    
    private TextView sureButton;
    private TextView cancelButton;
    private TextView messageView;

    public DialogAppUpdate(Context context) {
        super(context, R.style.dialogAppUpdate);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // -1 is MATCH_PARENT, so the transparent window covers the screen while the layout centres
        // the content; the -2 below is WRAP_CONTENT.
        getWindow().setLayout(-1, -1);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setBackgroundColor(Color.TRANSPARENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(createContentView(), -2, -2);
        setContentView(layout);
        // Binding must come after setContentView because the ids are looked up inside the added
        // layout.
        bindViews(layout);
    }

    private void bindViews(View parent) {
        messageView = (TextView) parent.findViewById(R.id.app_message);
        cancelButton = (TextView) parent.findViewById(R.id.app_cancel);
        sureButton = (TextView) parent.findViewById(R.id.app_sure);
        // By default the cancel button dismisses the dialog; setCancelListener replaces this
        // action rather than adding to it.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Instrumented
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                dismiss();
            }
        });
    }

    /**
     * 新建内容视图
     */
    private View createContentView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_app_update, null);
        return contentView;
    }

    public void showButtons() {
        findViewById(R.id.parButton).setVisibility(View.VISIBLE);
        findViewById(R.id.parProgress).setVisibility(View.GONE);
    }

    public void updateProgress(long total, long loaded) {
        findViewById(R.id.parButton).setVisibility(View.GONE);
        View view = findViewById(R.id.parProgress);
        view.setVisibility(View.VISIBLE);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
        // Sizes are shown in whole KB by integer division: total 2,560,000 bytes and loaded
        // 1,024,000 bytes give 1000/2500 KB, and a total under 1024 bytes gives a max of 0.
        int count = (int) (total / 1024);
        int done = (int) (loaded / 1024);
        progressBar.setMax(count);
        progressBar.setProgress(done);
        ((TextView) view.findViewById(R.id.text)).setText(done + "/" + count + " KB");
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        cancelButton.setOnClickListener(cancelListener);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    /**
     * Assumes the cancel button's parent is a LinearLayout, whose gravity then centres the
     * remaining sure button.
     */
    public void hideCancelButton() {
        cancelButton.setVisibility(View.GONE);
        ((LinearLayout)cancelButton.getParent()).setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setSureListener(View.OnClickListener sureListener) {
        sureButton.setOnClickListener(sureListener);
    }

    @Override
    public void dismiss() {
        // Any exception from the window is ignored, so this does nothing when the dialog cannot be
        // dismissed.
        try {
            super.dismiss();
        } catch (Exception e) { }
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) { }
    }

}
