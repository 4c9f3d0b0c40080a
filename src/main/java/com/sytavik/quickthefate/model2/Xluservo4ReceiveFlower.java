/*
 * Profile record extended with one string field, flowercount, that has a getter only.
 */
package com.sytavik.quickthefate.model2;

/**
 * 给我送花的人：此人的资料，带这次送的朵数（flowercount）和共送的朵数（flowerstotal）
 */
public class Xluservo4ReceiveFlower extends Xluservo {

	private String flowercount;

	public String getFlowercount() {
		return flowercount;
	}
}
