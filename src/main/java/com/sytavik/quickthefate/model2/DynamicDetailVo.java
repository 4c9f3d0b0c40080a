/*
 * Extends DynamicVo with two read-only lists of DynamicReplyVo, replieslist and bestlist, each
 * null until filled.
 */
package com.sytavik.quickthefate.model2;

import java.util.List;

/**
 * 动态详情：动态列表项加上评论和点赞列表
 */
public class DynamicDetailVo extends DynamicVo {

	private List<DynamicReplyVo> replieslist;
	private List<DynamicReplyVo> bestlist;

	public List<DynamicReplyVo> getReplieslist() {
		return replieslist;
	}

	public List<DynamicReplyVo> getBestlist() {
		return bestlist;
	}
}
