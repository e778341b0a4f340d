/*
 * Login form that is wired up only after its XML children are inflated. onFinishInflate looks up
 * the phone and password fields and the buttons, attaches the click handlers and opens the
 * keyboard on the phone field. Login, forgot-password and sign-up clicks go to the one
 * OnLoginViewClickListener together with the constructor's context, while cancel pops the top
 * fragment directly. getPassword, setAccount and setLoginButtonEnable must wait until inflation is
 * done, and release closes the keyboard that inflation opened.
 */
package com.base.common.gui.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.base.common.R;
import com.base.common.tools.KeyboardUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class LoginView extends LinearLayout {

    private EditText phoneEditText;
    private EditText passwordEditText;
    private View loginButton;
    private View forgetPasswordButton;
    private View signUpButton;
    private View cancelButton;
    private OnLoginViewClickListener clickListener;
    /**
     * Starts false, so the first tap on the eye icon reveals the password, and each later tap
     * flips it.
     */
    private boolean passwordVisible;
    /**
     * Kept from the constructor and handed to every listener callback.
     */
    private Context context;

    public LoginView(Context context) {
        this(context, null);
    }


    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
    }

    /**
     * Reads the live text of the field, so it throws NullPointerException if called before
     * onFinishInflate has assigned passwordEditText.
     */
    public String getPassword() {
        return passwordEditText.getEditableText().toString();

    }

    public void setAccount(String phone, String password) {
        phoneEditText.setText(phone);
        passwordEditText.setText(password);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        loginButton = findViewById(R.id.login_button_login);
        phoneEditText = (EditText) findViewById(R.id.login_view_et_phone);
        passwordEditText = (EditText) findViewById(R.id.login_view_et_pw);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // A click made before a listener is set is dropped. The phone text is passed as
                // the userName argument.
                if (clickListener != null) {
                    clickListener.onLoginButtonClick(context, phoneEditText.getText().toString(), passwordEditText.getText().toString());
                }
            }
        });


        forgetPasswordButton = findViewById(R.id.login_view_forget_password_btn);
        forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (clickListener != null) {
                    clickListener.onForgetButtonClick(context);
                }
            }
        });


        signUpButton = findViewById(R.id.login_view_sing_up_btn);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (clickListener != null) {
                    clickListener.onSingUpButtonClick(context);
                }
            }
        });

        cancelButton = findViewById(R.id.login_view_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                FragmentManager.getInstance().popTopFragment();
            }
        });

        findViewById(R.id.imgSeePw).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Toggle password visibility while keeping the cursor selection
                passwordVisible = !passwordVisible;
                // Changing the input type can move the cursor, so the selection is read first and
                // put back right after.
                int selectionStart = passwordEditText.getSelectionStart();
                int selectionEnd = passwordEditText.getSelectionEnd();
                passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | (passwordVisible ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
                passwordEditText.setSelection(selectionStart, selectionEnd);
            }
        });


        // The keyboard opens as soon as the view is inflated, and release is the call that hides
        // it again.
        KeyboardUtils.showKeyboard(context, phoneEditText);
    }

    /**
     * Closes the keyboard the view opened when it was inflated.
     */
    public void release() {
        KeyboardUtils.hideKeyboard(getContext(), phoneEditText);
    }

        /**
         * Works only after inflation, because loginButton is null until onFinishInflate runs.
         */
        public void setLoginButtonEnable(boolean enable) {
        loginButton.setEnabled(enable);
    }


    public void setOnLoginViewClickListener(OnLoginViewClickListener onLoginViewClickListener) {
        this.clickListener = onLoginViewClickListener;
    }


    /**
     * All three callbacks receive the context saved in the constructor, not the clicked view.
     */
    public interface OnLoginViewClickListener {

        public void onLoginButtonClick(Context context, String userName, String password);


        public void onSingUpButtonClick(Context context);

        public void onForgetButtonClick(Context context);


    }
}
