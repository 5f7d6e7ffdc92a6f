/*
 * Drives the prescription flow from the chat panel. onClick remembers the conversation target,
 * reads the patient and pre-prescription extras from the hosting ChatActivity, and opens
 * MakePrescriptionActivity for a result. When that screen returns OK, onActivityResult copies the
 * prescription id, record id and diagnosis into the same extra bean and marks its status "C". If a
 * record id came back, it then sends a medical message to the remembered target.
 */
package com.yx.hospitalonline.ui.im.plugin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.yx.hospitalonline.R
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.ui.im.ChatActivity
import com.yx.hospitalonline.ui.im.IMManager
import com.yx.hospitalonline.ui.prescription.MakePrescriptionActivity
import com.yx.hospitalonline.utils.ktDrawable
import com.yx.hospitalonline.utils.StringUtils

import io.rong.imkit.RongExtension
import io.rong.imkit.plugin.IPluginModule

class MedicalRecordPlugin : IPluginModule {

    private var _context: FragmentActivity? = null
    private var targetId: String? = ""

    lateinit var mExtraBean: IMExtraBean

    override fun obtainDrawable(context: Context): Drawable {
        return context.ktDrawable(R.drawable.ss_ext_plugin_pre_selector)!!
    }

    override fun obtainTitle(context: Context): String {
        return context.getString(R.string.plugin_pre_string)
    }

    companion object {
        /**
         * Request code handed to startActivityForPluginResult and matched again in
         * onActivityResult.
         */
        val MAKEPRESCRIPTION_REQEUST = 30
    }

    override fun onClick(fragment: Fragment, extension: RongExtension) {
        targetId = extension.targetId
        _context = fragment.activity

        // The cast requires the plugin to be hosted in ChatActivity; any other host throws
        // ClassCastException.
        mExtraBean = (fragment.activity as ChatActivity).mIMExtraBean
        val mimPreExtraBean = (fragment.activity as ChatActivity).mIMPreExtraBean

        //跳转
        val intent: Intent = Intent(_context, MakePrescriptionActivity::class.java)
        intent.putExtra(MakePrescriptionActivity.IM_USER_EXTRA_KEY, mExtraBean)
        intent.putExtra(MakePrescriptionActivity.CHAT_PRE_INFO_KEY, mimPreExtraBean)
        // Passing this plugin lets the extension route the result back to onActivityResult below.
        extension.startActivityForPluginResult(intent, MAKEPRESCRIPTION_REQEUST, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // mExtraBean is set only in onClick, so a result reaching an
        // instance that was never clicked fails on lateinit access.
        if (resultCode == Activity.RESULT_OK && requestCode == MAKEPRESCRIPTION_REQEUST && data != null) {
            val recipelId = data.getStringExtra("PRE_ID_KEY")
            val record_id = data.getStringExtra("RECORD_ID_KEY")
            val isSendPres = data.getBooleanExtra("IS_SEND_PRE_KEY", true)
            val diagnose = data.getStringExtra("diagnose")
            mExtraBean.setStatus("C")
            mExtraBean.setPresID(recipelId)
            mExtraBean.setDiagnose(diagnose)
            mExtraBean.setRecordId(record_id)

            // The bean is updated even when no record id came back; only the send is skipped.
            if (!StringUtils.isEmpty(record_id))//存在病历才发送
                IMManager.getInstance().sendMedicalMessage(targetId.toString(), mExtraBean, null)

        }
    }
}
