/*
 * Handles the sign-up code response. The result is read as a ValidateCodeFragment.Token, and its
 * token, together with the string captured at construction, goes to fragment.onTokenReceived. A
 * failure only re-enables the form's next button.
 */
package com.allerel.gui.fragment;

import com.base.framework.log.Logger;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;

class SingUpFragment$1 extends BaseFragment.FragmentNetRequestCallback {
    final SingUpFragment fragment;
    final String editTextString;

    SingUpFragment$1(SingUpFragment fragment, String editTextString) {
        // The inner superclass needs an enclosing BaseFragment, which the qualified super call
        // supplies.
        fragment.super();
        this.fragment = fragment;
        // The string is fixed when the request starts, so later edits do not change what
        // onTokenReceived gets.
        this.editTextString = editTextString;
    }

    @Override
    protected void onSucceeded(ObjectContainer objectContainer) {
        Logger.getInstance().log("SingUpFragment","onSuccess: objectContainer count=%s",objectContainer.getCount());
        ValidateCodeFragment.Token token=(ValidateCodeFragment.Token) objectContainer.getResult();
       fragment.onTokenReceived( editTextString,token.token);
    }


    @Override
    protected void onFailed(HttpException e, String s, String s1) {
         fragment.formView.setNextButtonEnabled(true);
    }

    @Override
    protected Class getClassT() {
        return ValidateCodeFragment.Token.class;
    }
}
