// Stand-in for the Rong Cloud IMKit (io.rong.imkit.widget.AsyncImageView): an ImageView that shows a
// default picture and loads an avatar address (http(s) through Glide, local addresses directly).
package io.rong.imkit.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class AsyncImageView extends ImageView {

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAvatar(String imageUrl, int defaultResId) {
        if (defaultResId != 0) {
            try {
                setImageResource(defaultResId);
            } catch (RuntimeException ignored) {
                setImageDrawable(null);
            }
        }
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        try {
            if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                Glide.with(this).load(imageUrl).placeholder(defaultResId).error(defaultResId).into(this);
            } else {
                setImageURI(Uri.parse(imageUrl));
            }
        } catch (RuntimeException ignored) {
            // the default picture stays
        }
    }
}
