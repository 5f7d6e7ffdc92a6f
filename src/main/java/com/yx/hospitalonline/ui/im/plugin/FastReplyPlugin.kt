/*
 * Adds a fast-reply button with its own icon and title to the chat extension panel. A click opens
 * the quick-reply list, and no activity result is handled.
 */
package com.yx.hospitalonline.ui.im.plugin

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable

import androidx.fragment.app.Fragment

import com.yx.hospitalonline.R
import com.yx.hospitalonline.ui.message.QuickReplyListActivity
import com.yx.hospitalonline.utils.ktStartActivity
import com.yx.hospitalonline.utils.ktDrawable

import io.rong.imkit.RongExtension
import io.rong.imkit.plugin.IPluginModule

class FastReplyPlugin : IPluginModule {

    override fun obtainDrawable(context: Context): Drawable {
        return context.ktDrawable(R.drawable.im_plugin_icon_fast_reply)!!
    }

    override fun obtainTitle(context: Context): String {
        return context.getString(R.string.plugin_fast_reply_string)
    }

    override fun onClick(fragment: Fragment, rongExtension: RongExtension) {
        // A fragment with no activity makes the click a no-op; otherwise the conversation's
        // targetId goes to the list screen under TARGET_ID.
        fragment.activity?.ktStartActivity<QuickReplyListActivity>(QuickReplyListActivity.TARGET_ID to rongExtension.targetId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

}
