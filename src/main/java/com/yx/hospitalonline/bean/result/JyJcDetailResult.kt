/*
 * Carries one order's detail as a Serializable result bean. Nearly every field is a nullable
 * String that defaults to "", along with a list of product items and a single productInfo item.
 * Both the order's remark and each item's remark hold JSON text that Gson parses on demand. The
 * order-level text becomes a ReMarkBean, and the item-level text yields its entrust value. Nothing
 * is cached, so each read of reMark or des parses the string again.
 */
package com.yx.hospitalonline.bean.result

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yx.hospitalonline.bean.info.ReportAddProjectBean
import com.yx.hospitalonline.utils.StringUtils
import java.io.Serializable

/**
 * operator is typed Any and has no default, so every construction must pass it explicitly.
 */
class JyJcDetailResult(
    val operator: Any,
    val backReason: String? = "",
    val barCode: String? = "",
    val callPhone: String? = "",
    val cancelTime: String? = "",
    val cardId: String? = "",
    val couponId: String? = "",
    val createTime: String? = "",
    val detail: String? = "",
    val docDiagnose: String? = "",
    val dzBornTime: String? = "",
    val dzDepId: String? = "",
    val dzDepName: String? = "",
    val dzRelId: String? = "",
    val dzStaffId: String? = "",
    val dzStaffName: String? = "",
    val dzTakeNums: String? = "",
    val externalSrcId: String? = "",
    val gbId: String? = "",
    val isUsed: String? = "",
    val lbUniqueNum: String? = "",
    val list: List<ItemList>? = listOf(),
    val mcProductId: String? = "",
    val medicalId: String? = "",
    val memberId: String? = "",
    val opTime: String? = "",
    val opUserId: String? = "",
    val orderNo: String? = "",
    val orderStatus: String? = "",
    val orderTime: String? = "",
    val orgId: String? = "",
    val orgName: String? = "",
    val payNum: String? = "",
    val payWayId: String? = "",
    val periodId: String? = "",
    val periodName: String? = "",
    val pickupTime: String? = "",
    val price: String? = "",
    val productInfo: ItemList? = null,
    val quantity: String? = "",
    val quitfeeOperator: String? = "",
    val quitfeeTime: String? = "",
    val quitoperator: String? = "",
    val quitoperatorType: String? = "",
    val realPrice: String? = "",
    val receivablePrice: String? = "",
    val regWayId: String? = "",
    val remark: String? = "",
    val sendCode: String? = "",
    val sendWay: String? = "",
    val shippingAddress: String? = "",
    val status: String? = "",
    val tjId: String? = "",
    val tjType: String? = "",
    val tjUniqueId: String? = "",
    val usedLog: String? = "",
    val userId: String? = "",
    val userIdCard: String? = "",
    val userName: String? = "",
    val warnimg: String? = "",
    val warrantNum: String? = "",
    val transDate: String? = "",
    val warrantTypeId: String? = ""
) : BaseResult<String>(), Serializable {
    // remark holds a JSON object that is parsed into ReMarkBean
    fun getReMark(): ReMarkBean? {
        // A remark that StringUtils.isEmpty reports as empty never reaches Gson and yields null.
        // Any other text is parsed, and malformed JSON makes Gson throw JsonSyntaxException out of
        // this method.
        return if (StringUtils.isEmpty(remark))
            null
        else
            Gson().fromJson<ReMarkBean>(
                remark,
                object : TypeToken<ReMarkBean>() {

                }.type
            )
    }
    // The getter is renamed on the JVM to alias_reMark so it does not clash with the explicit
    // getReMark() signature. Reading the property runs a fresh Gson parse each time.
    val reMark: ReMarkBean?
        @JvmName("alias_reMark") get() = getReMark()

    // Gson fills age by reflection even though it is declared val. When the JSON has no age key,
    // the "" initializer stays.
    class ReMarkBean {
        val age: String = ""
    }

    // The same shape is used for each entry of list and for productInfo. Its remark is parsed
    // independently of the order-level remark.
    data class ItemList(
        val activeNumber: String? = "",
        val attention: String? = "",
        val bpId: String? = "",
        val depId: String? = "",
        val descImg: String? = "",
        val description: String? = "",
        val detailsUrl: String? = "",
        val effectiveDesc: String? = "",
        val effectiveTime: String? = "",
        val endDays: String? = "",
        val endTime: String? = "",
        val failureTime: String? = "",
        val healthCoin: String? = "",
        val initNum: String? = "",
        val isBuy: String? = "",
        val mcProductId: String? = "",
        val mdep: String? = "",
        val multiFlag: String? = "",
        val opTime: String? = "",
        val orgId: String? = "",
        val pinyin: String? = "",
        val price: String? = "",
        val productCode: String? = "",
        val productGrade: String? = "",
        val productName: String? = "",
        val productTcType: String? = "",
        val realSalesVolume: String? = "",
        val remark: String? = "",
        val serNum: String? = "",
        val showSalesVolume: String? = "",
        val spec: String? = "",
        val specimen: String? = "",
        val staffId: String? = "",
        val status: String? = "",
        val titleImg: String? = "",
        val typeCode: String? = "",
        val typeId: String? = "",
        val typeName: String? = "",
        val useType: String? = "",
        val useWay: String? = ""
    ) : Serializable {
        // Returns the "entrust" field of the JSON stored in remark, or "" when absent
        fun getDes(): String {
            return if (StringUtils.isEmpty(remark)) {
                ""
            } else {
                // The safe call and elvis collapse two cases to "". One is fromJson returning
                // null, as it does for the JSON literal null. The other is an entrust that is
                // null. For example, a remark of {"entrust":"abc"} returns "abc".
                Gson().fromJson<ReportAddProjectBean.Remark>(
                    remark,
                    object : TypeToken<ReportAddProjectBean.Remark>() {

                    }.type
                )?.entrust ?: ""
            }
        }
        /**
         * The JVM name alias_des avoids clashing with getDes(), which is the same signature Kotlin
         * would generate for this property's getter.
         */
        val des: String
            @JvmName("alias_des") get() = getDes()
    }
}
