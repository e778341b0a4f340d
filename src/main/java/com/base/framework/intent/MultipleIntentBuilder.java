/*
 * Accumulates one Intent per target class. Calls with a null class store their extras instead, and
 * those extras are merged into every Intent added afterwards.
 */
package com.base.framework.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

class MultipleIntentBuilder implements IntentBuilder {

	private List<Intent> intents = new ArrayList<Intent>();
	private Bundle extras = new Bundle();
	private final Context context;

	public MultipleIntentBuilder(Context context) {

		this.context = context;
	}

	@Override
	public IntentBuilder addTarget(Class<?> cls, Bundle extras) {

		if (cls == null) {
			if (extras != null) {
				this.extras.putAll(extras);
			}
		} else {
			Intent intent = new Intent(context, cls);
			if (extras != null) {
				intent.putExtras(extras);
			}

			// 把之前添加的entrast复制到新的intent
			if (this.extras.size() > 0) {
				// Applied after the target's own extras, so a shared key overrides the per-target
				// value.
				intent.putExtras(this.extras);
			}
			intents.add(intent);
		}

		return this;
	}

	@Override
	public List<Intent> getIntents() {
		
		// Only the shared extras are reset; the returned list is the live one, so later addTarget
		// calls keep appending to it.
		extras.clear();
		return intents;
	}

}
