/*
 * Binds patient rows with demographics, account details, group and a focus marker. Only
 * PatientRelBean items are filled, and other item types leave the recycled row untouched. The
 * account line formats the account through CommonUtils.phoneNumRS. When the patient is linked to a
 * named account holder, the line also adds that holder's masked name.
 */
package com.yx.hospitalonline.ui.patient.adapter

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.IdCard
import com.yx.hospitalonline.utils.load
import kotlinx.android.synthetic.main.item_kf_patient.view.*

class KFPatientAdapter<T> : CommonRecyclerAdapter<T>(R.layout.item_kf_patient) {
    override fun easyConvert(holder: BaseViewHolder, item: T) {
        holder.itemView.apply {
            if (item is PatientRelResult.PatientRelBean){
                iv_header.load(item.OP_ICON_URL)
                tv_name.text = "${item.PATIENT_NAME}    ${CommonUtils.sex2Str(item.PATIENT_SEX)}    ${IdCard.getAgeByIdCard(item.PATIENT_IDCARD)}岁"
                // Null or empty holder names skip the family-member suffix, so substring(0,1)
                // below runs only when the name has at least one character.
                if (item.OP_USER_NAME.isNullOrEmpty()){
                    tv_acc.text = "账户：" + CommonUtils.phoneNumRS(item.PATIENT_ACC)
                }else{
                    // Keep the first character of the account holder's name and mask the rest
                    val nickName = item.OP_USER_NAME.substring(0,1)
                    var nickNameS = nickName
                    // Adds one star per remaining character, so a three-character name becomes its
                    // first character followed by "**".
                    for ( i in 1 until item.OP_USER_NAME.length) {
                        nickNameS += "*"
                    }
                    tv_acc.text = "账户：" + CommonUtils.phoneNumRS(item.PATIENT_ACC) + "  ${nickNameS}的家庭成员"
                }
                tv_group_name.text = "分组：" + item.GROUP_NAME
                tv_label.text = "标签：" + "暂无"
                // Any FOCUS value other than "1", including null, hides the marker while keeping
                // its space.
                if (item.FOCUS == "1")iv_zd.visibility = View.VISIBLE  else iv_zd.visibility = View.INVISIBLE
            }
        }
    }
}
