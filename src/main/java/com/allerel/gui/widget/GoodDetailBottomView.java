/*
 * Binds the submit button and cart icon of the goods detail bottom bar once the view is inflated
 * from XML.
 */
package com.allerel.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allerel.R;

public class GoodDetailBottomView extends LinearLayout {

	private TextView submitButton;
	private ImageView cartIcon;

	public GoodDetailBottomView(Context context) {
		this(context, null);
	}

	public GoodDetailBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// These lookups can only succeed after inflation has added the children.
		submitButton = (TextView) findViewById(R.id.goods_detail_bottom_submit_button);
		cartIcon = (ImageView) findViewById(R.id.goods_detail_bottom_cart_icon);
	}

}
