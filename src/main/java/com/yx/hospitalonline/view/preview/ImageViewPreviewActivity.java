/*
 * Opens a full-screen image pager and keeps its page label current. startImageViewPreActivity puts
 * the image list, start position and indicator flag into intent extras under the three keys.
 * onCreate reads them back, falling back to an empty list, position 0 and no indicator. It hands
 * the list to ImageViewAdapter and updates the "n/total" label from a page-change listener.
 */
package com.yx.hospitalonline.view.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.yx.hospitalonline.R;

import java.util.ArrayList;

/**
 * Full-screen preview of a list of images (addresses), one zoomable page each, opened at a given
 * position; swipe for the others, tap an image to close. With showIndicator the page number
 * ("2/5") shows under the images.
 */
public class ImageViewPreviewActivity extends AppCompatActivity {

    public static final String IMAGE_LIST_KEY = "IMAGE_LIST_KEY";
    public static final String POSITION_KEY = "POSITION_KEY";
    public static final String SHOW_INDICATOR_KEY = "SHOW_INDICATOR_KEY";

    private ViewPager mViewPager;
    private TextView mTvIndex;
    private ArrayList<String> mImages;
    private boolean mShowIndicator;

    public static void startImageViewPreActivity(Context context, ArrayList<String> images,
                                                 int position, boolean showIndicator) {
        Intent intent = new Intent(context, ImageViewPreviewActivity.class);
        intent.putStringArrayListExtra(IMAGE_LIST_KEY, images);
        intent.putExtra(POSITION_KEY, position);
        intent.putExtra(SHOW_INDICATOR_KEY, showIndicator);
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK, or the platform refuses the start.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view_preview);
        mViewPager = findViewById(R.id.vp_image_preview);
        mTvIndex = findViewById(R.id.tv_preview_index);

        mImages = getIntent().getStringArrayListExtra(IMAGE_LIST_KEY);
        if (mImages == null) {
            mImages = new ArrayList<>();
        }
        mShowIndicator = getIntent().getBooleanExtra(SHOW_INDICATOR_KEY, false);
        int position = getIntent().getIntExtra(POSITION_KEY, 0);
        // A position outside the list opens the first image.
        if (position < 0 || position >= mImages.size()) {
            position = 0;
        }

        mViewPager.setAdapter(new ImageViewAdapter<>(this, mImages));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                showIndex(index);
            }
        });
        // Passing false jumps straight to the page with no scroll animation, so the first image
        // shown is the requested one.
        mViewPager.setCurrentItem(position, false);
        // The label stays hidden for an empty list, where showIndex would read "1/0".
        mTvIndex.setVisibility(mShowIndicator && !mImages.isEmpty() ? View.VISIBLE : View.GONE);
        // The label is set here as well as in the listener, because ViewPager reports no page
        // selection when the start page is already the current one (position 0).
        showIndex(position);
    }

    private void showIndex(int index) {
        // index counts from 0, so index 1 of five images shows "2/5".
        mTvIndex.setText((index + 1) + "/" + mImages.size());
    }
}
