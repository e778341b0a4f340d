/*
 * Handles the reply to the reset-password token request sent when the user taps next with a phone
 * number. On success it takes the token from the parsed result and opens ValidateCodeFragment with
 * the phone number, the token and the reset action. In both outcomes it enables the next button
 * again.
 */
package com.allerel.gui.fragment;

import android.os.Bundle;

import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.intent.IntentHelper;
import com.base.framework.log.Logger;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;

class FindPasswordFragment$1$1 extends BaseFragment.FragmentNetRequestCallback {
  final FindPasswordFragment$1 this$1;
  /**
   * Phone number from the tap that started this request, so onSucceeded forwards the same number
   * the token was requested for.
   */
  final String editTextString;

  FindPasswordFragment$1$1(FindPasswordFragment$1 param1, String paramString)
  {
    param1.this$0.super();
    this.this$1 = param1;
    this.editTextString = paramString;
  }
  
  protected void onSucceeded(ObjectContainer paramObjectContainer)
  {
    Logger.getInstance().log("FindPasswordFragment", "onSuccess: objectContainer count=%s", new Object[] { Integer.valueOf(paramObjectContainer.getCount()) });
    // getClassT names ValidateCodeFragment.Token as the result type, which matches this cast; a
    // result of any other type would throw ClassCastException here.
    String str = ((ValidateCodeFragment.Token)paramObjectContainer.getResult()).token;
    Bundle localBundle = new Bundle();
    localBundle.putString("phone_num", this.editTextString);
    localBundle.putString("token", str);
    localBundle.putString("validateCodeAction", "restPassword");
    FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createIntent(ValidateCodeFragment.class, localBundle, true), 300L);
    this.this$1.this$0.phoneNumberInputView.setNextButtonEnabled(true);
  }
  
  protected void onFailed(HttpException paramHttpException, String paramString1, String paramString2)
  {
    // Failures only enable the button again and show nothing else from this class.
    this.this$1.this$0.phoneNumberInputView.setNextButtonEnabled(true);
  }
  
  public boolean getUseJsonParse()
  {
    return true;
  }
  
  protected Class getClassT()
  {
    return ValidateCodeFragment.Token.class;
  }
}
