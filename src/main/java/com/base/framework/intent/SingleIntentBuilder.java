/*
 * Wraps one Intent created up front. Every addTarget call retargets that same Intent and merges
 * more extras into it, so getIntents always returns a one-element list.
 */
package com.base.framework.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 单任务构建器
 */
class SingleIntentBuilder implements IntentBuilder {

	private final List<Intent> intents = new ArrayList<Intent>();
	private final Intent intent;
	private final Context context;

	public SingleIntentBuilder(Context context) {
		
		this.context = context;
		intent = new Intent();
		this.intents.add(intent);
	}

	@Override
	public IntentBuilder addTarget(Class<?> cls, Bundle extras) {

		// Overwrites any class set by an earlier call.
		intent.setClass(context, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		return this;
	}

	@Override
	public List<Intent> getIntents() {
		return intents;
	}

}
