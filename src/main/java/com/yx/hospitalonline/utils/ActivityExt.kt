/*
 * Extension functions that start the Activity given by the reified type T from a Fragment,
 * Context, View or Activity, each building an explicit Intent for T::class.java. A flag of -1
 * means the caller gave no flag. In that case the plain startActivity variants add
 * FLAG_ACTIVITY_NEW_TASK when the starting context is not an Activity, because Android needs a new
 * task to start an activity from a non-Activity context. Optional key-value pairs go through
 * toBundle and are attached as extras. The ForResult variants add only a caller-given flag and
 * pass requestCode on to the Activity's startActivityForResult.
 */
package com.yx.hospitalonline.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment

/**
 *  Intent扩展
 *  记得检测是否存在此Activity
 */

inline fun <reified T : Any> Fragment.startActivity(flag: Int = -1, bundle: Array<out Pair<String, Any>>? = null) {
    // When the fragment is not attached, activity is null and nothing is started.
    activity?.let {
        val intent = Intent(it, T::class.java)
        if (flag == -1) {
            if (it !is Activity)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        } else {
            intent.addFlags(flag)
        }
        if (bundle != null) {
            intent.putExtras(toBundle(bundle))
        }
        it.startActivity(intent)
    }
}

//启动带参的activity
inline fun <reified T : Any> Fragment.startActivityForResult(flag: Int = -1 , bundle: Array<out Pair<String, Any>>? = null, requestCode:Int = -1)
{
    activity?.let {
        val intent = Intent(it, T::class.java)
        if(flag!=-1){
            intent.addFlags(flag)
        }
        if (bundle != null) {
            intent.putExtras(toBundle(bundle))
        }
        // The call is made on the hosting Activity, so the result is delivered there and not to
        // this fragment. With the default requestCode of -1, no result is delivered at all.
        it.startActivityForResult(intent, requestCode)
    }
}

inline fun <reified T : Any> Context.startActivity(flag: Int = -1, bundle: Array<out Pair<String, Any>>? = null,requestCode: Int = -1) {
    val intent = Intent(this, T::class.java)
    if (flag == -1) {
        if (this !is Activity)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    } else {
        intent.addFlags(flag)
    }
    if (bundle != null) {
        intent.putExtras(toBundle(bundle))
    }
    startActivity(intent)
}

inline fun <reified T : Any> View.startActivity(flag: Int = -1, bundle: Array<out Pair<String, Any>>? = null) {
    val intent = Intent(context, T::class.java)
    if (flag == -1) {
        if (context !is Activity)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    } else {
        intent.addFlags(flag)
    }
    if (bundle != null) {
        intent.putExtras(toBundle(bundle))
    }
    context.startActivity(intent)
}

//启动带参的activity
inline fun <reified T : Any> View.startActivityForResult(flag: Int = -1 , bundle: Array<out Pair<String, Any>>? = null, requestCode:Int = -1)
{
    // This variant requires the view's context to be an Activity, because the result call below
    // casts it to one.
    val intent = Intent(this.context, T::class.java)
    if(flag!=-1){
        intent.addFlags(flag)
    }
    if (bundle != null) {
        intent.putExtras(toBundle(bundle))
    }
    (this.context as Activity).startActivityForResult(intent, requestCode)
}

//启动带参的activity
inline fun <reified T : Any> Activity.startActivityForResult(flag: Int = -1 , bundle: Array<out Pair<String, Any>>? = null, requestCode:Int = -1)
{
    val intent = Intent(this, T::class.java)
    if(flag!=-1){
        intent.addFlags(flag)
    }
    if (bundle != null) {
        intent.putExtras(toBundle(bundle))
    }
    startActivityForResult(intent, requestCode)
}
