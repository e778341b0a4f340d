/*
 * Edits one cash-out account of a Wallet. The caller passes the wallet and an account type under
 * "add_cash_account", where 1 selects the wx form and other values select the alipay form. On load
 * it may request a validation code, and the user can request more through the code button. Saving
 * checks the password, code, account and name in turn, writes the values into the shared wallet
 * and sends it with WalletManager.submitRefund. Success broadcasts the wallet as
 * "add_cash_account_success", which WalletCashFragment rebinds, and pops this fragment; failure
 * enables the save button again.
 */
package com.allerel.gui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.base.common.UserSession;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.gui.widget.ValidateCodeButton;
import com.base.common.tools.KeyboardUtils;
import com.base.common.tools.StringUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.log.LoggerImpl;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.TextUtil;
import com.allerel.manager.WalletManager;
import com.allerel.obj.Wallet;

public class WalletEditCashAccountFragment extends BaseFragment implements View.OnClickListener, ValidateCodeButton.OnValidateCodeButtonClickListener {

    private EditText passwordEdit;
    private EditText validateCodeEdit;
    private EditText nameEdit;
    private EditText accountEdit;
    private View saveButton;
    private Wallet wallet;
    private WalletManager walletManager;
    private ValidateCodeButton validateCodeButton;
    /**
     * Copied from the "add_cash_account" argument in onAttach; 1 means wx, and anything else means
     * alipay.
     */
    private int accountType;

    @Override
    protected boolean postLazyLoad() {
        // A code is requested automatically only when UserSession reports a countdown of 0, so
        // reopening the screen while a countdown runs sends no request.
        if (UserSession.getInstance().getCodeCountdown() == 0) {
            walletManager.requestValidateCode(hostContext, new ValidateCodeCallback());
        }
        return false;
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        TitleViewBuilder titleBuilder = new TitleViewBuilder(this.hostContext);
        titleBuilder.showRightButton();
        View view = inflater.inflate(R.layout.fragment_edit_cash_account, null);
        this.passwordEdit = (EditText) view.findViewById(R.id.edit_cash_account_password_et);
        this.validateCodeEdit = (EditText) view.findViewById(R.id.edit_cash_account_validate_code_et);
        this.validateCodeButton = (ValidateCodeButton) view
            .findViewById(R.id.edit_cash_account_validate_code_button);
        // Code requests from this button arrive through onValidateCodeButtonClick rather than
        // through onClick.
        validateCodeButton.setValidateCodeViewListener(this);
        this.accountEdit = (EditText) view.findViewById(R.id.edit_cash_account_input_et);
        this.nameEdit = (EditText) view.findViewById(R.id.edit_cash_name_input_et);
        ImageView iconView = (ImageView) view.findViewById(R.id.edit_cash_account_icon_wx);
        this.saveButton = view.findViewById(R.id.edit_cash_account_save_button);
        this.saveButton.setOnClickListener(this);

        // Depends on accountType having been set in onAttach. Type 1 only sets the wx title, while
        // other types switch the title, icon and account hint to alipay.
        if (this.accountType == 1) {
            titleBuilder.titleResource(R.string.edit_wx_account);
        } else {
            titleBuilder.titleResource(R.string.edit_zfb_account);
            iconView.setImageResource(R.mipmap.icon_cash_zfb);
            this.accountEdit.setHint(R.string.input_zfb_account);
        }
        // Opens the keyboard on the password field, the first field checked on save; onDetach
        // hides it again.
        KeyboardUtils.showKeyboard(this.hostContext, this.passwordEdit);
        return new RefreshLoadLayout(this.hostContext, titleBuilder.getTitleView(), view, null, null, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Bundle.getInt yields 0 when the key is missing, which selects the alipay form; the
        // wallet read below is dereferenced on save, so it must be present.
        this.accountType = this.getArguments().getInt("add_cash_account");
        this.wallet = (Wallet) this.getArguments().getSerializable("wallet");
        this.walletManager = WalletManager.getInstance();
        this.walletManager.loadWalletInfo(getHostActivity(), this.databaseManager);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        KeyboardUtils.hideKeyboard(this.hostContext, this.passwordEdit);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.edit_cash_account_validate_code_button:
                this.walletManager.requestValidateCode(hostContext, new ValidateCodeCallback());
                break;
            case R.id.edit_cash_account_save_button:
                // Fields are checked top to bottom, stopping at the first failure with its toast:
                // password, code, account and name, and then the name must pass
                // TextUtil.isAllChinese.
                if (TextUtils.isEmpty(this.passwordEdit.getText().toString())) {
                    ToastUtils.showToastRes(R.string.input_password);
                } else if (TextUtils.isEmpty(this.validateCodeEdit.getText().toString())) {
                    ToastUtils.showToastRes(R.string.input_validate_code);
                } else if (TextUtils.isEmpty(this.accountEdit.getText().toString())) {
                    ToastUtils.showToastRes(R.string.input_cash_account);
                } else if (TextUtils.isEmpty(this.nameEdit.getText().toString())) {
                    ToastUtils.showToastRes(R.string.input_cash_name);
                } else if (!TextUtil.isAllChinese(this.nameEdit.getText().toString())) {
                    ToastUtils.showToastRes(R.string.input_chinese_name);
                } else {
                    // Type 1 writes only the wx account, while other types write the alipay
                    // account and name; both values are trimmed first.
                    if (this.accountType == 1) {
                        this.wallet.setWxAccount(this.accountEdit.getText().toString().trim());
                    } else {
                        this.wallet.setAlipayAccount(this.accountEdit.getText().toString().trim());
                        this.wallet.setAlipayName(this.nameEdit.getText().toString().trim());
                    }
                    // The wallet's last account type becomes this form's type, for example "1" for
                    // the wx form.
                    this.wallet.setLastAccountType(String.valueOf(accountType));
                    // The wallet carries the StringUtils.md5 result of the password rather than
                    // the typed text, along with the code as entered.
                    this.wallet.setUserPassword(StringUtils.md5(this.passwordEdit.getText().toString()));
                    this.wallet.setCode(this.validateCodeEdit.getText().toString());
                    // Stays disabled unless the request fails; on success the fragment closes
                    // instead.
                    saveButton.setEnabled(false);

                    this.walletManager.submitRefund(this.hostContext, this.wallet, new FragmentNetRequestCallback() {
                        @Override
                        protected void onSucceeded(ObjectContainer container) {
                            logger.debugFormat("WalletEditCashAccountFragment", "updateCashAccount onSucceeded %s", container.toString());
                            ToastUtils.showToastRes(R.string.edit_success);
                            // Sends the same wallet object that was edited above;
                            // WalletCashFragment reads it as the first element of the first
                            // argument array.
                            contentUpdateManager.notifyContentUpdate("add_cash_account_success", wallet);
                            fragmentStack.popTopFragment();
                        }

                        @Override
                        protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                            saveButton.setEnabled(true);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onValidateCodeButtonClick() {
        // Each press sends a new code request, and a successful result is only logged.
        this.walletManager.requestValidateCode(hostContext, new ValidateCodeCallback());
    }

    /**
     * Shared by the automatic request in postLazyLoad and the button-driven requests; a successful
     * response is only written to the debug log.
     */
    private class ValidateCodeCallback extends FragmentNetRequestCallback {
        @Override
        protected void onSucceeded(ObjectContainer container) {
            LoggerImpl.getInstance().debugFormat("WalletEditCashAccountFragment", "ValidateCodeCallback onSucceeded %s", container.toString());
        }

        @Override
        protected void onFailed(HttpException httpException, String errtype, String errmsg) {

        }
    }
}
