/*
 * Shows a full-screen, swipeable preview of an image group passed in the starting intent, and
 * hands the group back as the activity result. In choose mode the check control toggles each
 * image's selection in the pager adapter, and only the selected images are returned. In the other
 * mode that control opens a confirm dialog that removes the current image, and the bottom bar is
 * hidden. focusIndex follows the visible page and is shared by the page listener, the click
 * handler and the delete dialog. Callers launch it through start, which packs the extras that
 * onCreate reads back.
 */
package com.sytavik.quickthefate.activity.dynamic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.activity.RootActivity;
import com.sytavik.quickthefate.adapter.photo.PreviewImagePagerAdapter;
import com.sytavik.quickthefate.widget.HackyViewPager;
import com.sytavik.quickthefate.widget.PhotoPanel;

import java.util.List;

public class PreviewImageActivity extends RootActivity implements View.OnClickListener {

    private List<PhotoPanel.ImageInfo> photos;
    /**
     * Index of the visible page: set by onPageSelected, pulled back by one after a delete, and
     * used as the target for selection changes and removal.
     */
    private int focusIndex;
    /**
     * Every branch compares only against TYPE_CHOOSE, so any value other than 1 gets the delete
     * behaviour, the hidden bottom bar and the full-list result.
     */
    private int previewType;
    private PreviewImagePagerAdapter pagerAdapter;
    private PhotoPanel.ImageGroup imageList;

    private TextView pageIndexView;
    private CheckedTextView checkBox;
    private HackyViewPager viewPager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);
        Bundle bundle = getIntent().getExtras();
        // The extras must hold an ImageGroup under "image_list", because its images list is read
        // right away.
        imageList = (PhotoPanel.ImageGroup) bundle.getSerializable("image_list");
        photos = imageList.images;
        focusIndex = bundle.getInt("focus_page_index", 0);
        previewType = bundle.getInt("preview_type", PreviewImageActivity.TYPE_PREVIEW);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.preview_cancel).setOnClickListener(this);
        findViewById(R.id.preview_commit).setOnClickListener(this);
        checkBox = (CheckedTextView) findViewById(R.id.preview_check);
        checkBox.setOnClickListener(this);
        if (previewType == PreviewImageActivity.TYPE_CHOOSE) {
            checkBox.setBackgroundResource(R.drawable.check);
        } else {
            checkBox.setBackgroundResource(R.drawable.btn_delete);
            findViewById(R.id.bottom).setVisibility(View.GONE);
        }
        pageIndexView = (TextView) findViewById(R.id.preview_page_index);
        viewPager = (HackyViewPager) findViewById(R.id.preview_pager);

        pagerAdapter = new PreviewImagePagerAdapter(photos);
        viewPager.setAdapter(pagerAdapter);
        // Reads photo 0, so the list must not be empty. When focusIndex is not 0, the
        // setCurrentItem call below fires onPageSelected, which reapplies the state for that page.
        updateState(photos.get(0).local);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                focusIndex = position;
                PhotoPanel.ImageInfo photo = pagerAdapter.getPhoto(position);
                updateState(photo.local);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Runs after the listener is attached, so a jump away from page 0 refreshes the counter
        // and check box through onPageSelected.
        viewPager.setCurrentItem(focusIndex);
    }

    /**
     * The counter is 1-based: focusIndex 2 with 5 photos shows "3/5". The check state comes from
     * the caller, which passes the photo's local flag.
     */
    private void updateState(boolean isChecked) {
        pageIndexView.setText(focusIndex + 1 + "/" + photos.size());
        checkBox.setChecked(isChecked);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.preview_cancel:
                back();
                break;
            case R.id.preview_commit:
                finishWithResult(Activity.RESULT_OK);
                break;
            case R.id.preview_check:
                // The box is toggled first, and its new state is written to the adapter for the
                // current page.
                if (previewType == PreviewImageActivity.TYPE_CHOOSE) {
                    checkBox.toggle();
                    pagerAdapter.setPhotoSelected(focusIndex, checkBox.isChecked());
                } else {
                    showDeleteDialog();
                }
                break;
        }
    }

    private static final int TYPE_PREVIEW = 0;
    private static final int TYPE_CHOOSE = 1;

    /**
     * Puts the group, start page and mode under the keys onCreate reads; the result returns to the
     * caller with request code req.
     */
    public static void start(Activity activity, int req, PhotoPanel.ImageGroup imageGroup, int index, int type) {
        Intent intent = new Intent(activity, PreviewImageActivity.class);
        intent.putExtra("image_list", imageGroup);
        intent.putExtra("focus_page_index", index);
        intent.putExtra("preview_type", type);
        activity.startActivityForResult(intent, req);
    }

    private void showDeleteDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // 实例化要显示的提示框
        View dialogView = LayoutInflater.from(this).inflate(
                R.layout.dialog2_layout, null);
        dialog.setView(dialogView);
        ((TextView) dialogView.findViewById(R.id.title)).setText("提示");
        ((TextView) dialogView.findViewById(R.id.txtchgedpay)).setText("要删除这张照片吗？");
        Button btnok = (Button) dialogView.findViewById(R.id.btnok);
        btnok.setText("确定");
        Button btncancel = (Button) dialogView.findViewById(R.id.btncancel);
        btncancel.setText("取消");

        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a removal the index is clamped. Deleting page 2 of 3 leaves a count of 2,
                // so focusIndex drops to 1, which is the new last page.
                pagerAdapter.removePhoto(focusIndex);
                pagerAdapter.notifyDataSetChanged();
                int count = pagerAdapter.getCount();
                if (count > 0) {
                    if (focusIndex >= count) {
                        focusIndex--;
                    }
                    viewPager.setCurrentItem(focusIndex);
                    // Passes true rather than the new photo's flag, so the box shows checked after
                    // every delete.
                    updateState(true);
                } else {
                    // Deleting the last image closes the screen and returns an empty group with
                    // RESULT_OK.
                    finishWithResult(Activity.RESULT_OK);
                }
                dialog.dismiss();
            }
        });

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // back() has already set the result and called finish before the default back handling
        // runs.
        back();
        super.onBackPressed();
    }

    private void back() {
        if (previewType == PreviewImageActivity.TYPE_CHOOSE) {
            // Choose mode reports result code 3; both branches still return the list built in
            // finishWithResult.
            finishWithResult(3);
        } else {
            finishWithResult(Activity.RESULT_OK);
        }
    }

    /**
     * Wraps a new ImageGroup under "image_list". In choose mode it holds only the selected photos;
     * otherwise it holds every photo still in the adapter, so deletions reach the caller.
     */
    private void finishWithResult(int resultCode) {
        Intent intent = new Intent();
        if (previewType == PreviewImageActivity.TYPE_CHOOSE) {
            intent.putExtra("image_list", new PhotoPanel.ImageGroup(pagerAdapter.getSelectedPhotos()));
        } else {
            intent.putExtra("image_list", new PhotoPanel.ImageGroup(pagerAdapter.getPhotos()));
        }
        setResult(resultCode, intent);
        finish();
    }
}
