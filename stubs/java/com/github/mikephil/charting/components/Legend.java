/** Stand-in for the MPAndroidChart library: the chart's legend; the stand-in draws none. */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
