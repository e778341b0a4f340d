/*
 * Runs when "default_address_updated" is published. It reads every saved addressVo, takes the
 * first one whose defaultFlag is 1, stores it on the order confirmation and reloads the
 * confirmation with that address id.
 */
package com.allerel.gui.fragment;

import com.base.framework.db.DbManager;
import com.base.framework.gui.content.ContentUpdateListener;
import com.allerel.obj.addressVo;

import java.util.Iterator;
import java.util.List;

class OderListFragment$1 extends ContentUpdateListener {
    final OrderConfirmFragment this$0;

    OderListFragment$1(OrderConfirmFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onContentUpdated(List<Object[]> newData) {
        addressVo address = null;
        try {
            Iterator iterator = DbManager.getInstance().getDbUtils().findAll(addressVo.class).iterator();
            while (iterator.hasNext()) {
                addressVo item = (addressVo) iterator.next();
                if (item.getDefaultFlag() != 1) continue;
                address = item;
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.this$0.orderConfirm.setAddress(address);
        // addressId + "" turns the id into the string that loadOrderConfirm takes, for example 7
        // becomes "7".
        String s = address != null ? address.getAddressId() + "" : null;
        this.this$0.loadOrderConfirm(s, null, null, null);
    }

    @Override
    public boolean isActive() {
        return this.this$0.active;
    }

    @Override
    public String getKey() {
        return "default_address_updated";
    }
}
