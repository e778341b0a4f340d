/*
 * Request callback that receives a JSON list of Province entries, stores it in the fragment's
 * items and refreshes the adapter.
 */
package com.allerel.gui.fragment;

import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.obj.Province;

import java.util.List;

class CitySelectorFragment$3 extends BaseFragment.FragmentNetRequestCallback{
    final CitySelectorFragment fragment;
    
    CitySelectorFragment$3(CitySelectorFragment fragment){
        // A qualified superclass constructor call, needed because FragmentNetRequestCallback is an
        // inner class of BaseFragment and needs an enclosing instance.
        fragment.super();
        this.fragment = fragment;
    }
    @Override
    protected void onSucceeded(ObjectContainer result) {
      // Item clicks read names and ids from this list by position, so it must match what the
      // adapter shows.
      fragment.items = (List<Province>) result.getResult();
      fragment.adapter.setData(fragment.items);
      fragment.adapter.notifyDataSetChanged();
    }
    @Override
    protected void onFailed(HttpException error, String content, String msg) {
    }
    @Override
    public boolean getUseJsonParse() {
      return true;
    }
    @Override
    protected Class getClassT() {
      return Province.class;
    }
    
}
