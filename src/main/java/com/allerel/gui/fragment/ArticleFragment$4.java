/*
 * Handles the article share response. The first returned item supplies the share content: a link
 * built from shareUrlPrefix, the fragment's articleUrl and a share=1 query, plus the item's
 * picture, title and remark. The picture is then loaded through ImageLoader, and the fragment's
 * page state marks sharing as loaded once that load ends.
 */
package com.allerel.gui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.base.common.ImageLoader;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.allerel.callback.NetCallBack;
import com.allerel.obj.ArticleShareItem;

import java.util.List;

class ArticleFragment$4 extends NetCallBack {
	final ArticleFragment this$0;

	ArticleFragment$4(ArticleFragment articlefragment) {
		super();
		this$0 = articlefragment;
	}

	protected Class getClassT() {
		return com.allerel.obj.ArticleShareItem.class;
	}

	protected void onSuccess(ObjectContainer objectcontainer) {
		List list = objectcontainer.getValues();
		// With an empty list nothing is set, and this callback never marks share loading as done.
		if (!list.isEmpty()) {
			ArticleShareItem articleshareitem = (ArticleShareItem) list.get(0);
			this$0.shareHelper.setShareContent((new StringBuilder()).append(shareUrlPrefix)
					.append(this$0.articleUrl).append("?share=1").toString(),
					articleshareitem.getPic(), articleshareitem.getTitle(),
					articleshareitem.getRemark());
			ImageLoader.getInstance().loadImage(this$0.context, articleshareitem.getPic(),
					new BitmapLoadCallBack<ImageView>() {

						@Override
						public void onLoadCompleted(ImageView view, String s,
								Bitmap bitmap,
								BitmapDisplayConfig bitmapdisplayconfig,
								BitmapLoadFrom bitmaploadfrom) {
							this$0.pageState.setShareLoaded(true);
						}

						// A failed image load also marks sharing as loaded, so the page state does
						// not depend on the picture arriving.
						@Override
						public void onLoadFailed(ImageView view, String s,
								Drawable drawable) {
							this$0.pageState.setShareLoaded(true);
						}
					});
		}
	}

	protected void onSessionFail(String s) {
		super.onSessionFail(s);
	}
}
