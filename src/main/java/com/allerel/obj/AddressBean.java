/*
 * Node of an address tree where each level keeps a list of child nodes, and one of them may be
 * marked selected. Lookups walk the tree recursively by id, and selection is read and cleared
 * along the chain of selected children. setChild swaps in a freshly loaded level while carrying
 * over an existing single selection.
 */
package com.allerel.obj;

import com.base.common.tools.JsonUtils;
import com.base.common.tools.ListUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class AddressBean extends SimpleBaseSelect  {

	private int addrId;
	private String addrName;
	private ArrayList<AddressBean> child;
	private boolean isLoad;
	
	public void addChild(AddressBean aBean){
		if(aBean != null){
			if(child == null){
				child = new ArrayList<AddressBean>();
			}
			child.add(aBean);
		}
	}
	
	public ArrayList<AddressBean> getChild() {
		return child;
	}

	public int getId() {
		return addrId;
	}

	/**
	 * Shows the selected child's title, or a fixed prompt string when no child is selected.
	 */
	public String getName() {
		AddressBean bean = getSelectChild();
		return bean == null ? "请选择" : bean.getTitle();
	}
	
	public AddressBean getNew(){
		return JsonUtils.parse(JsonUtils.toJson(this), AddressBean.class);
	}

	public AddressBean getSelectChild(){
		ArrayList<AddressBean> select = getSelect(child);
		return ListUtils.isEmpty(select) ? null : select.get(0);
	}

	public String getTitle() {
		return addrName;
	}

	public boolean isLoad(){
		return isLoad;
	}

	/**
	 * When the old list is exactly one selected node, its selection, subtree and load flag move to
	 * the first same-id node of the new list before the list is replaced.
	 */
	public void setChild(ArrayList<AddressBean> child , boolean isload){
		if(child != null
		&& this.child != null
		&& this.child.size() == 1
		&& this.child.get(0).isSelected()){
			for (AddressBean data : child) {
				if(data.getId() == this.child.get(0).getId()){
					data.setSelected(true);
					data.child = this.child.get(0).child;
					data.isLoad = this.child.get(0).isLoad;
					break;
				}
			}
		}
		this.child = child;
		this.isLoad = isload;
	}
	
	public void setId(int id) {
		this.addrId = id;
	}
	
	@Override
	public void setName(String name) {
		addrName = name;
	}

	public void setTitle(String title) {
		addrName = title;
	}
	
	@Override
	public String toString() {
		return getTitle();
	}
	
	/**
	 * Searches depth-first, parent before children, and returns the first match or null.
	 */
	public static AddressBean getAddressBeanById(int id, AddressBean start){
		if(start == null)
			return null;
		
		if(start.getId() == id){
			return start;
			
		}else if(start.getChild() != null){
			for(AddressBean child : start.getChild()){
				AddressBean bean = getAddressBeanById(id, child);
				if(bean != null){
					return bean;
				}
			}
		}
		return null;
	}
	
	/**
	 * Clears only the first selected child on each level, then descends into that child.
	 */
	public static void clearChildSelect(AddressBean parentAddr){
		if(parentAddr != null && !ListUtils.isEmpty(parentAddr.child)){
			for(AddressBean child : parentAddr.getChild()){
				if(child.isSelected()){
					child.setSelected(false);
					clearChildSelect(child);
					break;
				}
			}
		}
	}

}
