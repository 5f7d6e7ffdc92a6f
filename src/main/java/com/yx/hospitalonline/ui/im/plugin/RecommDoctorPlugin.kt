/*
 * On tap, opens ChooseDepOrDocActivity for the current conversation. It passes the target id, the
 * chat's extra bean, the fixed value "1" and the logged-in user's org id. onActivityResult does
 * nothing, so the plugin reacts to no result. The icon and title come from resources.
 */
package com.yx.hospitalonline.ui.im.plugin

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import androidx.fragment.app.Fragment
import com.yx.hospitalonline.R
import com.yx.hospitalonline.ui.im.ChatActivity
import com.yx.hospitalonline.ui.im.ChooseDepOrDocActivity
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.ktDrawable
import io.rong.imkit.RongExtension
import io.rong.imkit.plugin.IPluginModule

/**
 * @Package:        com.yx.hospitalonline.ui.im.plugin
 * @Description:     推荐医生插件
 */
class RecommDoctorPlugin:IPluginModule {

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        
    }

    override fun onClick(fragment: Fragment, rongExtension: RongExtension) {
        val targetId = rongExtension.targetId

        // The host is cast to ChatActivity to read its extra bean; a different host, or a fragment
        // with no activity, makes the cast throw.
        val mExtraBean = (fragment.activity as ChatActivity).mIMExtraBean
        // orgId holds the user's ORG_ID. String concatenation turns a missing user into "null".
        val orgId = "" + getUser()?.ORG_ID

        // The same ChatActivity cast is repeated here to serve as the launching context.
        ChooseDepOrDocActivity.startChooseDepOrDocActivity(fragment.activity as ChatActivity,targetId,mExtraBean,"1",orgId)
    }

    override fun obtainDrawable(context: Context): Drawable? {
        return context.ktDrawable(R.drawable.im_plugin_icon_recomm_doc)
    }

    override fun obtainTitle(context: Context): String {
        return context.getString(R.string.plugin_recommend_doctor)
    }
}
