/*
 * Password reset form with a password field and a repeat field. After inflation the next button
 * hands both raw strings to onNextButtonClickListener, which does any comparison. Back pops the
 * top fragment, and the keyboard opens on the first password field. The repeat field is a local
 * variable captured by the click handler, not a field.
 */
package com.base.common.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.base.common.R;
import com.base.common.tools.KeyboardUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class RestPassWordView extends RelativeLayout {

    private View nextButton;
    private onNextButtonClickListener nextButtonListener;
    private EditText passwordEditText;

    public RestPassWordView(Context context) {
        this(context, null);
    }

    public RestPassWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        passwordEditText = (EditText) findViewById(R.id.rest_password_view_et_pw);
        final EditText rePasswordEditText = (EditText) findViewById(R.id.rest_password_view_et_re_pw);
        nextButton = findViewById(R.id.rest_password_view_button_next);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Without a listener the click does nothing.
                if (nextButtonListener != null) {
                    nextButtonListener.onNextButtonClick(passwordEditText.getText().toString(), rePasswordEditText.getText().toString());
                }

            }
        });

        findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (FragmentManager.getInstance() != null)
                    FragmentManager.getInstance().popTopFragment();
            }
        });

        // The keyboard opens as soon as the view is inflated, and nothing in this class closes it.
        KeyboardUtils.showKeyboard(getContext(), passwordEditText);

    }

    /**
     * Needs nextButton, which exists only after onFinishInflate.
     */
    public void setNextButtonEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
    }


    public void setOnNextButtonClickListener(onNextButtonClickListener onNextButtonClickListener) {
        nextButtonListener = onNextButtonClickListener;
    }


    public interface onNextButtonClickListener {

        /**
         * Receives the two field texts untrimmed and not compared.
         */
        public void onNextButtonClick(String password, String rePassword);

    }
}
