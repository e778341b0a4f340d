/*
 * Shows a two-option shipment picker as an overlay. The top option takes the price in `topPrice`
 * and the bottom option has price 0. The two radio buttons are kept exclusive by hand in
 * `onCheckedChanged`, which records `selectedPrice`. The confirm button hands that price to the
 * registered listener and hides the view, and a tap on the backdrop just hides it.
 */
package com.allerel.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.R;

public class ShipmentSelectorView extends LinearLayout implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
    private final LayoutInflater layoutInflater;
    private View confirmButton;
    private RadioButton topRadio;
    private RadioButton bottomRadio;
    private TextView topText;
    private TextView bottomText;
    private double topPrice;
    /**
     * Stays 0 until one of the radios is checked.
     */
    private double selectedPrice;
    private OnShipmentButtonClickListener buttonClickListener;
    public ShipmentSelectorView(Context context) {
        this(context, null);
    }
    public ShipmentSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutInflater = LayoutInflater.from(context);
        View root = layoutInflater.inflate(R.layout.layout_shipment_selector, null);
        // The root's own click is handled by the `shipment_selector_view` case, which makes the
        // view INVISIBLE; it keeps its layout space.
        root.setOnClickListener(this);
        topText = (TextView)root.findViewById(R.id.shipment_selector_cb_top_text);
        bottomText = (TextView)root.findViewById(R.id.shipment_selector_cb_bottom_text);
        // Tapping either option row checks its radio, so the whole row acts as the hit area.
        root.findViewById(R.id.shipment_selector_cb_top_layout).setOnClickListener(this);
        root.findViewById(R.id.shipment_selector_cb_bottom_layout).setOnClickListener(this);
        topRadio = (RadioButton)root.findViewById(R.id.shipment_selector_cb_top);
        topRadio.setOnCheckedChangeListener(this);
        bottomRadio = (RadioButton)root.findViewById(R.id.shipment_selector_cb_bottom);
        bottomRadio.setOnCheckedChangeListener(this);
        confirmButton = root.findViewById(R.id.shipment_selector_button);
        confirmButton.setOnClickListener(this);
        addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
    /**
     * Checking one radio unchecks the other. That `setChecked(false)` call fires this method again
     * with isChecked false, which changes nothing. For example, checking the bottom radio sets the
     * price to 0 and unchecks the top radio.
     */
    @Override
    @Instrumented
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        VdsAgent.onCheckedChanged(this, buttonView, isChecked);
        switch (buttonView.getId()) {
            case R.id.shipment_selector_cb_top:
                if(isChecked){
                    bottomRadio.setChecked(false);
                    selectedPrice=topPrice;
                }
                break;
            case R.id.shipment_selector_cb_bottom:
                if(isChecked){
                    topRadio.setChecked(false);
                    selectedPrice=0;
                }
                break;
        }
    }
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.shipment_selector_view:
                setVisibility(INVISIBLE);
                break;
            case R.id.shipment_selector_cb_top_layout:
                topRadio.setChecked(true);
                break;
            case R.id.shipment_selector_cb_bottom_layout:
                bottomRadio.setChecked(true);
                break;
            // With no listener set, confirm does nothing and the panel stays visible.
            case R.id.shipment_selector_button:
                if(buttonClickListener !=null){
                    buttonClickListener.onShipmentButtonClick(selectedPrice);
                    setVisibility(INVISIBLE);
                }
                break;
        }
    }
    public void setOnButtonClickListener(OnShipmentButtonClickListener listener) {
        this.buttonClickListener = listener;
    }
    /**
     * Receives the chosen shipment price: `topPrice` for the top option, 0 for the bottom one.
     */
    public interface OnShipmentButtonClickListener {
        public void onShipmentButtonClick(double price);
    }
}
