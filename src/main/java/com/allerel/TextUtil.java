package com.allerel;

import android.widget.TextView;

import com.allerel.obj.CartObjListCartDetial;

import java.util.List;

/**
 * Text checks and formatting of the older screens.
 */
public class TextUtil {

    /**
     * True for a non-empty text of Chinese characters only, as a real name must be.
     */
    public static boolean isAllChinese(String text) {
        return text != null && text.matches("[\\u4e00-\\u9fa5]+");
    }

    public static void showCartDetails(TextView textView, List<CartObjListCartDetial> details) {
        CartDetailFormatter.format(textView, details);
    }
}
