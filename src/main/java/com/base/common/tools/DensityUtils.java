/*
 * Converts dp to whole pixels by multiplying by the display density and rounding to nearest.
 */
package com.base.common.tools;

import android.content.Context;
import android.content.res.Resources;

import com.base.framework.DeviceUtils;

/**
 * dp与px换算(无Context时用系统的显示参数)
 */
public class DensityUtils {

	public static int dpToPx(float dp) {
		// Uses the system display metrics, needing no Context: 10dp at density 2.75 gives 27.5 +
		// 0.5 = 28 px after truncation.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int dp(float dp) {
		return dpToPx(dp);
	}

	public static int dp2px(float dp) {
		return dpToPx(dp);
	}

	public static int dip2px(float dp) {
		return dpToPx(dp);
	}

	public static int dipToPx(float dp) {
		return dpToPx(dp);
	}

	public static int toPx(float dp) {
		return dpToPx(dp);
	}

	/**
	 * Same rounding, but with the given context's display metrics.
	 */
	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dip2px(Context context, float dp) {
		return dp2px(context, dp);
	}

	public static int getScreenWidth(Context context) {
		return DeviceUtils.getScreenWidth(context);
	}
}
