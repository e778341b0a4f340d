/*
 * Shows a withdrawal form for the Wallet passed in under "wallet". It displays the balance, lets
 * the user pick the wx or alipay account through two radios, and checks the typed amount against
 * the balance on every edit. Account editing goes out to WalletEditCashAccountFragment, or to
 * WalletAddCashAccountFragment when no wx account exists, carrying the wallet and an account type.
 * The result comes back through the "add_cash_account_success" content update, which rebinds the
 * screen. Submitting validates the amount and account, sends the wallet through
 * WalletManager.submitCash, saves the returned wallet, broadcasts its new balance as
 * "take_balance_success" and closes the fragment.
 */
package com.allerel.gui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.tools.KeyboardUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.update.DataObserver;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.ApiUrls;
import com.allerel.R;
import com.allerel.manager.WalletManager;
import com.allerel.obj.Wallet;

import java.util.List;

/**
 * Acts as its own click and checked-change listener, and onClick and onCheckedChanged dispatch on
 * the view id; the wallet field is shared mutable state written by the radios, the update observer
 * and the submit path.
 */
public class WalletCashFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, ApiUrls {

    private TitleViewBuilder titleBuilder;
    private View submitButton;
    private TextView balanceText;
    private View allButton;
    private TextView wxAccountText;
    private TextView alipayAccountText;
    private RadioButton wxRadio;
    private RadioButton alipayRadio;
    /**
     * Selected account type, 1 for the wx radio and 2 for the alipay radio; it starts at 2 to
     * match the alipay default set in createContentView and is passed as "add_cash_account" to the
     * edit screen.
     */
    private int accountType = 2;
    private Wallet wallet;
    private EditText amountEdit;
    private View wxLayout;
    private View alipayLayout;
    private WalletManager walletManager;

