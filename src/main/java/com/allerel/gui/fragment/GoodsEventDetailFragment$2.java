/*
 * Back button for the event page. It steps back through the WebView history while there is any,
 * and leaves the fragment only once the WebView cannot go back.
 */
package com.allerel.gui.fragment;

import android.view.View;

import com.base.framework.gui.fragment.FragmentManager;

class GoodsEventDetailFragment$2
  implements View.OnClickListener
{
  final EventDetailFragment this$0;

  GoodsEventDetailFragment$2(EventDetailFragment paramEventDetailFragment)
  {
    this.this$0 = paramEventDetailFragment;
  }
  
  public void onClick(View paramView)
  {
    if (!this.this$0.webView.canGoBack())
    {
      FragmentManager.getInstance().goBack();
      return;
    }
    this.this$0.webView.goBack();
  }
}
