/*
 * Extension functions that load an image from a URL or any other Glide-accepted source into an
 * ImageView. Each builds one RequestOptions from its flags, optionally switches the view to
 * centre-crop, adds a circle or rounded-corner transform, and starts the Glide request into the
 * view. `load` prefixes a fixed image host only for strings without "http". `loadBase` always
 * prefixes that host to whatever is passed.
 */
package com.yx.hospitalonline.utils

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.yx.hospitalonline.R

/**
 * 描述：对ImageView加载的扩展类
 */

fun ImageView.load(
    url: Any?,
    @DrawableRes placeholder: Int = R.drawable.ic_sc_default,
    @DrawableRes error: Int = R.drawable.ic_sc_default,
    isCircle: Boolean = false,//是否圆形切图
    isCenterCrop: Boolean = false,
    roundRadius: Int = 0,//圆角角度
    isCrossFade: Boolean = false,//默认false
    isForceOriginalSize: Boolean = false
) {
    // The placeholder and error drawables both default to the same resource.
    val options = RequestOptions().placeholder(placeholder).error(error)
    // The scale type is set before the transform branches below, because they read it to decide
    // whether CenterCrop must be added.
    if (isCenterCrop) {
        if (this.scaleType != ImageView.ScaleType.CENTER_CROP)
            this.scaleType = ImageView.ScaleType.CENTER_CROP
    }
    if (isCircle) {
        if (this.scaleType == ImageView.ScaleType.CENTER_CROP)
            // A custom transformation replaces the crop Glide would otherwise derive from the
            // scale type, so CenterCrop is listed first to keep the crop before the circle is cut.
            options.transforms(CenterCrop(), CircleCrop()) //圆形
        else
            options.transform(CircleCrop())//圆形
    } else {
        // The circle wins over rounding: roundRadius is read only when isCircle is false, and a
        // radius of 0 means no rounding.
        if (roundRadius != 0) {
            if (this.scaleType == ImageView.ScaleType.CENTER_CROP)
                options.transforms(CenterCrop(), RoundedCorners(roundRadius)) //圆角
            else
                options.transform(RoundedCorners(roundRadius))//圆角
        }
    }
    // SIZE_ORIGINAL makes Glide decode at the source image's own pixel size rather than the view's
    // size.
    if (isForceOriginalSize)//会忽略指定的 width 和 height 大小，并使用原始图片大小
        options.override(Target.SIZE_ORIGINAL)
    when (url) {
        is String -> {
            // A string with no "http" anywhere in it is treated as a path on the image host. For
            // example, "a/b.png" becomes the host URL plus "/a/b.png".
            if (!url.contains("http")) {
                val requestBuilder =
                    Glide.with(this.context).load("https://images.example/$url").apply(options)
                if (isCrossFade)
                    requestBuilder.transition(DrawableTransitionOptions.withCrossFade())
                requestBuilder.into(this)
            } else {
                val requestBuilder =
                    Glide.with(this.context).load(url).apply(options)
                if (isCrossFade)
                    requestBuilder.transition(DrawableTransitionOptions.withCrossFade())
                requestBuilder.into(this)
            }
        }
        else -> {
            // Non-string sources such as resource IDs, files or Uris go to Glide unchanged, and so
            // does null.
            val requestBuilder = Glide.with(this.context).load(url).apply(options)
            if (isCrossFade)
                requestBuilder.transition(DrawableTransitionOptions.withCrossFade())
            requestBuilder.into(this)
        }
    }
}

/**
 * Same options as `load`, but the error drawable defaults to 0 rather than the placeholder
 * resource.
 */
fun ImageView.loadBase(
    url: Any?,
    @DrawableRes placeholder: Int = R.drawable.ic_sc_default,
    @DrawableRes error: Int = 0,
    isCircle: Boolean = false,//是否圆形切图
    isCenterCrop: Boolean = false,
    roundRadius: Int = 0,//圆角角度
    isCrossFade: Boolean = false,//默认false
    isForceOriginalSize: Boolean = false
) {
    val options = RequestOptions().placeholder(placeholder).error(error)
    if (isCenterCrop) {
        if (this.scaleType != ImageView.ScaleType.CENTER_CROP)
            this.scaleType = ImageView.ScaleType.CENTER_CROP
    }
    if (isCircle) {
        if (this.scaleType == ImageView.ScaleType.CENTER_CROP)
            options.transforms(CenterCrop(), CircleCrop()) //圆形
        else
            options.transform(CircleCrop())//圆形
    } else {
        if (roundRadius != 0) {
            if (this.scaleType == ImageView.ScaleType.CENTER_CROP)
                options.transforms(CenterCrop(), RoundedCorners(roundRadius)) //圆角
            else
                options.transform(RoundedCorners(roundRadius))//圆角
        }
    }
    if (isForceOriginalSize)//会忽略指定的 width 和 height 大小，并使用原始图片大小
        options.override(Target.SIZE_ORIGINAL)
    // Unlike `load`, the host prefix is applied whatever type or content `url` has, because it is
    // interpolated into a string.
    val requestBuilder =
        Glide.with(this.context)
            .load("https://images.example/$url").apply(options)
    if (isCrossFade)
        requestBuilder.transition(DrawableTransitionOptions.withCrossFade())
    requestBuilder.into(this)
}
