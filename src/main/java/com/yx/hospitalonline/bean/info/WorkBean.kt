/*
 * Pairs a title with a drawable resource id, both defaulted.
 */
package com.yx.hospitalonline.bean.info

import androidx.annotation.DrawableRes

data class WorkBean(
    val title: String = "",
    @DrawableRes val icon: Int = 0,
)
