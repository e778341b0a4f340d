/*
 * Runs the verification-code step for either sign-up or password reset, chosen by the
 * validateCodeAction argument read in onAttach. createContentView puts the phone number into a
 * ValidateCodeView and makes this fragment its listener. A code request stores the server's token
 * in the token field. The next button sends the phone, the code and that token to the matching
 * verify URL, and a successful verify passes the new token and the phone on to RegisterFm or
 * ResetPwd. The next button stays disabled until the verify either fails or navigates.
 */
package com.allerel.gui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.ValidateCodeView;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.AddressDataSource;
import com.allerel.R;
import com.allerel.gui.fragment.login.RegisterFm;
import com.allerel.gui.fragment.login.ResetPwd;
import com.allerel.manager.UserManager;

public class ValidateCodeFragment extends BaseFragment
        implements ValidateCodeView.ValidateCodeViewListener,AddressDataSource {
    /**
     * "newUser" selects the sign-up request and verify URL, and any other value selects the reset
     * ones. After verify, only the exact value "restPassword" opens ResetPwd.
     */
    private String validateCodeAction;
    ValidateCodeView validateCodeView;
    private String phoneNum;
    /**
     * Starts from the "token" argument, is replaced by each successful code request, and is sent
     * with every verify.
     */
    String token;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // All three fields are filled here, before createContentView reads phoneNum. Without
        // arguments they stay null.
        final Bundle bundle=getArguments();
        if(bundle!= null){
            phoneNum=bundle.getString("phone_num");
            validateCodeAction=bundle.getString("validateCodeAction");
            token=bundle.getString("token");
        }
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(final LayoutInflater inflater,
                                                       final ViewGroup container,
                                                       final Bundle savedInstanceState) {
        validateCodeView = (ValidateCodeView) inflater.inflate(R.layout.validate_code_view,null);
        validateCodeView.setValidateCodeViewClickListener(this);

        validateCodeView.setPhone(phoneNum);
        return new RefreshLoadLayout(hostContext,null,validateCodeView,null,null,null);
    }

    @Override
    protected boolean postLazyLoad() {
        // Nothing loads on lazy load; every request here starts from a button click.
        return false;
    }

    @Override
    public void onCodeButtonClick(Context context) {

        // A failed code request leaves token unchanged and shows nothing.
        final FragmentNetRequestCallback requestCallback=new FragmentNetRequestCallback() {
            @Override
            protected void onSucceeded(ObjectContainer objectContainer) {
                final Token token=(Token) objectContainer.getResult();
                final String token1=token.token;
                // The local Token variable hides the field, hence the qualified this. The next
                // verify then sends this newest token.
                ValidateCodeFragment.this.token=token1;
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {

            }

            @Override
            protected Class getClassT() {
                return Token.class;
            }
        };
        if(validateCodeAction.equals("newUser")){
            UserManager.getInstance().requestSignUpCode(phoneNum,requestCallback);
        }else{
            UserManager.getInstance().requestResetPasswordCode(phoneNum,requestCallback);
        }
    }

    @Override
    public void onNextButtonClick(Context context, String numberCode) {
        // A null or empty code only shows a toast and sends no request.
        if (TextUtils.isEmpty(numberCode)) {
            ToastUtils.showToastRes(R.string.input_validate_code);
        } else {
            // Disabled so repeated taps cannot start several verifies. It is re-enabled in
            // onFailed or in navigateWithToken.
            validateCodeView.setNextButtonEnabled(false);
            showLoading();
            String url;
            url=validateCodeAction.equals("newUser")? VERIFY_NEW_USER_CODE_URL:VERIFY_RESET_PASSWORD_CODE_URL;
            UserManager.getInstance().verifyCode(url,phoneNum, numberCode, token, new FragmentNetRequestCallback() {
                @Override
                protected void onSucceeded(ObjectContainer objectContainer) {
                    final Token token=(Token) objectContainer.getResult();
                    final String token1=token.token;
                    navigateWithToken(token1);
                }
                @Override
                public boolean getUseJsonParse() {
                    return true;
                }

                @Override
                protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                    validateCodeView.setNextButtonEnabled(true);
                }

                @Override
                protected Class getClassT() {
                    return Token.class;
                }



            });
        }
    }

    /**
     * Re-enables the button and hides the dialog, then passes the phone under "phone" and the
     * token under "token" to the next fragment.
     */
    private void navigateWithToken(String token){

            validateCodeView.setNextButtonEnabled(true);
            hideLoading();

                Bundle bundle=new Bundle();
                bundle.putString("phone",phoneNum);
                bundle.putString("token",token);

                // a new user goes on to set a password, otherwise to reset it
                if(validateCodeAction.equals("newUser")) {
                    final Intent intent = IntentHelper.getInstance().createSingleIntent(RegisterFm.class,bundle,true);
                    FragmentManager.getInstance().startFragment(intent,300L);
                }else if(validateCodeAction.equals("restPassword")){
                    final Intent intent = IntentHelper.getInstance().createSingleIntent(ResetPwd.class,bundle,true);
                    FragmentManager.getInstance().startFragment(intent,300L);
                }

    }

    /**
     * Result type of the code and verify requests in this fragment; only its token string is read.
     */
    public static class Token extends AbstractBaseObj{
        public String token;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // validateCodeView is assigned in createContentView, which must have run before this
        // point.
        validateCodeView.release();
    }
}
