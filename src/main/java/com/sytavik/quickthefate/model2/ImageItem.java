/*
 * Serializable pair of public strings that identify one image by its id and its path.
 */
package com.sytavik.quickthefate.model2;

import java.io.Serializable;

/**
 * 手机上的一张图片
 */
public class ImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String imageId;
	public String imagePath;
}
