/*
 * Serializable, read-only pair of a label string and an int total; serialVersionUID is fixed so
 * the serialized form stays compatible.
 */
package com.sytavik.quickthefate.model2;

import java.io.Serializable;

/**
 * 魅力评价：标签和次数
 */
public class CharmEvaluationInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String charmlabel;
	private int total;

	public String getCharmlabel() {
		return charmlabel;
	}

	public int getTotal() {
		return total;
	}
}
