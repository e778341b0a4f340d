/*
 * Shows a loading layout, and if the background of R.id.image is an Animatable drawable, starts it
 * at construction and stops it on dismiss.
 */
package com.allerel.gui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.allerel.R;

/**
 * @Title: LoadingDialog.java
 */
public class LoadingDialog extends Dialog {
    private Animatable animatable;

    public LoadingDialog(Context context) {
        super(context, R.style.loading);
        initView(context);
    }

    private void initView(Context context) {
        setContentView(R.layout.dialog_loding);
        View View = findViewById(R.id.image);
        if (View != null) {
            Drawable drawable = View.getBackground();
            if (drawable instanceof Animatable) {
                animatable = (Animatable) drawable;
                animatable.start();
            }
        }
    }
    
    @Override
    public void dismiss() {
    	// An exception from super.dismiss is printed and swallowed, and the animation is then left
    	// running, because stop comes after it in the same try.
    	try {
			
    		super.dismiss();
    		if (animatable != null) {
    			animatable.stop();
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
}
