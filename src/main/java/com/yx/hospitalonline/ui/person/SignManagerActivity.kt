/*
 * Lets the user manage a signing certificate and a stamp image through BJCASDK. initEvent asks for
 * storage permission on API 23 and later, then calls setStatus, which shows one of two panels
 * depending on whether a local certificate exists. When a certificate exists, checkStampPic sets
 * the PIN-exempt switch and uploads any stamp string returned by CommonUtils.getStampPic. The
 * click handlers call SDK operations whose JSON callbacks are parsed into YWXBean, with status "0"
 * treated as success. Freshly drawn stamps and the stored stamp both go through uploadStamp, which
 * saves the server's reply with saveStamp.
 */
package com.yx.hospitalonline.ui.person

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.TextView
import cn.org.bjca.sdk.core.kit.BJCASDK
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.kongzue.dialog.v3.MessageDialog
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.YWXBean
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.UploadFileUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.clearStamp
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.saveStamp
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.utils.http.GsonUtil
import com.yx.hospitalonline.view.basepop.SignDateSelectPopView
import com.yx.hospitalonline.view.switchbutton.SwitchButton
import kotlinx.android.synthetic.main.activity_sign_manager_layout.*
import org.json.JSONException
import org.json.JSONObject

class SignManagerActivity : BaseActivity() {
    companion object {
        /** Opens this screen from [context]. */
        fun start(context: Context) {
            context.startActivity(Intent(context, SignManagerActivity::class.java))
        }
    }


