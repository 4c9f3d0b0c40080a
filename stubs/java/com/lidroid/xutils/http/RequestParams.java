// Stand-in for xUtils 2.x RequestParams: query-string parameters and file parts, kept in insertion order.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private final List<String[]> queryParams = new ArrayList<String[]>();
	private final List<Object[]> files = new ArrayList<Object[]>();

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String key, File file) {
		files.add(new Object[] { key, file });
	}

	public List<String[]> getQueryParams() {
		return queryParams;
	}

	public List<Object[]> getFiles() {
		return files;
	}
}
