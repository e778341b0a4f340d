/*
 * Centred, non-animated dialog built from the join-rank layout. Its close button dismisses it, and
 * a tap on the main text is only reported to the analytics agent and does nothing else.
 */
package com.allerel.gui.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.R;

public class DialogJoinRank extends DialogGeneral {
    @Override
    protected boolean anim() {
        return false;
    }

    public DialogJoinRank(Context context) {
        super(context, R.style.dialogScratch);
        setup();
    }

    private void setup() {

    }

    @Override
    protected View getContentView() {
        // Runs from the base constructor, so it must not rely on fields of this class.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_join_rank, null);
        view.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                DialogJoinRank.this.dismiss();
            }
        });
        view.findViewById(R.id.tvMain).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
            }
        });
        return view;
    }
}
