/*
 * Listener for the phone-number view on the forgot-password screen. An empty number shows a toast
 * and stops there. Any other number is sent to userManager for a reset-password token, and
 * FindPasswordFragment$1$1 handles the reply.
 */
package com.allerel.gui.fragment;

import android.content.Context;
import android.text.TextUtils;

import com.base.common.gui.widget.PhoneNumberInputView;
import com.base.common.tools.ToastUtil;
import com.allerel.R;

class FindPasswordFragment$1
  implements PhoneNumberInputView.OnPhoneNumberInputViewClickListener
{
  final ForgetPasswordFragment this$0;

  FindPasswordFragment$1(ForgetPasswordFragment paramForgetPasswordFragment)
  {
    this.this$0 = paramForgetPasswordFragment;
  }
  
  public void onNextButtonClick(Context paramContext, String paramString)
  {
    if (TextUtils.isEmpty(paramString))
    {
      ToastUtil.showMessage(this.this$0.getContext().getString(R.string.input_phone), false);
      return;
    }
    // A new callback is made for each tap and holds that tap's number.
    this.this$0.userManager.getResetPasswordToken(paramString, new FindPasswordFragment$1$1(this, paramString));
  }
  
  /**
   * Taps on the provision text are ignored.
   */
  public void onProvisionTextClick(Context paramContext) {}
}
