/*
 * Loads the bitmap named by the "image_path" extra and lets the user adjust a crop rectangle on a
 * CropImageView. On save it copies the selected region into a new bitmap in an AsyncTask and
 * returns a timestamped path under quickthefate_temp as "image_path" with RESULT_OK. startCrop
 * shows the bitmap, then a progress-wrapped runnable waits for a main-thread centring step before
 * cropRunnable adds the CropHighlight. Saving needs cropHighlight to be set; discard returns
 * RESULT_CANCELED.
 */
package com.sytavik.quickthefate.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.util.BitmapUtils;
import com.sytavik.quickthefate.view.crop.CropHighlight;
import com.sytavik.quickthefate.view.crop.CropImageView;
import com.sytavik.quickthefate.view.crop.MonitoredActivity;
import com.sytavik.quickthefate.view.crop.ProgressUtils;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**图片裁剪**/
public class CropActivity extends MonitoredActivity{
	private CropImageView cropImageView;
	/**
	 * Set to true when a save starts and not reset here, so a second save attempt is skipped.
	 */
	public boolean isSaving;
	private Bitmap sourceBitmap;
	private final Handler mainHandler = new Handler();
	private boolean useArgb = false;
	private boolean imageLoaded = true;
	/**
	 * Taken from the "maintain_aspect_ratio" extra and passed to the highlight's setup.
	 */
	private boolean keepAspectRatio=false;
	CropHighlight cropHighlight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deal_crop);
		cropImageView = (CropImageView) findViewById(R.id.image);
		
		sourceBitmap =BitmapUtils.decodeRotated(getIntent().getStringExtra("image_path"));
		
		// A null bitmap ends the activity before any listener or crop setup runs.
		if (sourceBitmap==null) {
			imageLoaded = false;
			Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			keepAspectRatio = getIntent().getBooleanExtra("maintain_aspect_ratio", false);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {setResult(RESULT_CANCELED);finish();}
			});

			findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The save button removes its own listener on the first tap, so later taps do
					// nothing, including when no highlight exists yet.
					v.setOnClickListener(null);
					if (!imageLoaded) {
						Toast.makeText(CropActivity.this, "图片加载失败", Toast.LENGTH_SHORT).show();
						finish();
					} else if (!isSaving && cropHighlight != null) {
						showDialog(1000);
						new AsyncTask() {
							@Override
							protected Object doInBackground(Object... params) {
								return saveCroppedImage((String[]) params);
							}
							
							@Override
							protected void onPostExecute(Object oPath) {
								finishWithPath((String) oPath);
							}
							protected String saveCroppedImage(String... path) {
								isSaving = true;
								Rect r = cropHighlight.getCropRect();
								int width = r.width();
								int height = r.height();
								// The output bitmap has exactly the crop rect's size in source
								// pixels, as RGB_565 unless useArgb, which is only set false here.
								Bitmap croppedImage = Bitmap.createBitmap(width, height, useArgb ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
								{
									Canvas canvas = new Canvas(croppedImage);
									Rect dstRect = new Rect(0, 0, width, height);
									// Source rect r and the destination rect have the same size,
									// so pixels are copied one to one.
									canvas.drawBitmap(sourceBitmap, r, dstRect, null);
								}
								String str_path = Environment.getExternalStorageDirectory() + "/quickthefate_temp/" + System.currentTimeMillis() + ".png";
								File croppedFile = new File(str_path);
								croppedFile.getParentFile().mkdirs();

								Bundle extras = CropActivity.this.getIntent().getExtras();
								// The path is returned either way, but the PNG is written only
								// when the caller's extras carry a "data" parcelable or a true
								// "return-data" flag.
								if (extras != null && (extras.getParcelable("data") != null || extras.getBoolean("return-data"))) {
									BitmapUtils.saveAsPng(croppedImage, str_path);
								}
								
								return str_path;
							}
							
							protected void finishWithPath(String path){
								showDialog(1001);
								Intent intent = new Intent("inline-data");
								intent.putExtra("image_path", path);
								setResult(RESULT_OK, intent);
								finish();
							}
							
						}.execute(new String[0]);
					}
				}
			});
			startCrop();
		}
	}

	private void startCrop() {
		cropImageView.setBitmap(sourceBitmap, true);
		
		ProgressUtils.runWithProgress(this, null, "请稍候...", new Runnable() {
			public void run() {
				// The latch holds this worker until the main-thread step has run, so cropRunnable
				// reads the image matrix after any centring.
				final CountDownLatch latch = new CountDownLatch(1);
				final Bitmap b = sourceBitmap; 
				
				mainHandler.post(new Runnable() {
					public void run() {
						if (b != sourceBitmap && b != null) {
							cropImageView.setBitmap(b, true);
							sourceBitmap.recycle();
							sourceBitmap = b;
						}
						// A scale of exactly 1 means the view is not zoomed, and only then is the
						// image centred on both axes.
						if (cropImageView.getScale() == 1F) {
							cropImageView.center(true, true);
						}
						latch.countDown();
					}
				});
				try {
					latch.await();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				cropRunnable.run();
			}
		}, mainHandler);
	}

	Runnable cropRunnable = new Runnable() {
		public void run() {
			// The matrix is read on the calling thread, but the highlight is built and added on
			// the main thread through mainHandler.
			final Matrix matrix = cropImageView.getImageMatrix();
			mainHandler.post(new Runnable() {
				public void run() {
					CropHighlight hv = new CropHighlight(cropImageView);
					int width = sourceBitmap.getWidth();
					int height = sourceBitmap.getHeight();
					Rect imageRect = new Rect(0, 0, width, height);
					// Make the default size about 4/5 of the smaller of width and height
					int cropWidth = Math.min(width, height) * 4 / 5;
					// Worked example: a 1000x600 image gives cropWidth 480, left 260 and top 60, a
					// centred 480x480 square.
					int left = (width - cropWidth) / 2;
					int top = (height - cropWidth) / 2;

					RectF initialCropRect = new RectF(left, top, left + cropWidth, cropWidth + top);
					hv.setup(matrix, imageRect, initialCropRect, useArgb, keepAspectRatio);

					cropImageView.addHighlight(hv);
					cropImageView.invalidate();
					// The new highlight becomes cropHighlight, with focus, only when it is the
					// sole highlight; the save handler does nothing while cropHighlight is null.
					if (cropImageView.highlights.size() == 1) {
						cropHighlight = cropImageView.highlights.get(0);
						cropHighlight.setFocus(true);
					}
				}
			});
		}
	};
	
}
