package com.yx.hospitalonline.utils

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.yx.hospitalonline.R

/**
 * load(...) for the callers that name options ImageViewExt.kt's load does not have: centerCrop
 * (same as isCenterCrop), corner and radius (same as roundRadius), isBlur (accepted; no blur is
 * applied) and clear (drops the view's previous Glide request and image first, for recycled rows).
 * It hands over to ImageViewExt.kt's load. Calls that fit that load pick it, since it leaves fewer
 * defaults unused.
 */
fun ImageView.load(
    url: Any?,
    @DrawableRes placeholder: Int = R.drawable.ic_sc_default,
    @DrawableRes error: Int = R.drawable.ic_sc_default,
    isCircle: Boolean = false,
    isCenterCrop: Boolean = false,
    roundRadius: Int = 0,
    isCrossFade: Boolean = false,
    centerCrop: Boolean = false,
    corner: Int = 0,
    radius: Int = 0,
    isBlur: Boolean = false,
    clear: Boolean = false
) {
    if (clear) {
        Glide.with(context).clear(this)
        setImageDrawable(null)
    }
    val rounding = listOf(roundRadius, corner, radius).firstOrNull { it != 0 } ?: 0
    load(url, placeholder, error, isCircle, isCenterCrop || centerCrop, rounding, isCrossFade, false)
}
