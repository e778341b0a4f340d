/*
 * Handles the response to the registration request for RegisterFragment. Both outcomes re-enable
 * the next button and hide the loading indicator; success also shows a toast and opens the login
 * screen if it is not already open.
 */
package com.allerel.gui.fragment;

import com.base.common.tools.ToastUtils;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.obj.UserEntity;

class RegisterFragmentCallback extends BaseFragment.FragmentNetRequestCallback{

	final RegisterFragment fragment;

	RegisterFragmentCallback(RegisterFragment ragment){
		// The base callback is an inner class of BaseFragment, so its constructor needs the
		// enclosing fragment instance, which this qualified super call supplies.
		ragment.super();
		this.fragment = ragment;
	}

	@Override
	protected void onSucceeded(ObjectContainer oc) {
		fragment.registerView.setNextButtonEnabled(true);
		fragment.hideLoading();
		ToastUtils.showToast("\u6ce8\u518c\u6210\u529f");

		// The check keeps a second LoginFragment from being opened when one is already held by the
		// fragment manager.
		if(!fragment.fragmentManager.contains(LoginFragment.class)){
			fragment.fragmentManager.open(fragment.intentHelper.newBuilder().setTarget(LoginFragment.class, null).build());
		}
	}

	@Override
	protected void onFailed(HttpException error, String msg, String jsonStr) {
		fragment.registerView.setNextButtonEnabled(true);
		fragment.hideLoading();
	}

	/**
	 * Tells the base callback to use JSON parsing, with UserEntity as the target class returned by
	 * getClassT.
	 */
	@Override
	public boolean getUseJsonParse() {
		return true;
	}

	@Override
	protected Class getClassT() {
		return UserEntity.class;
	}
}
