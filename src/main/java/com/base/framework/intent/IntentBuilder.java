/*
 * Contract for builders that collect target activity classes with extras and return the resulting
 * Intents.
 */
package com.base.framework.intent;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

public interface IntentBuilder {

	public IntentBuilder addTarget(Class<?> cls, Bundle extras);

	/**
	 * 获取构建的Intent
	 */
	public List<Intent> getIntents();

}
