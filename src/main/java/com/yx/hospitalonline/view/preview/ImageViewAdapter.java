/*
 * Pages through a list of images, one zoomable view per position, turning each item into an
 * address. Strings are used as they are, IPreviewUrl items give their thumbnail, and other objects
 * use toString. Tapping a photo closes the hosting activity, so the context passed in must be an
 * ImageViewPreviewActivity.
 */
package com.yx.hospitalonline.view.preview;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import com.yx.hospitalonline.R;
import com.yx.hospitalonline.utils.ImageViewExtKt;

import io.rong.photoview.PhotoView;
import io.rong.photoview.PhotoViewAttacher;

import java.util.List;

public class ImageViewAdapter<T> extends PagerAdapter implements PhotoViewAttacher.OnPhotoTapListener {
    private Context mContext;
    private List<T> mData;

    public ImageViewAdapter(Context context, List<T> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages rather than failing.
        return mData == null ? 0 : mData.size();
    }

    /**
     * 实例化
     */
    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the view is added to the container explicitly below and
        // also returned as the page key.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_photoview, container, false);
        PhotoView photoView = view.findViewById(R.id.pv);
        ProgressBar pb = view.findViewById(R.id.pb);
        photoView.setOnPhotoTapListener(this);
        ImageViewExtKt.load(photoView, getImageUrl(mData.get(position)), R.drawable.ic_sc_default, R.drawable.ic_sc_default,
                false, false, 0, false, false);
        container.addView(view);
        return view;
    }

    /**
     * 销毁
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }

    //取得图片地址文本
    private String getImageUrl(Object data) {
        // A null item loads an empty address instead of throwing.
        if (data == null) {
            return "";
        } else if (data instanceof String) {
            return (String) data;
        } else if (data instanceof IPreviewUrl) {
            return ((IPreviewUrl) data).getThumbnailUrl();
        } else {//对象转字符串
            return data.toString();
        }
    }

    /**
     * 点击图片时关闭当前activity
     */
    @Override public void onPhotoTap(View view, float x, float y) {
        // From API 21, finishAfterTransition lets a shared-element transition play in reverse
        // before the activity closes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((ImageViewPreviewActivity) mContext).finishAfterTransition();
        } else {
            ((ImageViewPreviewActivity) mContext).finish();
        }
    }

    @Override
    public void onOutsidePhotoTap() {

    }
}
