/*
 * Serializable, read-only record of one album image that holds its id, URL and file name as
 * strings.
 */
package com.sytavik.quickthefate.model2;

import java.io.Serializable;

/**
 * 相册图片
 */
public class PhotoAlbum implements Serializable {

	private static final long serialVersionUID = 1L;

	private String imageid;
	private String imageurl;
	private String filename;

	public String getImageid() {
		return imageid;
	}

	public String getImageurl() {
		return imageurl;
	}

	public String getFilename() {
		return filename;
	}
}
