/*
 * Observer keyed "set_address" that tells the owning city selector's refresh layout to update when
 * address content changes, while the fragment is visible.
 */
package com.allerel.gui.fragment;

import com.base.framework.gui.observer.ContentUpdateObserver;

import java.util.List;

class CitySelectorFragment$1 extends ContentUpdateObserver{
    final CitySelectorFragment fragment;
    
    CitySelectorFragment$1(CitySelectorFragment fragment){
        super();
        this.fragment = fragment;
    }
    @Override
    public void onContentUpdated(List<Object[]> value) {
      fragment.refreshLayout.update();
    }
    @Override
    public boolean isActive() {
      // active when visible
      return fragment.visible;
    }
    @Override
    public String getKey() {
      // Must match the key that CitySelectorFragment$2 posts the finished address under.
      return "set_address";
    }
}
