package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * Description : InfoAppBean
 */

data class InfoAppBean (
   //综合评定
   val bisStatus : String? = "",
   //科室
   val depName : String? = "",
   //体检机构
   val orgName : String? = "",
   //名称
   val patientName : String? = "",
   //所属价格
   val spPrice : String? = "",
   //备注
   val remark : String? = "",
   //医生建议
   val docDiagnose : String? = "",
   //护士
   val staffName : String? = "",
   //商品套餐id
   val tjUniqueId  : String? = "",
   //报告编码
   val RN : String? = "",
   //体检状态ID
   val bisStatusId : String? = "",
   //体检状态
   val bisStatusName : String? = "",
   //创建时间
   val createTime : String? = "",
   //机构ID
   val orgId : String? = "",
   //年龄
   val patientAge : String? = "",
   //性别
   val patientSex : String? = "",
   //真实价格
   val realPrice : String? = "",
   //id
   val tjId : String? = ""

) : Serializable
