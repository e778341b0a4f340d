package com.allerel.callback;

import com.base.framework.net.AbstractBaseObj;

/**
 * Request callback of the article, pay and cart-count calls; the same as SessionCallback.
 */
public abstract class NetCallBack<T extends AbstractBaseObj> extends SessionCallback<T> {
}
