package com.allerel.net;

import com.base.framework.net.AbstractBaseObj;

/**
 * The older name of com.allerel.callback.NetCallBack.
 */
public abstract class NetCallBack<T extends AbstractBaseObj> extends com.allerel.callback.NetCallBack<T> {
}
