/*
 * Runs a search screen where the user types a user ID and presses the search button to open
 * SearchResultsActivity with it. A blank entry shows a short toast and keeps the user on the
 * screen. The back key and the title bar's left button both close the screen.
 */
package com.sytavik.quickthefate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytavik.quickthefate.R;

public class SearchLayoutActivity extends RootActivity
  implements View.OnClickListener
{
  private ImageButton leftButton;
  private TextView searchButton;
  private EditText searchEdit;
  private RelativeLayout titleBarLayout;

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.search_layout);
    initViews();
  }

  public void initViews()
  {
    this.leftButton = ((ImageButton)findViewById(R.id.left_btn));
    // 0 is View.VISIBLE, so the back button and, below, the title bar are shown.
    this.leftButton.setVisibility(0);
    this.leftButton.setOnClickListener(this);
    this.searchEdit = ((EditText)findViewById(R.id.search_edittext));
    this.searchButton = ((TextView)findViewById(R.id.search_btn));
    this.searchButton.setOnClickListener(this);
    this.titleBarLayout = ((RelativeLayout)findViewById(R.id.accountview_relativelayout_titlebar));
    this.titleBarLayout.setVisibility(0);
  }

  public void exitActivity()
  {
    finish();
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Key code 4 is KEYCODE_BACK.
    if (keyCode == 4) {
      exitActivity();
      return false;
    }
    return super.onKeyDown(keyCode, event);
  }

  public void onClick(View v)
  {
    switch (v.getId()) {
    case R.id.left_btn:
      exitActivity();
      break;
    case R.id.search_btn:
      // The ID is trimmed first, so input made only of spaces counts as empty; the duration 0 on
      // the toast is Toast.LENGTH_SHORT.
      String userCode = this.searchEdit.getText().toString().trim();
      if (TextUtils.isEmpty(userCode)) {
        Toast.makeText(this, "请输入用户ID查找", 0).show();
        return;
      }
      Intent intent = new Intent(this, SearchResultsActivity.class);
      intent.putExtra("usercode", userCode);
      // The results screen receives the ID under usercode, together with mode "1".
      intent.putExtra("mode", "1");
      startActivity(intent);
    }
  }
}
