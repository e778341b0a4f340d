/*
 * A plain FrameLayout with no added behaviour; both constructors pass straight through, and the
 * two-argument one lets it be inflated from XML.
 */
package com.allerel.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WelcomeView extends FrameLayout {
    public WelcomeView(Context context) {
        super(context);
    }

    public WelcomeView(Context context, AttributeSet attr) {
        super(context, attr);
    }
}
