/*
 * Holds one photo for the image loader: a uri, a path that starts equal to the uri, an index that
 * starts at -1, and the loader scheme read from the uri once.
 */
package com.sytavik.quickthefate.widget;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * 照片实体封装
 */
public class PhotoItem {
    public String uri;

    public String path;

    public int index;

    private ImageDownloader.Scheme scheme;

    public PhotoItem(String uri) {
        this.uri = uri;
        this.path = uri;
        this.index = -1;
        // Parsed once here, so later writes to the public uri field leave the scheme unchanged.
        this.scheme = ImageDownloader.Scheme.ofUri(uri);
    }

    public PhotoItem(String uri, String path) {
        this(uri);
        this.path = path;
    }

    public ImageDownloader.Scheme getScheme() {
        return scheme;
    }
}
