package com.allerel.obj;

/**
 * A delivery type offered when confirming an order.
 */
public class ExpressType extends SimpleBaseSelect {
    private String type;

    public String getType() {
        return type;
    }
}