    /**
     * The switch listener is attached in setClick, after setStatus has already set the switch from
     * isPinExempt, so on this first pass that programmatic change cannot reach setCheck or
     * setUnCheck.
     */
    override fun initEvent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            PermissionUtils.permission(PermissionConstants.STORAGE).request()
        setStatus()
        setClick()
    }

    private fun setStatus() {
        // setStatus is also re-run after a successful certificate download, so the panels change
        // without reopening the screen.
        if (BJCASDK.getInstance().existsCert(mActivity)) {
            rl_no_cer.visibility = View.GONE
            v_no_cer_l.visibility = View.VISIBLE
            ll_has_cer.visibility = View.VISIBLE
            checkStampPic()
        } else {
            rl_no_cer.visibility = View.VISIBLE
            ll_has_cer.visibility = View.GONE
            v_no_cer_l.visibility = View.GONE
        }
    }

    private fun checkStampPic() {
        // An empty string means no stamp is stored. A non-empty one is decoded as Base64 and
        // uploaded again each time this runs.
        val stampPic: String = CommonUtils.getStampPic(mActivity)
        sb_switch.setChecked(BJCASDK.getInstance().isPinExempt(mActivity))
        //判断是否已查有印模图片
        if (stampPic.isEmpty()) {
            rl_no_tp.visibility = View.VISIBLE
            rl_has_tp.visibility = View.GONE
        } else {
            uploadStamp(stampPic)
            rl_no_tp.visibility = View.GONE
            rl_has_tp.visibility = View.VISIBLE
        }
    }

    private fun setClick() {
        //下载证书
        rl_no_cer.click {
            // If getUser() returns null, the safe call makes the account argument the string
            // "null" instead of throwing.
            BJCASDK.getInstance().certDown(mActivity, "YOUR_CLIENT_ID", getUser()?.LOGON_ACCT.toString()) {
                val bean = GsonUtil.toGson(it, YWXBean::class.java)
                if (bean.status == "0") {
                    toast("证书下载成功")
                    setStatus()
                } else {
                    toast(bean.message)
                }
            }
        }
        //证书管理
        rl_my_cer.click {
            BJCASDK.getInstance().showCertActivity(mActivity, "YOUR_CLIENT_ID") {
            }
        }
        //绘制印模
        rl_no_tp.click {
            modifySetStamp()
        }
        //查看印模
        rl_my_stamp.click {
            // Passes the SDK's current stamp picture to ShowCertActivity under the key
            // "stamp_url".
            startActivity<ShowCertActivity>("stamp_url" to BJCASDK.getInstance().getStampPic(mActivity))
        }
        //清除证书
        rl_clear_cer.click {
            clearCert()
        }
        //设为无密码签名印模
        rl_no_psw_stamp.click {
        }
        //修改设置印模
        rl_modify_stamp.click {
            modifySetStamp()
        }
        //重置证书密码
        rl_reset_psw.click {
            BJCASDK.getInstance().certResetPin(mActivity, "YOUR_CLIENT_ID") {
                toast(GsonUtil.toGson(it, YWXBean::class.java).message)
            }
        }
        //更新证书
        rl_update_cer.click {
            BJCASDK.getInstance().certUpdate(mActivity, "YOUR_CLIENT_ID") {
                toast(GsonUtil.toGson(it, YWXBean::class.java).message)
            }
        }
        //免密签章开关
        sb_switch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked)
                setCheck()
            else
                setUnCheck()
        }
    }

    private fun clearCert() {
        // setCancelable(false) means only the two buttons close the dialog. Each listener
        // dismisses the dialog itself and returns false.
        MessageDialog.show(mActivity, "警告", "清除本地证书后将无法签名，需要重新下载证书才能正常使用。确定清除本地证书吗？", "确定", "取消").setOnOkButtonClickListener { baseDialog, _ ->
            val userOpenId = BJCASDK.getInstance().clearCert(mActivity)
            // An empty or null openId from clearCert is reported as "no local certificate". A
            // non-empty one is shown in the success message.
            if (TextUtils.isEmpty(userOpenId)) {
                toast("清除本地证书操作失败，当前没有本地证书！")
            } else {
                toast("清除本地证书操作成功，证书的用户唯一标识openId为：\n${userOpenId}")
            }
            baseDialog.doDismiss()
            // After clearing, the screen is left instead of refreshing the panels through
            // setStatus.
            back()
            false
        }.setOnCancelButtonClickListener { baseDialog, _ ->
            baseDialog.doDismiss()
            false
        }.setCancelable(false).show()
    }

    private fun setUnCheck() {
        // clearPin reports success as a boolean. The failure message assumes the usual cause is a
        // missing certificate.
        if (BJCASDK.getInstance().clearPin(mActivity)){
            toast("清除密码成功！")
        }else{
            toast("清除密码失败，您当前可能没有证书！")
        }
    }

    private fun setCheck() {
        val signDateSelectPopView = SignDateSelectPopView(this)
        signDateSelectPopView.showPopupWindow()
        signDateSelectPopView.findViewById<TextView>(R.id.tv_select_confirm).click {
            // Only these three labels map to a day count. For example, "7天" leads to setDate(7).
            // Any other value closes the popup without calling keepPin, and the switch stays
            // checked.
            when (signDateSelectPopView.getSelectItemValue()) {
                "1天" -> setDate(1)
                "7天" -> setDate(7)
                "30天" -> setDate(30)
            }
            signDateSelectPopView.dismiss()
        }
    }

     /**
      * date is a number of days. The switch is reset from the callback's status, so a non-"0"
      * reply turns it back off.
      */
     fun setDate(date: Int) {
        BJCASDK.getInstance().keepPin(mActivity, "YOUR_CLIENT_ID", date) {
            val bean = GsonUtil.toGson(it, YWXBean::class.java)
            sb_switch.setChecked(bean.status == "0")
            toast(bean.message)
        }
    }

    /**
     * 绘制印模（修改印模）
     */
    private fun modifySetStamp() {
        BJCASDK.getInstance().drawStamp(mActivity, "YOUR_CLIENT_ID") {
            try {
                // A reply that is not JSON, or that lacks "status" or "stampPic", throws
                // JSONException. That exception is only logged, so the user sees no message.
                val json = JSONObject(it)
                if (TextUtils.equals(json.getString("status"), "0")) {
                    //取出stampPic字段并上传
                    val stampPic = json.getString("stampPic")
                    uploadStamp(stampPic)
                } else {
                    // On a non-"0" status, the whole raw JSON reply is shown to the user.
                    toast(it)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    private fun uploadStamp(stampPic: String) {
        // The stamp string is decoded with Base64.DEFAULT. Malformed input makes Base64.decode
        // throw IllegalArgumentException, which is not caught here.
        UploadFileUtils.upLoadFile(this, dataLayer, Base64.decode(stampPic, Base64.DEFAULT), object : UploadFileUtils.OnUpListener {
            override fun onSuccess(it: String) {
                // An empty reply leaves the saved stamp untouched. Otherwise clearStamp runs
                // before saveStamp, so the new value replaces the old one.
                if (it.isNotEmpty()) {
                    clearStamp()
                    saveStamp(it)
                }
            }

            override fun onError(it: Throwable?) {
                toast("印模上传失败，请稍后重试")
            }
        })
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
    }

    override fun getLayoutId(): Int {
        // This layout supplies every view used through the synthetic imports, such as rl_no_cer,
        // sb_switch and dataLayer.
        return R.layout.activity_sign_manager_layout
    }
}
