package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;

/**
 * One step of an order, refund or delivery progress: status 1 marks the step reached.
 */
public class ProgressBean extends AbstractBaseObj {
    private int status;
    private String title;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
