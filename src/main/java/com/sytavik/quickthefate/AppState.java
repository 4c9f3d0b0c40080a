/*
 * Holds app-wide state in static fields (current user, handler, call, counter) and in a lazily
 * created singleton that keeps the application Context and the shared image display options. App,
 * the Application subclass, hands its context to the singleton at startup. The singleton builds
 * the image options from it, and App then configures the image loader with those options.
 */
package com.sytavik.quickthefate;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sytavik.quickthefate.model2.Call;
import com.sytavik.quickthefate.model2.JkUser;
import com.sytavik.quickthefate.model2.Xluservo;

public class AppState {

	public static JkUser jkUser;
	public static Handler mainHandler;
	public static String userTag;
	public static Xluservo user;
	private static AppState instance = null;
	private static boolean initialized = false;
	private Context context = null;
	public static Boolean flag;
	public DisplayImageOptions imageOptions;
	public static Call call;
	public static int count;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized AppState getInstance() {
		if (instance == null) {
			instance = new AppState();
			initialized = true;
		}
		return instance;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.initialized = true;
		// A null or already-stored context is ignored, so the image options are rebuilt only when
		// the context changes.
		if (context == null || this.context == context) {
			return;
		}
		this.context = context;
		initImageOptions();
	}

	public static String getUserId() {
		return user.getUserid();
	}

	/**
	 * The app's Application (AppState itself cannot be one: its static getUserId() would clash with
	 * Context's): gives AppState the app context, then sets up the image loader and the crash handler.
	 */
	public static class App extends Application {
		@Override
		public void onCreate() {
			super.onCreate();
			// Must run before ImageLoader init, because setContext is what builds imageOptions;
			// without it the default options passed below would still be null.
			getInstance().setContext(this);
			ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
					.defaultDisplayImageOptions(getInstance().imageOptions).build());
			Thread.setDefaultUncaughtExceptionHandler(new com.common.Log.UncaughtExceptionHandler(this));
		}
	}

	// 统一配置显示图片的参数
	private void initImageOptions() {
		// The same default image is shown while loading, for an empty URI and on failure; images
		// are cached both in memory and on disk.
		imageOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_image)
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image).cacheInMemory(true).cacheOnDisc(true)
				.build();
	}

}
