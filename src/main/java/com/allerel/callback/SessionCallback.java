package com.allerel.callback;

import com.base.common.AbsNetRequestCallback;
import com.base.framework.net.AbstractBaseObj;

/**
 * The app's request callback: the server envelope, session and error handling of
 * AbsNetRequestCallback; callers supply onSuccess.
 */
public abstract class SessionCallback<T extends AbstractBaseObj> extends AbsNetRequestCallback<T> {
}
