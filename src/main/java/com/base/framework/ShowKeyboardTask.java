/*
 * Timer task that, when it fires, asks the input method manager to show the soft keyboard for the
 * EditText given at construction, with no flags.
 */
package com.base.framework;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.TimerTask;

final class ShowKeyboardTask extends TimerTask {

    final EditText editText;

    ShowKeyboardTask(EditText editText) {
      super();
      this.editText = editText;
    }

    @Override
    public void run() {
        ((InputMethodManager)editText.getContext().getSystemService("input_method")).showSoftInput(editText, 0);
    }
}
