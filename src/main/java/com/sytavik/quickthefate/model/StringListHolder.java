/*
 * Holds one list of strings; getItems returns null until the field is filled.
 */
package com.sytavik.quickthefate.model;

import java.util.List;

/**
 * 字符串列表(Gson 解析 {"items":[...]})
 */
public class StringListHolder {

	private List<String> items;

	public List<String> getItems() {
		return items;
	}
}
