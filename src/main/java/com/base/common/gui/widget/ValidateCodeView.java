/*
 * Builds a verification-code screen from a ValidateCodeButton, a code input, a next button, a
 * phone label and a back control found in the inflated layout. onFinishInflate looks up the
 * children and wires their clicks: the code button and the next button forward to one
 * ValidateCodeViewListener along with the stored Context, and back pops the top fragment. The host
 * sets the listener and phone text afterwards, and release stops the button's countdown.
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

/**
 * 验证码输入框
 *
 */
public class ValidateCodeView extends RelativeLayout {
    private ValidateCodeButton codeButton;

    private EditText codeInput;

    private TextView nextButton;

    private TextView phoneText;

    private ValidateCodeViewListener listener;

    /**
     * The Context given to the constructor, kept so listener callbacks receive it rather than the
     * view.
     */
    private Context context;

    public ValidateCodeView(Context context) {
        this(context, null);
    }

    public ValidateCodeView(Context context, AttributeSet attrs){
        super(context, attrs, 0);
        this.context = context;
    }

    private void setCodeButtonText(int seconds) {
        codeButton.setText(String.format("(%d)", seconds));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lookups assume the layout has these ids; setNextButtonEnabled, release and setPhone
        // depend on onFinishInflate having run, since these fields stay null until then.
        codeButton = (ValidateCodeButton) findViewById(R.id.validate_code_get_button);
        codeButton.setValidateCodeViewListener(new ValidateCodeButton.OnValidateCodeButtonClickListener() {
            @Override
            public void onValidateCodeButtonClick() {
                // listener is read at click time, so setting it after inflation still takes
                // effect.
                if (listener != null) {
                    listener.onCodeButtonClick(context);
                }
            }
        });

        codeInput = (EditText) findViewById(R.id.validate_code_view_et_code);

        nextButton = (TextView) findViewById(R.id.validate_code_view_button_next);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (listener != null) {
                    // Passes the raw input text, which may be empty; any check is left to the
                    // listener.
                    listener.onNextButtonClick(context, codeInput.getText().toString());
                }
            }
        });
        phoneText = (TextView) findViewById(R.id.textView1);
        findViewById(R.id.back).setOnClickListener(new OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if(FragmentManager.getInstance() != null){
                    FragmentManager.getInstance().popTopFragment();
                }

            }
        });
        // Opens the soft keyboard on the code input as soon as the view is inflated.
        KeyboardUtils.showKeyboard(context, codeInput);
    }

    public void setNextButtonEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
    }

    /**
     * 停止倒计时
     */
    public void release() {
        codeButton.release();
    }

    public void setPhone(String phone) {
        phoneText.setText("已发送验证码至手机号："+phone);
    }

    public void setValidateCodeViewClickListener(ValidateCodeViewListener listener) {
        this.listener = listener;
    }

    public static interface ValidateCodeViewListener {
        public void onCodeButtonClick(Context context);
        public void onNextButtonClick(Context context, String code);
    }
}
