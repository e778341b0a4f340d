/*
 * Holds a login-required flag, defaulting to false, and one process-wide listener that callers
 * notify through changed(). setNeedLogin does not call the listener itself, so callers must call
 * changed() after updating the flag.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;

public class LoginConfig extends AbstractBaseObj {
	private boolean loginRequired = false;

	public boolean isNeedLogin() {
		return loginRequired;
	}

	/**
	 * Always the inverse of isNeedLogin.
	 */
	public boolean isNeedShow() {
		return !loginRequired;
	}

	public void setNeedLogin(boolean loginRequired) {
		this.loginRequired = loginRequired;
	}

	/**
	 * Static slot for a single listener; each call to setChangeListener replaces the previous one.
	 */
	private static ConfigChage changeListener;
	public interface ConfigChage {
		void onChange();
	}

	public static void setChangeListener(ConfigChage changeListener) {
		LoginConfig.changeListener = changeListener;
	}

	/**
	 * Does nothing when no listener is registered.
	 */
	public static void changed(){
		if(changeListener!= null){
			changeListener.onChange();
		}
	}
}
