/*
 * Pairs a PoiItem with a checked flag; the item is fixed at construction, and only the flag can
 * change afterwards.
 */
package com.sytavik.quickthefate.model2;

import com.amap.api.services.core.PoiItem;

/**
 * 地址列表的一项：POI 和是否选中
 */
public class AddressBean {

	private PoiItem item;
	private boolean checked;

	public AddressBean(PoiItem item, boolean checked) {
		this.item = item;
		this.checked = checked;
	}

	public PoiItem getItem() {
		return item;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
