/*
 * Phone-number step of sign-up. After inflation it finds the next button, the phone field and the
 * terms text, fills the terms text from HTML and opens the keyboard on the phone field. Tapping
 * next sends the raw phone text to the OnPhoneNumberInputViewClickListener. Tapping the terms text
 * first hides the keyboard and then notifies the same listener, and back pops the top fragment.
 * Clicks made before a listener is set are ignored.
 */
package com.base.common.gui.widget;

import android.content.Context;
import android.text.Html;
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

public class PhoneNumberInputView extends RelativeLayout {

    private TextView provisionButton;

    private TextView nextButton;
    private EditText phoneEditText;
    private OnPhoneNumberInputViewClickListener clickListener;
    private Context context;

    public PhoneNumberInputView(Context context) {
        this(context, null);


    }

    public PhoneNumberInputView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
    }

    /**
     * Uses the constructor's context and needs phoneEditText, so it works only after
     * onFinishInflate.
     */
    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(context, phoneEditText);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nextButton = (TextView) findViewById(R.id.sing_up_view_button_next);
        phoneEditText = (EditText) findViewById(R.id.sing_up_view_et_phone);
        provisionButton = (TextView) findViewById(R.id.sing_up_view_provision_btn);

        provisionButton.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Hides the keyboard before notifying the listener, which the next button does not
                // do.
                hideKeyboard();
                if (clickListener != null) {
                    clickListener.onProvisionTextClick(context);
                }

            }
        });

        // Html.fromHtml renders the font tag, so the terms title is drawn in its own color while
        // the rest keeps the view's text color.
        provisionButton.setText(Html.fromHtml("点击下一步，即表示同意<font color='#FF5555'>" + "《悦享服务条款》" + "</font>"));

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (clickListener != null) {
                    // The text is passed untrimmed and unchecked, so any validation is up to the
                    // listener.
                    clickListener.onNextButtonClick(context, phoneEditText.getText().toString());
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

        KeyboardUtils.showKeyboard(context, phoneEditText);

    }

    /**
     * Needs nextButton, so call it only after inflation.
     */
    public void setNextButtonEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
    }


    public void setPhoneNumberInputViewClickListener(OnPhoneNumberInputViewClickListener onPhoneNumberInputViewClickListener) {
        this.clickListener = onPhoneNumberInputViewClickListener;
    }


    public interface OnPhoneNumberInputViewClickListener {

        public void onProvisionTextClick(Context context);

        public void onNextButtonClick(Context context, String phoneNumber);
    }
}
