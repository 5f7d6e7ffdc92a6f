/*
 * Pairs a list of GearId1Bean entries with one GdDefault record, which implements Serializable.
 */
package com.yx.hospitalonline.bean.result

import com.yx.hospitalonline.bean.info.GearId1Bean
import java.io.Serializable

class YaoXieMoBanResult(
    val baseList: List<GearId1Bean>,
    val gdDefault: GdDefault
):BaseResult<YaoXieMoBanResult> (){

   /**
    * staffId, totalCnt, gId and gtype are var and can be reassigned; totalAmt is a non-null Float
    * defaulting to zero.
    */
   class GdDefault(
       var staffId: String? = "",
       val tempName: String? = "",
       val tempDes: String? = "",
        val deleteFlag: String? = "",
        val totalAmt: Float = 0f,
       var totalCnt: String? = "",
        val createTime: String? = "",
       var gId:String? = "",
       var gtype:String? = ""
    ):Serializable
}
