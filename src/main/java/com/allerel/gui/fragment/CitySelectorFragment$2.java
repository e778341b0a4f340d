/*
 * Click handler for one level of the address picker: it writes the tapped row's name and id into
 * the shared address for the current level. At levels 1 and 2 it opens another
 * CitySelectorFragment with a copy of that address. At level 3 it posts the finished address on
 * the event bus instead.
 */
package com.allerel.gui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.intent.IntentHelper;

class CitySelectorFragment$2 implements AdapterView.OnItemClickListener{
    final CitySelectorFragment fragment;
    
    CitySelectorFragment$2( CitySelectorFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
        Bundle args = new Bundle();
        // Any level other than 1, 2 or 3 changes nothing and opens a new selector with empty
        // arguments.
        if (fragment.level == 1) {
            fragment.address.setProvinceName(fragment.items.get(position).getAddrName());
            fragment.address.setProvinceId(fragment.items.get(position).getAddrId());
            // A copy is passed, so later edits to this fragment's address do not show up in the
            // next screen's arguments.
            args.putSerializable("addressObj", fragment.address.copy());
        } else if (fragment.level == 2) {
            fragment.address.setCityName(fragment.items.get(position).getAddrName());
            fragment.address.setCityId(fragment.items.get(position).getAddrId());
            args.putSerializable("addressObj", fragment.address.copy());
        }else if (fragment.level == 3) {
            // last level: publish the chosen address instead of opening another level
            fragment.address.setDistrictName(fragment.items.get(position).getAddrName());
            fragment.address.setDistId(fragment.items.get(position).getAddrId());
            fragment.eventBus.post("set_address", fragment.address.copy());
            fragment.logger.debug("CitySelectorFragment", fragment.address.toString());
            return;
        }
        // Levels 1 and 2 reach here; level 3 has already returned.
        FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createIntent(CitySelectorFragment.class, args, true), 300);
    }
}
