/*
 * Edits one profile text of the logged-in user, chosen by the "type" extra: the nickname when it
 * equals "0", the personal signature otherwise. Saving sends an UpdateUserItemRequest for the
 * matching server field. On success it updates AppState.user, stores it as JSON under "xluservo"
 * and returns the new text under the same extra key the caller passed in.
 */
package com.sytavik.quickthefate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.common.json.GsonProvider;
import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.common.store.PreferenceStore;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.request.UpdateUserItemRequest;
import com.sytavik.quickthefate.util.AppUtils;

/**
 * 编辑昵称(type "0")或个性签名(type "1")，保存后返回新的内容
 */
public class TheEditorLayoutActivity extends RootActivity implements OnClickListener {

	/**
	 * Fixed once in initViews; it picks the field, the request key and the result key.
	 */
	private boolean isNickname;
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.the_editor_layout);

		initViews();
	}

	public void initViews() {
		ImageButton leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		TextView titleTextView = (TextView) findViewById(R.id.titlebar_textview);
		titleTextView.setText(R.string.the_editor_text);

		TextView saveView = (TextView) findViewById(R.id.right4_btn);
		saveView.setVisibility(View.VISIBLE);
		saveView.setText(R.string.save_text);
		saveView.setOnClickListener(this);

		// Any other value, a missing extra included, selects the signature editor.
		isNickname = "0".equals(getIntent().getStringExtra("type"));
		if (isNickname) {
			editText = (EditText) findViewById(R.id.nickname_edittext);
			editText.setText(getIntent().getStringExtra("nickname"));
		} else {
			// The signature field is shown along with its wrapping layout; the nickname field is
			// shown on its own.
			findViewById(R.id.introduce_layout).setVisibility(View.VISIBLE);
			editText = (EditText) findViewById(R.id.introduce_edittext);
			editText.setText(getIntent().getStringExtra("individuality"));
		}
		editText.setVisibility(View.VISIBLE);
	}

	private void save(final String value) {
		// Server keys: "username" for the nickname, "latestnews" for the signature.
		final String key = isNickname ? "username" : "latestnews";
		new UpdateUserItemRequest(AppState.user.getUserid(), key, value).StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				dismissLoadingDialog();
				if (result.isSuccess()) {
					if (isNickname) {
						AppState.user.setUsername(value);
					} else {
						AppState.user.setLatestnews(value);
					}
					PreferenceStore.getInstance().putString("xluservo", GsonProvider.getGson().toJson(AppState.user));
					Intent data = new Intent();
					data.putExtra(isNickname ? "nickname" : "individuality", value);
					// The caller gets RESULT_OK only after a successful save; the back button
					// finishes without setting a result.
					setResult(RESULT_OK, data);
					finish();
				} else {
					AppUtils.showCenterToastText(TheEditorLayoutActivity.this, result.getMsg());
				}
			}
		});
		showLoadingDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right4_btn:
			String value = editText.getText().toString().trim();
			// 昵称 1-10 个字，与注册时相同
			if (isNickname && (value.length() == 0 || value.length() > 10)) {
				AppUtils.showCenterToast(this, R.string.there4_text);
			} else {
				// A signature skips the length check and may be saved empty.
				save(value);
			}
			break;
		}
	}
}
