package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;

/**
 * One province, city or district of the address picker.
 */
public class Province extends AbstractBaseObj {
    private String addrId;
    private String addrName;

    public String getAddrId() {
        return addrId;
    }

    public String getAddrName() {
        return addrName;
    }
}
