/*
 * Shows a centered dialog that works in two modes chosen by a type string. Mode "1" asks for a
 * reason to revoke a service. Mode "2" shows the service name from the given record and asks for a
 * numeric code. setData sets the labels for the chosen mode, and getEditContent reads and checks
 * the same text field, so callers pass the same type to both after the content view exists. The
 * close icon dismisses the dialog.
 */
package com.yx.hospitalonline.view.basepop

import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.yx.hospitalonline.R
import com.yx.hospitalonline.bean.result.GetUserConsumeByConditionResult
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.gone
import com.yx.hospitalonline.utils.toast
import com.yx.hospitalonline.utils.visible
import razerdp.basepopup.BasePopupWindow

class ServicePackPopView(context : Context) : BasePopupWindow(context){

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.pop_service_pack_layout)
    }

    override fun onViewCreated(contentView: View?) {
        setPopupGravity(Gravity.CENTER)
        contentView?.findViewById<View>(R.id.iv_close)?.let {
            it.click {
                dismiss()
            }
        }

    }

    /**
     * Any type other than "1" or "2" leaves the layout's labels untouched. Only mode "2" reads
     * item.
     */
    fun setData(type : String = "1", item : GetUserConsumeByConditionResult){

        val tvServiceName = contentView.findViewById<TextView>(R.id.tv_service_name)
        val tvServiceTitle = contentView.findViewById<TextView>(R.id.tv_service_title)
        val tvCode = contentView.findViewById<TextView>(R.id.tv_code)
        val editText = contentView.findViewById<EditText>(R.id.et_content)
        if (type == "1"){
            tvServiceName.text = "撤销原因"
            tvCode.gone()
            tvServiceTitle.text = "撤销服务"
        }else if(type == "2"){
            tvCode.visible()
            tvServiceName.text = "服务名称：" + item.CPNAME
            // Only mode "2" sets the input type, so a later call with "1" keeps the numeric
            // keyboard.
            editText.inputType = InputType.TYPE_CLASS_NUMBER
            tvServiceTitle.text = "核销服务"
        }
    }

    /**
     * An empty field shows a toast that fits the type (any type other than "1" gets the code
     * prompt). The empty string is still returned, so the caller must check the result itself.
     */
    fun getEditContent(type : String = "1") : String{
        val editText = contentView.findViewById<EditText>(R.id.et_content)
        if (StringUtils.isEmpty(editText.text.toString())){
            if (type == "1"){
                toast(context, "请输入原因")
            }else{
                toast(context, "请输入验证码")
            }
        }
        return editText.text.toString()
    }

}
