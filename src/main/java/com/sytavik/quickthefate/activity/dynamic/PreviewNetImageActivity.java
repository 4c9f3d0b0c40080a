/*
 * Displays a pager of network image sources passed in the intent, opening at a given page and
 * showing a 1-based page counter. The page listener keeps focusIndex in step with the visible
 * page, and getFocusIndex exposes it. A click on the root layout or on a pager item closes the
 * screen. start launches it with startActivity, so no result goes back to the caller.
 */
package com.sytavik.quickthefate.activity.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.activity.RootActivity;
import com.sytavik.quickthefate.adapter.photo.PreviewNetImagePagerAdapter;
import com.sytavik.quickthefate.widget.HackyViewPager;
import com.sytavik.quickthefate.widget.PhotoPanel;

import java.util.List;

public class PreviewNetImageActivity extends RootActivity implements View.OnClickListener {

    private List<PhotoPanel.ImageSource> netPhotos;
    private int focusIndex;
    private PreviewNetImagePagerAdapter pagerAdapter;
    private PhotoPanel.ImagePreviewData imageList;

    private TextView pageIndexView;
    private HackyViewPager viewPager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_net_image);
        Bundle bundle = getIntent().getExtras();

        imageList = (PhotoPanel.ImagePreviewData) bundle.getSerializable("image_list");
        netPhotos = imageList.items;
        // No default is given, so a missing key opens the first page (getInt returns 0).
        focusIndex = bundle.getInt("focus_page_index");
        initViews();
    }

    private void initViews() {
        pageIndexView = (TextView) findViewById(R.id.preview_page_index);
        viewPager = (HackyViewPager) findViewById(R.id.preview_pager);

        pagerAdapter = new PreviewNetImagePagerAdapter(netPhotos, this);
        viewPager.setAdapter(pagerAdapter);
        // Runs before setCurrentItem, so the counter first shows the start page directly; the
        // listener keeps it current after that.
        updatePageIndex();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                focusIndex = position;
                updatePageIndex();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setCurrentItem(focusIndex);
        findViewById(R.id.layout).setOnClickListener(this);
        pagerAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void updatePageIndex() {
        // For example, focusIndex 0 with 4 items shows "1/4".
        pageIndexView.setText(focusIndex + 1 + "/" + netPhotos.size());
    }

    public int getFocusIndex() {
        return focusIndex;
    }

    /**
     * Registered only on R.id.layout; a tap there closes the screen.
     */
    @Override
    public void onClick(View view) {
        finish();
    }

    public static void start(Context context, PhotoPanel.ImagePreviewData imageList, int index) {
        Intent intent = new Intent(context,PreviewNetImageActivity.class);
        intent.putExtra("image_list", imageList);
        intent.putExtra("focus_page_index", index);
        context.startActivity(intent);
    }
}
