package com.yx.hospitalonline.utils

import android.content.Context
import android.graphics.drawable.Drawable

// Forms of ResourceUtils.kt's Context.ktColor / Context.ktDrawable that take the context as the
// first argument, e.g. ktColor(context, R.color.colorGreen).

fun ktColor(context: Context, res: Int): Int = context.ktColor(res)

fun ktDrawable(context: Context, res: Int): Drawable? = context.ktDrawable(res)
