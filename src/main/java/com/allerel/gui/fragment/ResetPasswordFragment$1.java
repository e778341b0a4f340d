/*
 * Handles the reset-password response: success logs, re-enables the next button, toasts and
 * navigates to LoginFragment, while failure only re-enables the button.
 */
package com.allerel.gui.fragment;

import com.base.common.tools.ToastUtil;
import com.base.framework.log.Logger;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;

class ResetPasswordFragment$1 extends BaseFragment.FragmentNetRequestCallback {
    final ResetPasswordFragment fragment;

    ResetPasswordFragment$1(ResetPasswordFragment fragment) {
        // FragmentNetRequestCallback is an inner class of BaseFragment, so the qualified super
        // call supplies the fragment as its enclosing instance.
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    protected void onSucceeded(ObjectContainer objectContainer) {
        Logger.getInstance().log("ResetPasswordFragment","resetPassword success %s",objectContainer.toString());
        fragment.formView.setNextButtonEnabled(true);
        ToastUtil.show(R.string.set_success);
        fragment.navigator.navigateTo(LoginFragment.class);

    }


    @Override
    protected void onFailed(HttpException e, String s, String s1) {
        fragment.formView.setNextButtonEnabled(true);
    }
}
