/** Stand-in for the MPAndroidChart library: the x axis. */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    private XAxisPosition mPosition = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public enum XAxisPosition {
        TOP, BOTTOM
    }
}
