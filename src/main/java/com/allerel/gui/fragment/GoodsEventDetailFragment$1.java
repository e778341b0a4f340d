/*
 * Routes commands from the event page's WebView to native actions. The middle part picks the
 * action and the third part is its argument. article, banner and findmore load another page in the
 * same WebView, goodsios opens GoodsDetailFragment with the goods id and the event's start and end
 * times, and playvideo opens VideoFragment.
 */
package com.allerel.gui.fragment;

import android.os.Bundle;

import com.base.common.gui.widget.WebView;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.intent.IntentHelper;
import com.allerel.AddressDataSource;

class GoodsEventDetailFragment$1
  implements WebView.OnLoadUrlListener
{
  final EventDetailFragment this$0;

  GoodsEventDetailFragment$1(EventDetailFragment paramEventDetailFragment)
  {
    this.this$0 = paramEventDetailFragment;
  }
  
  public void onLoadUrl(String paramString)
  {
    // The page sends commands as "prefix::action::argument"
    String[] arrayOfString = paramString.split("::");
    // A URL with fewer than three parts, such as x::article, does nothing.
    if (arrayOfString.length >= 3)
    {
      Bundle localBundle;
      switch (arrayOfString[1])
      {
      case "article": 
        // For example, x::article::7 loads ARTICLE_URL followed by 7.
        this.this$0.webView.loadUrl(AddressDataSource.ARTICLE_URL + arrayOfString[2]);
        break;
      case "goodsios": 
        localBundle = new Bundle();
        localBundle.putString("goodsID", arrayOfString[2]);
        localBundle.putLong("goodsStartTime", this.this$0.goodsEvent.getStartTime());
        localBundle.putLong("goodsEndTime", this.this$0.goodsEvent.getEndTime());
        FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createIntent(GoodsDetailFragment.class, localBundle, true), 300L);
        break;
      case "playvideo": 
        localBundle = new Bundle();
        localBundle.putString("videoUrl", arrayOfString[2]);
        FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createIntent(VideoFragment.class, localBundle, true), 300L);
        break;
      case "banner": 
      // banner and findmore share one branch and load the argument as a full URL.
      case "findmore": 
        this.this$0.webView.loadUrl(arrayOfString[2]);
        break;
      default: 
        break;
      }
    }
  }
}
