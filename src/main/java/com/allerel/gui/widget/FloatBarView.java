/*
 * Runs a floating bar of four buttons: profile, reminder, cart and help. Each click is routed by
 * view id to an OnFloatBarViewClickListener. A cart badge shows how many CartObj rows are stored
 * in the local database. The rows are read on an AsyncTask background thread and sent as message 0
 * to FloatBarViewHandler, which sets the badge on the thread that built the handler. Child views
 * are found only in onFinishInflate, so the view must be inflated from XML that contains those
 * ids.
 */
package com.allerel.gui.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.framework.db.DbManager;
import com.allerel.R;
import com.allerel.obj.CartObj;

import java.lang.ref.WeakReference;
import java.util.List;

public class FloatBarView extends RelativeLayout implements View.OnClickListener {
	
	public interface OnFloatBarViewClickListener {
		void onProfileButtonClick();
		
		void onReminderButtonClick();
		
		void onCartButtonClick();
		
		void onHelpButtonClick();
	}
	
	private OnFloatBarViewClickListener listener;
	private View profileButton;
	private View reminderButton;
	private View cartButton;
	private View helpButton;
	private View cartCountLayout;
    private TextView cartCountText;
    
	FloatBarViewHandler handler;
    
	public FloatBarView(Context context) {
		this(context, null);
	}

	public FloatBarView(Context context, AttributeSet attrs) {
		// Nothing is looked up here, because the children exist only after onFinishInflate.
		super(context, attrs, 0);
	}
	
	public void setOnFloatBarViewClickListener(OnFloatBarViewClickListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		profileButton = findViewById(R.id.float_bar_profile_button);
		profileButton.setOnClickListener(this);
		reminderButton = findViewById(R.id.float_bar_reminder_button);
		reminderButton.setOnClickListener(this);
		cartButton = findViewById(R.id.float_bar_cart_button);
		cartButton.setOnClickListener(this);
		cartCountLayout = findViewById(R.id.float_bar_cart_button_cart_count_layout);
        cartCountText = (TextView) findViewById(R.id.float_bar_cart_button_cart_count_text);
        // The handler has to exist before loadCartCount below, because the background task posts
        // to it. It is built in onFinishInflate, so it is tied to the thread that inflates the
        // view.
        handler = new FloatBarViewHandler(this);
        helpButton = findViewById(R.id.float_bar_help_button);
        helpButton.setOnClickListener(this);
        loadCartCount();
	}

	@Override
	public void onClick(View v) {
		// With no listener set, clicks are ignored.
		if (listener != null) {
			switch (v.getId()) {
			case R.id.float_bar_profile_button:
				listener.onProfileButtonClick();
				break;
			case R.id.float_bar_reminder_button:
				listener.onReminderButtonClick();
				break;
			case R.id.float_bar_cart_button:
				listener.onCartButtonClick();
				break;
			case R.id.float_bar_help_button:
				listener.onHelpButtonClick();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * The database read runs off the UI thread, and the list is handed to the handler instead of
	 * touching views from the worker.
	 */
	public void loadCartCount() {
        new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                List<CartObj> cartList = (List<CartObj>) DbManager.getInstance().findAll(CartObj.class);
                handler.obtainMessage(0, cartList).sendToTarget();
                return true;
            }
        }.execute();        
    }
	
	class FloatBarViewHandler extends Handler {
        private WeakReference<FloatBarView> mWeakReference;
        private FloatBarView floatBarView;
        
        public FloatBarViewHandler(FloatBarView floatBarView) {
            mWeakReference = new WeakReference<FloatBarView>(floatBarView);
            // The view is read from the weak reference once and kept in floatBarView, which
            // handleMessage uses.
            this.floatBarView = mWeakReference.get();
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case 0:
                List<CartObj> cartList =(List<CartObj>) msg.obj;
                // A null or empty list hides the badge with INVISIBLE, so it still takes up space;
                // otherwise the badge shows the row count, for example 3 rows shows "3".
                if (cartList != null && cartList.size() > 0) {
                    String countStr = String.valueOf(cartList.size());
                    floatBarView.cartCountLayout.setVisibility(View.VISIBLE);
                    floatBarView.cartCountText.setText(countStr);
                } else {
                    floatBarView.cartCountLayout.setVisibility(View.INVISIBLE);
                }
                break;
            }
        }
    }
}
