/*
 * Bundles two Goods in public fields; the constructor accepts nulls unchecked.
 */
package com.allerel.obj;

public class EventListGoodsItem {
	public Goods good1,good2;

	public EventListGoodsItem(Goods good1, Goods good2) {
		super();
		this.good1 = good1;
		this.good2 = good2;
	}

}
