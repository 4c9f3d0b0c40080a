package com.common.request;

import java.io.InputStream;

// TODO 数据模版的结构封装请重写该类
public abstract class ResultParser {
	/**
	 * Subclasses turn a response body stream into a ResponseResult; the stream may be null when
	 * the URL was blank.
	 */
	public abstract ResponseResult parse(InputStream stream);

	protected abstract ResponseResult parser(String url);

	protected abstract ResultParser createParser();
}
