/*
 * Mutable grouping of image items under a bucket name; count is stored separately from imageList.
 */
package com.sytavik.quickthefate.model2;

import java.util.List;

/**
 * 手机上的一个相册
 */
public class ImageBucket {

	public int count;
	public String bucketName;
	public List<ImageItem> imageList;
}
