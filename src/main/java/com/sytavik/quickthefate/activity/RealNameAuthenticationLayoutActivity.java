/*
 * Collects a real name, an ID number and ID photos for real-name authentication. Photos are picked
 * in AlbumLayoutActivity, which returns the selection as a JSON string. onActivityResult stores
 * that string in jsonData, and the onResume that follows parses it into imagePaths and switches
 * between the gallery and the single placeholder image. Save checks the name and then the ID
 * number, showing a hint toast for the first one that is empty after trimming.
 */
package com.sytavik.quickthefate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.util.StringUtils;
import com.common.json.GsonProvider;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.model.StringListHolder;
import com.sytavik.quickthefate.adapter.ImageGridAdapter;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.widget.AlignLeftGallery;

import java.util.ArrayList;
import java.util.List;

public class RealNameAuthenticationLayoutActivity extends RootActivity implements View.OnClickListener{

	private TextView titleView;
	private ImageButton leftButton;
	private TextView rightButton;
	private EditText realNameEdit;
	private EditText idNumberEdit;
	private ImageView idImageView;
	private AlignLeftGallery imageGallery;
	private ImageGridAdapter imageAdapter;
	/**
	 * Filled in place by parseImages, which clears and refills it, and refreshImages then calls
	 * notifyDataSetChanged on the adapter built from it in initViews.
	 */
	private List<String> imagePaths = new ArrayList<String>();
	/**
	 * JSON of the chosen photo paths, read as a StringListHolder; null until the album returns
	 * one.
	 */
	public String jsonData;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_name_authentication_layout);
		initViews();
	}

	public void initViews(){
		leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.titlebar_textview);
		titleView.setText(R.string.real_name_authentication_text);
		
		rightButton = (TextView) findViewById(R.id.right4_btn);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.save_text);
		rightButton.setOnClickListener(this);
		
		realNameEdit = (EditText) findViewById(R.id.real_name_edittext);
		idNumberEdit = (EditText) findViewById(R.id.id_number_edittext);
		
		idImageView = (ImageView) findViewById(R.id.id_number_image);
		idImageView.setOnClickListener(this);
		
		imageGallery = (AlignLeftGallery) findViewById(R.id.id_number_photo_gallery);
		imageAdapter = new ImageGridAdapter(this, imagePaths);
		imageGallery.setAdapter(imageAdapter);
		// Any gallery item opens the album; the clicked position is not used.
		imageGallery.setOnItemClickListener(new AlignLeftGallery.OnGalleryItemClickListener() {
			@Override
			public void onItemClick(int position) {	//打开相册
				openAlbum();
			}
		});
	}
	
	/**
	 * Empty or null JSON, or a null list, leaves images untouched; otherwise the list is cleared
	 * and refilled from the holder's items, staying empty when those items are null or empty.
	 */
	private void parseImages(String jsonString, List<String> images){
		if (!StringUtils.isEmpty(jsonString) && null != images) {
			images.clear();
			StringListHolder stringListHolder = GsonProvider.getGson().fromJson(jsonString, StringListHolder.class);
			if (stringListHolder != null) {
				List<String> list = stringListHolder.getItems();
				if (list != null && list.size() > 0) {
					images.addAll(list);
				}
			}
		}
		
	}
	
	private void refreshImages(){
		parseImages(jsonData, imagePaths);
		// Example: on the first resume jsonData is null, so imagePaths stays empty, the gallery is
		// hidden and idImageView is shown as the tap target.
		if (imagePaths.size() == 0) {
			imageGallery.setVisibility(View.GONE);
			idImageView.setVisibility(View.VISIBLE);
		}else {
			imageGallery.setVisibility(View.VISIBLE);
			idImageView.setVisibility(View.GONE);
		}
		imageAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// When returning from the album this runs after onActivityResult, so a new selection shows
		// up here.
		refreshImages();
	}
	
	/**
	 * 打开相册
	 */
	private void openAlbum(){
		Intent intent = new Intent(this, AlbumLayoutActivity.class);
		// Passes the current selection under the same "jsonData" key that the album's result comes
		// back under.
		intent.putExtra("jsonData", jsonData);
		startActivityForResult(intent, 0);
	}

	/** 相册页交回的照片列表，onResume 时显示 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result keeps the old selection; a result without the extra sets jsonData to
		// null, and parseImages then leaves the previous paths on screen.
		if (resultCode == RESULT_OK && data != null) {
			jsonData = data.getStringExtra("jsonData");
		}
	}
	
	/**
	 * 返回上一页
	 */
	public void goBack(){
			this.finish();
	}
	
	/**
	 * 返回上一页
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			goBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			goBack();
			break;
			
		case R.id.id_number_image:
			openAlbum();
			break;
			
		case R.id.right4_btn:
			// The input is trimmed, so a name of only spaces counts as empty.
			String realName = realNameEdit.getText().toString().trim();
			if (realName.length() == 0 || realName.length() < 1) {
				AppUtils.showTopToast(this, R.string.real_name_hint);
			}
			else {
				String idNumber = idNumberEdit.getText().toString().trim();
				if (idNumber.length() == 0) {
					AppUtils.showTopToast(this, R.string.id_number_hint);
				}
			}
			break;

		default:
			break;
		}
	}

}
