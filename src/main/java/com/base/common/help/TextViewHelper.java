/*
 * Small TextView helpers: one hides a view when its text is null or empty, and the other spreads
 * the space-separated words of a string across several views.
 */
package com.base.common.help;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class TextViewHelper {

	public static void setTextOrGone(TextView tv, String text) {
		if (!TextUtils.isEmpty(text)) {
			tv.setText(text);
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	public static void setSplitText(String address, TextView... views) {
		if (views != null) {
			for (TextView tv : views) {
				// Blanking every view first leaves views beyond the word count empty; for "A B C"
				// with two views, they show "A" and "B", and "C" is dropped.
				tv.setText("");
			}
			if (!TextUtils.isEmpty(address)) {
				String[] stringArray = address.split(" ");
				for (int i = 0; i < stringArray.length; i++) {
					if (i < views.length) {
						String part = stringArray[i];
						TextView textView = views[i];
						textView.setText(part);
					}
				}
			}
		}
	}

}
