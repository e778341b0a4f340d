/*
 * Hides or shows the soft keyboard for an EditText through the system InputMethodManager. Showing
 * is always posted to the view's message queue after a delay, and showKeyboard uses 100 ms.
 */
package com.base.common.tools;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
	/**
	 * 隐藏键盘
	 * 
	 * @param context
	 * @param editText
	 */
	public static void hideKeyboard(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static void showKeyboardDelayed(
		final Context context,
		final EditText editText,
		int delayMillis
	) {
		// The delay lets the view be attached and focusable before the show request runs.
		editText.postDelayed( new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm =
							( InputMethodManager )context.getSystemService(
									Context.INPUT_METHOD_SERVICE );
					// Focus is requested first because showSoftInput acts on the focused view.
					editText.requestFocus( );
					imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
				}
		}, delayMillis );
	}
	/**
	 * 显示键盘
	 * 
	 * @param context
	 * @param editText
	 */
	public static void showKeyboard(Context context, EditText editText) {
		showKeyboardDelayed(context, editText, 100);
	}

}
