/** Stand-in for the MPAndroidChart library: the chart's description text, drawn at its bottom right. */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
