package com.allerel.params;

import com.allerel.loader.LoaderConfig;
import com.allerel.obj.OderSubmitted;

/**
 * The cursor of an order action (cancel, confirm receipt) whose rows nobody reads: no orders.
 */
public class EmptyParams extends LoaderConfig {

    @Override
    public String selection() {
        return "0";
    }

    @Override
    public Class<?> getObjClass() {
        return OderSubmitted.class;
    }
}
