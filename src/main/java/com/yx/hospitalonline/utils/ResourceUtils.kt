/*
 * Context extensions that resolve colour and drawable resource ids through ContextCompat for the
 * receiving context.
 */
package com.yx.hospitalonline.utils

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

/**kotlin 获取资源不用在写 ContextCompat**/
fun Context.ktColor(res:Int):Int{
    return ContextCompat.getColor(this,res)
}
fun Context.ktDrawable(res:Int): Drawable? {
    return ContextCompat.getDrawable(this,res)
}
