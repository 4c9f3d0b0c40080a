/*
 * Binds each path string to an 80 dp square, center-cropped ImageView built in code. For each path
 * it chooses between loading it as given and adding the picture server base in front.
 */
package com.sytavik.quickthefate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.util.ViewUtils;

import java.util.List;

/**
 * 横向图片条（身份证照片）的适配器：带协议头的地址原样加载，其余视为服务器上的路径。
 * 直接使用调用者的列表，列表变化后调用 notifyDataSetChanged。
 */
public class ImageGridAdapter extends BaseAdapter {

	private final Context context;
	private final List<String> paths;

	public ImageGridAdapter(Context context, List<String> paths) {
		this.context = context;
		this.paths = paths;
	}

	@Override
	public int getCount() {
		return paths == null ? 0 : paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			int size = ViewUtils.dpToPx(context, 80);
			image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setLayoutParams(new ViewGroup.LayoutParams(size, size));
		}
		String path = paths.get(position);
		// A path with a known scheme, such as http or file, loads as given; "/up/a.jpg" has no
		// scheme and becomes URL_PIC + "/up/a.jpg".
		if (ImageDownloader.Scheme.ofUri(path) == ImageDownloader.Scheme.UNKNOWN) {
			path = QuickTheFateRequestData.URL_PIC + path;
		}
		ImageLoader.getInstance().displayImage(path, image);
		return image;
	}
}
