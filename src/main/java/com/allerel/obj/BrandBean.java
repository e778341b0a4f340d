package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;

/**
 * The brand of a goods detail: its picture, and a tip picture shown when isShow is "1".
 */
public class BrandBean extends AbstractBaseObj {
    private String brandId;
    private String brandPic;
    private String tipPic;
    private String isShow;

    public String getBrandId() {
        return brandId;
    }

    public String getBrandPic() {
        return brandPic;
    }

    public String getTipPic() {
        return tipPic;
    }

    public String getIsShow() {
        return isShow;
    }
}
