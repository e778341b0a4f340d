/*
 * Contract for items whose selected state can be read and set.
 */
package com.allerel.obj;

public interface BaseSelect {

	boolean isSelected();
	void setSelected(boolean select);
}
