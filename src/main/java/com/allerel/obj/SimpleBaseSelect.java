/*
 * Base for list items that carry a selection flag, with static helpers that filter a list down to
 * its selected items or set the flag on every item at once.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;

import java.util.ArrayList;
import java.util.List;

public class SimpleBaseSelect extends AbstractBaseObj implements BaseSelect {
	private String key;
	private String value;
	private boolean isSelect;
	protected String mName;
	
	
	/**
	 * Keeps input order and adds the same objects; a null list yields an empty one. SkuItem and
	 * UserCoupon override isSelected, so their own fields decide.
	 */
	public static ArrayList getSelect(List<? extends BaseSelect> data){
		ArrayList<BaseSelect> reData = new ArrayList<BaseSelect>();
		if(data!=null){
			for(BaseSelect p : data){
				if(p.isSelected()){
					reData.add(p);
				}
			}
		}
		return reData;
	}
	
	public static void setAll(ArrayList<? extends BaseSelect> data,boolean selected){
		if(data!=null){
			for(BaseSelect p : data){
				p.setSelected(selected);
			}
		}
		
	}
	
	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean isSelected() {
		return isSelect;
	}
	
	public void setName(String name) {
		mName = name;
	}

	@Override
	public void setSelected(boolean selected) {
		isSelect = selected;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public String toString() {
		return mName;
	}

}
