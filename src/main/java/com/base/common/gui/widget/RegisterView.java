/*
 * Nickname and password step of registration. onFinishInflate looks up the two fields and the next
 * button and opens the keyboard on the nickname field. Next is wired to the
 * RegisterViewClickListener and back pops the top fragment. The password field is a local variable
 * captured by the click handler, so its text reaches callers only through that callback.
 */
package com.base.common.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.common.R;
import com.base.common.tools.KeyboardUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class RegisterView extends RelativeLayout {

    private EditText nickNameEditText;

    private TextView nextButton;
    private RegisterViewClickListener clickListener;

    public RegisterView(Context context) {
        super(context);
    }

    public RegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        nickNameEditText = (EditText) findViewById(R.id.register_view_et_nick_name);
        final EditText passwordEditText = (EditText) findViewById(R.id.register_view_et_pw);
        nextButton = (TextView) findViewById(R.id.register_view_button_next);

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // A click made before a listener is set is ignored.
                if (clickListener != null) {
                    // The password is also passed as its confirmation
                    clickListener.onNextButtonClicked(getContext(), nickNameEditText.getText().toString(),
                            passwordEditText.getText().toString(), passwordEditText.getText().toString());
                }

            }
        });

        findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Checks that a FragmentManager instance exists before popping.
                if (FragmentManager.getInstance() != null)
                    FragmentManager.getInstance().popTopFragment();
            }
        });

        KeyboardUtils.showKeyboard(getContext(), nickNameEditText);


    }

    /**
     * nextButton is null until onFinishInflate, so this must come after inflation.
     */
    public void setNextButtonEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
    }

    public void setRegisterViewClickListener(RegisterViewClickListener registerViewClickListener) {
        clickListener = registerViewClickListener;
    }

    public interface RegisterViewClickListener {

        /**
         * When called from this view, password and rePassword are always the same string.
         */
        public void onNextButtonClicked(Context context, String nickName, String password, String rePassword);

    }
}
