/*
 * Renders the settings list, where each item string is also its row label. The label picks the
 * hint on the right, which may be the version, the cache size or the user's identity status. The
 * divider v_l is finally shown on every row but the last.
 */
package com.yx.hospitalonline.ui.person.adapter

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.utils.getCacheSize
import com.yx.hospitalonline.utils.getUser
import kotlinx.android.synthetic.main.item_set_layout.view.*

class SetAdapter : CommonRecyclerAdapter<String>(R.layout.item_set_layout) {

    override fun easyConvert(holder: BaseViewHolder, item: String) {
        holder.itemView.run {
            // The arrow is set again on every bind because the identity branch removes it from
            // recycled rows; setBounds is needed because setCompoundDrawables uses the drawable's
            // bounds.
            val drawable = resources.getDrawable(R.drawable.ic_item_gray_right_arrow)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tv_name.setCompoundDrawables(null, null, drawable, null)
            tv_name.text = item
            // Cleared on every bind so text from a recycled row does not carry over; only the
            // unverified identity case fills it.
            tv_right_text.text = ""
            when (item) {
                "检查新版本" -> {
                    tv_hint.text = "当前版本 ${getVersion()}"
                }
                "清除缓存" -> {
                    tv_hint.text = context.getCacheSize()
                }
                "生物识别" -> {
                    tv_hint.text = "人脸、指纹"
                    v_l.visibility = View.GONE
                }
                "身份认证" -> {
                    val user = getUser()
                    // Only ID_AUTH_STATUS "1" counts as verified; a null user or any other status
                    // shows the contact-admin text with no arrow.
                    if (user?.ID_AUTH_STATUS == "1") {
                        tv_hint.text = "已认证"
                    } else {
                        tv_right_text.text = "未认证,请联系医院管理员"
                        tv_hint.text = ""
                        tv_name.setCompoundDrawables(null, null, null, null)
                    }
                }
                else -> {
                    tv_hint.text = ""
                    v_l.visibility = View.VISIBLE
                }
            }
            // With 5 items, position 4 hides its divider and positions 0–3 show it, overriding
            // whatever the when block set.
            if (holder.adapterPosition == data.size - 1) {
                v_l.visibility = View.GONE
            } else {
                v_l.visibility = View.VISIBLE
            }
        }
    }

    private fun getVersion(): String {
        return "2.0.15"
    }
}
