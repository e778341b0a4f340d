/*
 * Turns three kinds of spec lists, cart details and two order special lists, into multi-line text
 * on a TextView. The three public methods differ only in element type: each walks its list and
 * passes colour, size and count to append, which builds newline-separated lines.
 */
package com.allerel;

import android.widget.TextView;

import com.allerel.obj.CartObjListCartDetial;
import com.allerel.obj.OderSubmittedOrderDetailListVoOrderSpecialList;
import com.allerel.obj.OrderDetailOrderDetailVosOrderSpecialList;

import java.util.List;

/**
 * Shows the specs of a cart or order line, one "colour size xcount" per line.
 */
public class CartDetailFormatter {

    /**
     * A null list is treated like an empty one, and the TextView is set to empty text.
     */
    public static void format(TextView textView, List<CartObjListCartDetial> details) {
        StringBuilder text = new StringBuilder();
        if (details != null) {
            for (CartObjListCartDetial detail : details) {
                append(text, detail.getSpecialColor(), detail.getSpecialSize(), detail.getDetialCount());
            }
        }
        textView.setText(text);
    }

    public static void bindSpecials(TextView textView, List<OrderDetailOrderDetailVosOrderSpecialList> specials) {
        StringBuilder text = new StringBuilder();
        if (specials != null) {
            for (OrderDetailOrderDetailVosOrderSpecialList special : specials) {
                append(text, special.getSpecialColor(), special.getSpecialSize(), special.getDetialCount());
            }
        }
        textView.setText(text);
    }

    public static void setSpecialText(TextView textView, List<OderSubmittedOrderDetailListVoOrderSpecialList> specials) {
        StringBuilder text = new StringBuilder();
        if (specials != null) {
            for (OderSubmittedOrderDetailListVoOrderSpecialList special : specials) {
                append(text, special.getSpecialColor(), special.getSpecialSize(), special.getDetialCount());
            }
        }
        textView.setText(text);
    }

    /**
     * A newline is added before every entry except the first, so there is no trailing newline. For
     * example, red M 2 then blue L 1 gives "red M x2\nblue L x1". A null colour or size shows as
     * the text null.
     */
    private static void append(StringBuilder text, String color, String size, int count) {
        if (text.length() > 0) {
            text.append('\n');
        }
        text.append(color).append(' ').append(size).append(" x").append(count);
    }
}
