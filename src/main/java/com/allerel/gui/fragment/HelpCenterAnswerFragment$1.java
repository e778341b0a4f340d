/*
 * Shows a help-center answer. The reply, parsed as BaseNetReult, has its info rendered from HTML
 * into answerView, and then the loading indicator is hidden. A failed request shows the
 * load-failed state.
 */
package com.allerel.gui.fragment;

import android.text.Html;

import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.obj.BaseNetReult;

class HelpCenterAnswerFragment$1
  extends BaseFragment.FragmentNetRequestCallback
{
  final HelpCenterAnswerFragment this$0;

  HelpCenterAnswerFragment$1(HelpCenterAnswerFragment paramHelpCenterAnswerFragment)
  {
    paramHelpCenterAnswerFragment.super();
    this.this$0 = paramHelpCenterAnswerFragment;
  }
  
  protected void onFailed(HttpException paramHttpException, String paramString1, String paramString2)
  {
    this.this$0.showLoadFailed(true);
  }
  
  protected void onSucceeded(ObjectContainer paramObjectContainer)
  {
    // A null result leaves the loading indicator showing.
    if (paramObjectContainer.getResult() != null)
    {
      this.this$0.answerView.setText(Html.fromHtml(((BaseNetReult)paramObjectContainer.getResult()).info));
      this.this$0.hideLoading();
    }
  }
  
  protected Class getClassT()
  {
    return BaseNetReult.class;
  }
}
