/*
 * Process-wide singleton that hands out intent builders bound to a stored Context. setContext must
 * be called before createSingleIntent or createMultipleBuilder, because each builder captures the
 * context when it is created.
 */
package com.base.framework.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class IntentHelper {

	/**
	 * Volatile so that the double-checked lock in getInstance publishes a fully constructed
	 * instance to other threads.
	 */
	private static volatile IntentHelper instance;

	public static IntentHelper getInstance() {
		if (instance == null) {
			synchronized (IntentHelper.class) {
				if (instance == null) {
					instance = new IntentHelper();
				}
			}
		}
		return instance;
	}

	private enum IntentBuilderType {
		INTENT_BUILDER_TYPE_SINGLE, INTENT_BUILDER_TYPE_MULTIPLE;
	}

	private Context context;

	private IntentBuilder createBuilder(final IntentBuilderType type) {
		// 创建多任务构建器
		if (type == IntentBuilderType.INTENT_BUILDER_TYPE_MULTIPLE) { return new MultipleIntentBuilder(
			context); }
		// 创建单任务构建器
		else if (type == IntentBuilderType.INTENT_BUILDER_TYPE_SINGLE) { return new SingleIntentBuilder(
			context); }
		return null;
	}

	/**
	 * 创建单任务的intent
	 */
	public Intent createSingleIntent(final Class<?> cls, final Bundle bundle,
			final boolean useAnim) {

		Bundle tBundle = null;
		if (bundle == null) {
			tBundle = new Bundle();
		} else {
			// The caller's bundle is used directly, so the animation flag below is written into
			// it.
			tBundle = bundle;
		}
		
		// A flag already present in the bundle takes precedence over useAnim.
		if (!tBundle.containsKey("enable_fragment_animation")) {
			tBundle.putBoolean("enable_fragment_animation", useAnim);
		}
		
		// A single builder always holds exactly one Intent, so get(0) is the configured one.
		return createBuilder(IntentBuilderType.INTENT_BUILDER_TYPE_SINGLE)
			.addTarget(cls, tBundle).getIntents().get(0);

	}
	public void setContext(final Context context) {
		this.context = context;
	}

	public IntentBuilder createMultipleBuilder() {
		return createBuilder(IntentBuilderType.INTENT_BUILDER_TYPE_MULTIPLE);
	}

}