    /**
     * Opens WalletEditCashAccountFragment for the currently selected account type with the shared
     * wallet; bindWallet attaches it to the title's right button only when needsAccountSetup is
     * false, and the alipay row calls it directly.
     */
    private View.OnClickListener editAccountListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            Bundle bundle = new Bundle();
            bundle.putSerializable("wallet", wallet);
            bundle.putInt("add_cash_account", accountType);
            FragmentManager.getInstance().startFragment(IntentHelper.getInstance()
                .createSingleIntent(WalletEditCashAccountFragment.class, bundle, true), 300L);
        }
    };

    @Override
    protected boolean postLazyLoad() {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle arguments = this.getArguments();
        // The fragment must be started with arguments holding a Wallet under "wallet";
        // createContentView and every handler dereference it.
        this.wallet = (Wallet) arguments.getSerializable("wallet");
        // Listens for the "add_cash_account_success" update that WalletEditCashAccountFragment
        // sends after a successful save; the first element of the first argument array is the
        // updated wallet, which replaces the field and is rebound.
        this.addContentUpdate(new DataObserver() {
            @Override
            public void onContentUpdated(List<Object[]> arguments) {
                Wallet wallet = (Wallet) arguments.get(0)[0];
                // Setting the last type to "2" makes the type check in needsAccountSetup pass and
                // lets bindWallet select the alipay radio.
                wallet.setLastAccountType("2");
                WalletCashFragment.this.wallet = wallet;
                bindWallet(wallet);
            }

            @Override
            public String getKey() {
                return "add_cash_account_success";
            }

            @Override
            public boolean isActive() {
                // Reports the fragment's inherited active flag to the update manager.
                return active;
            }
        });
        this.walletManager = WalletManager.getInstance();
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        this.titleBuilder = new TitleViewBuilder(this.hostContext);
        this.titleBuilder.leftImage(R.mipmap.icon_arrow_left).rightTextResource(R.string.edit_cash_account)
            .titleResource(R.string.cash);

        View view = inflater.inflate(R.layout.fragment_wallet_cash, null);
        this.submitButton = view.findViewById(R.id.wallet_cash_button);
        this.submitButton.setOnClickListener(this);
        final TextView accountBalanceText = (TextView) view.findViewById(R.id.account_balance_text);
        this.amountEdit = (EditText) view.findViewById(R.id.wallet_cash_et);
        // Re-checks the amount after each edit. With a balance of 100, typing 150 shows no_balance
        // in the price_text colour and disables submit, while typing 80 restores the
        // accountBalance label in black_text and enables it. Empty text changes neither the label
        // nor the button.
        this.amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable)) {
                    double delt = 0;
                    try {
                        // Text that is not a number leaves delt at 0, which takes the
                        // within-balance branch; a negative value such as -5 takes it too. The
                        // submit handler later rejects both as not above zero.
                        delt = Double.valueOf(editable.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (delt > wallet.getAccountBalance()) {
                        accountBalanceText.setText(R.string.no_balance);
                        accountBalanceText.setTextColor(getHostActivity().getResources().getColor(R.color.price_text));
                        submitButton.setEnabled(false);
                    } else {
                        accountBalanceText.setText(R.string.accountBalance);
                        accountBalanceText.setTextColor(getHostActivity().getResources().getColor(R.color.black_text));
                        submitButton.setEnabled(true);
                    }
                }
            }
        });
        this.balanceText = (TextView) view.findViewById(R.id.wallet_cash_text);
        this.allButton = view.findViewById(R.id.wallet_cash_all_button);
        this.allButton.setOnClickListener(this);
        this.wxAccountText = (TextView) view.findViewById(R.id.wallet_cash_text_wx);
        this.alipayAccountText = (TextView) view.findViewById(R.id.wallet_cash_text_zfb);
        this.wxRadio = (RadioButton) view.findViewById(R.id.cash_rb_wx);
        this.alipayRadio = (RadioButton) view.findViewById(R.id.cash_rb_zfb);
        this.wxRadio.setOnCheckedChangeListener(this);
        this.alipayRadio.setOnCheckedChangeListener(this);
        this.wxLayout = view.findViewById(R.id.wallet_cash_wx_layout);
        this.wxLayout.setOnClickListener(this);
        this.alipayLayout = view.findViewById(R.id.wallet_cash_zfb_layout);
        this.alipayLayout.setOnClickListener(this);

        // 默认支付宝
        this.wallet.setLastAccountType("2");
        // bindWallet writes to the title builder and to every view looked up above, so it must run
        // after all of them are assigned.
        this.bindWallet(this.wallet);
        return new RefreshLoadLayout(this.hostContext, this.titleBuilder.getTitleView(), view, null, null, null);
    }

    /**
     * Fills the title button, account labels, radio selection and balance from a wallet; it is
     * called at view creation and again for each account-update notification.
     */
    private void bindWallet(Wallet wallet) {
        // An incomplete alipay setup leaves the right button with no listener, while a complete
        // one labels it edit_cash_account and wires editAccountListener.
        if (needsAccountSetup(wallet)) {
            titleBuilder.showRightButton();
            titleBuilder.rightClickListener(null);
        } else {
            titleBuilder.rightTextResource(R.string.edit_cash_account);
            titleBuilder.rightClickListener(editAccountListener);
        }

        // The wx radio is made visible when a wx account exists.
        if (!TextUtils.isEmpty(wallet.getWxAccount())) {
            wxAccountText.setText(wallet.getWxAccount());
            wxRadio.setVisibility(View.VISIBLE);
        }

        if (!needsAccountSetup(wallet)) {
            alipayAccountText.setText(wallet.getAlipayAccount());
        }

        // A last type of "1" checks the wx radio and any other non-empty value checks the alipay
        // radio; checking fires onCheckedChanged, which updates accountType and the wallet's last
        // type.
        String lastAccountType = wallet.getLastAccountType();
        if (!TextUtils.isEmpty(lastAccountType)) {
            if (lastAccountType.equals("1")) {
                this.wxRadio.setChecked(true);
            } else {
                this.alipayRadio.setChecked(true);
            }
        }


        this.alipayRadio.setChecked(true);

        balanceText.setText(String.valueOf(wallet.getAccountBalance()));
    }

    /**
     * True when the alipay account or name is empty, when the two are equal, or when no last
     * account type is set. For example, account "abc" with name "abc" still counts as unset. Only
     * the alipay fields are checked, so a wallet with just a wx account still needs setup.
     */
    private boolean needsAccountSetup(Wallet wallet) {
        return TextUtils.isEmpty(wallet.getAlipayAccount()) || TextUtils.isEmpty(wallet.getAlipayName())
            || wallet.getAlipayAccount().equals(wallet.getAlipayName())
            || TextUtils.isEmpty(wallet.getLastAccountType());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the soft keyboard that the amount field may have opened.
        KeyboardUtils.hideKeyboard(hostContext, this.amountEdit);
    }

    @Override
    @Instrumented
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        VdsAgent.onCheckedChanged(this, buttonView, isChecked);
        // Unchecking the other radio keeps at most one of the pair checked. Only the checked side
        // updates accountType and the wallet's last type, so the uncheck event it triggers changes
        // nothing.
        switch (buttonView.getId()) {
            case R.id.cash_rb_wx:
                if (isChecked) {
                    this.alipayRadio.setChecked(false);
                    accountType = 1;
                    this.wallet.setLastAccountType(String.valueOf(1));
                }
                break;
            case R.id.cash_rb_zfb:
                if (isChecked) {
                    this.wxRadio.setChecked(false);
                    accountType = 2;
                    this.wallet.setLastAccountType(String.valueOf(2));
                }
                break;
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.wallet_cash_all_button:
                // Fills the field with the whole balance; this passes through the text watcher,
                // which enables submit because the amount is not greater than the balance.
                this.amountEdit.setText(String.valueOf(this.wallet.getAccountBalance()));
                break;
            case R.id.wallet_cash_wx_layout:
                // Without a wx account, the row opens WalletAddCashAccountFragment with type 1 and
                // returns, leaving the radios unchanged; with one, it just selects the wx radio.
                if (TextUtils.isEmpty(this.wallet.getWxAccount())) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("wallet", this.wallet);
                    bundle.putInt("add_cash_account", 1);
                    FragmentManager.getInstance().startFragment(IntentHelper.getInstance()
                        .createSingleIntent(WalletAddCashAccountFragment.class, bundle, true), 300L);
                    return;
                }
                this.wxRadio.setChecked(true);
                break;
            case R.id.wallet_cash_zfb_layout:
                // Reuses the edit listener, which opens the edit screen for the currently selected
                // accountType.
                this.editAccountListener.onClick(null);
                break;
            case R.id.wallet_cash_button:
                // Checks run in order: empty amount, incomplete alipay account, then a parsed
                // amount not above zero. Each failure ends with a toast and sends no request.
                if (TextUtils.isEmpty(this.amountEdit.getText().toString())) {
                    ToastUtils.showToastRes(R.string.input_cash);
                } else if (needsAccountSetup(wallet)) {
                    ToastUtils.showToastRes(R.string.set_account_type);
                } else {

                    double balance = 0;
                    try {
                        balance = Double.valueOf(this.amountEdit.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (balance <= 0) {
                        ToastUtils.showToast("请正确输入提现金额");
                        return;
                    }

                    // Disabled so that repeated taps cannot send a second request; onSucceeded and
                    // onFailed both enable it again.
                    this.submitButton.setEnabled(false);
                    // setBalance carries the requested amount, for example 50 for the typed "50",
                    // not the account balance.
                    this.wallet.setBalance(balance);
                    // 提现账户类型固定为支付宝
                    this.wallet.setLastAccountType("2");
                    this.walletManager.submitCash(hostContext, this.wallet, new FragmentNetRequestCallback() {
                        @Override
                        protected Class getClassT() {
                            return Wallet.class;
                        }

                        @Override
                        protected void onSucceeded(ObjectContainer container) {
                            List wallets = container.getValues();
                            if (wallets != null && !wallets.isEmpty()) {
                                Wallet item = (Wallet) wallets.get(0);
                                // Broadcasts the first returned wallet's account balance under
                                // "take_balance_success"; an empty or null value list skips the
                                // broadcast but still shows success and closes the fragment.
                                contentUpdateManager.notifyContentUpdate("take_balance_success", item.getAccountBalance());
                            }
                            ToastUtils.showToastRes(R.string.cash_success);
                            submitButton.setEnabled(true);
                            fragmentStack.popTopFragment();
                        }

                        @Override
                        protected void updateDateBase(ObjectContainer container) {
                            List wallets = container.getValues();
                            if (wallets != null && !wallets.isEmpty()) {
                                Wallet item = (Wallet) wallets.get(0);
                                // Stores the first returned wallet through databaseManager; any
                                // further entries are ignored.
                                databaseManager.saveOrUpdate(item);
                            }
                        }

                        @Override
                        protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                            submitButton.setEnabled(true);
                        }
                    });
                }
                break;
        }
    }
}
