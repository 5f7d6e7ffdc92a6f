package com.yx.hospitalonline.bean.info

import com.chad.library.adapter.base.entity.SectionEntity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.utils.StringUtils
import java.io.Serializable

/**
 * One class serves as both a section header and a row for the sectioned adapter. isHeader picks
 * which role it plays.
 */
class ReportApplySection(override var isHeader: Boolean = false, val resultMapList: MutableList<ReportApplySection> = ArrayList()) : BaseResult<String>(), SectionEntity, Serializable {

    @JvmName("alias_getResultMapList")
    fun getResultMapList(): MutableList<ReportApplySection> = resultMapList

    //申请类型名
    var headerTitle: String? = ""

    val USER_NAME = ""//客户名称
    val USER_ID_CARD = ""//客户身份证号
    val ORG_NAME = ""//客户单位
    val WARRANT_NUM = ""//委托书号
    val TJ_STATUS = ""//单据状态(1:未付款 2:待检 3:待审核 4:已审核 5:已召回 6:已完成 7:部分完成 8:已过期 9:已分析 10:预登记(30分钟后作废)
    var TJ_ID: String? = ""//单据id
    val EXTERNAL_SRC_ID = ""//第三方生成的委托标识
    val DOC_DIAGNOSE = ""//大批诊断
    val IS_USED = ""//是否使用(0：未使用，1：在用，2：已过期)(体检套餐)
    val TJ_UNIQUE_ID = ""//微信标识号
    val ORDER_PRICE = ""//订单金额
    val PAY_PRICE = ""//支付金额
    val RECEIVABLE_PRICE = ""//应收金额(折后应收金额)
    var isItemEnd = false// 是否子项的最后一条数据
    val STATUS_STR = ""//单据状态文字描述
    val ORDER_TIME = ""//下单时间（yyyy-MM-dd hh:mm:ss)
    val ORDER_TIME_STR = ""//下单时间（yyyy-MM-dd 星期X)
    val RN = ""//导航页码
    val PRODUCT_NAME = ""//产品名称
    val OP_USER_ID = ""//操作人员id
    val CREATE_TIME = ""//创建时间
    val CALL_PHONE = ""//预约电话

    var list: MutableList<ItemList>? = mutableListOf() //子列表列表数据

    //项目名称
    val projectName: String
        get() {
            // Joins every productName with a trailing comma, then cuts at the last comma: "A" and
            // "B" become "A,B," and then "A,B". A null productName shows as "null". A null or
            // empty list gives "".
            var name = ""
            list?.forEachIndexed { _, itemList ->
                name += itemList.productName + ","
            }
            if (name.isNotEmpty()) {
                name = name.substring(0, name.lastIndexOf(","))
            }
            return name
        }

    /**
     * Lets a row be turned into a header, or back, after it is built or parsed.
     */
    @JvmName("alias_setHeader")
    fun setHeader(header: Boolean) {
        isHeader = header
    }

    /**
     * Same as the isHeader property, which the adapter reads to choose the header or item layout.
     */
    @JvmName("alias_isHeader")
    fun isHeader(): Boolean {
        return isHeader
    }


    data class ItemList(
        val activeNumber: String? = "",//活动号
        val attention: String? = "",//注意事项
        val bpId: String? = "",//所属标包id
        val depId: String? = "",//科室id
        val descImg: String? = "",//详情图片
        val description: String? = "",//项目描述(只是中文描述)
        val detailsUrl: String? = "",//详情页地址
        val effectiveDesc: String? = "",//生效规则描述
        val effectiveTime: String? = "",//生效时间
        val endDays: String? = "",//结束生效日期,例如1，表示一天失效
        val endTime: String? = "",//结束时间，多少分钟后生效
        val failureTime: String? = "",//失效时间，单位：分钟
        val healthCoin: String? = "",
        val initNum: String? = "",//初始销量，也就是除了用户购买数之外的假销量
        val isBuy: String? = "",//是否购买，1已购买
        val mcProductId: String? = "",//平台产品id
        val multiFlag: String? = "",//是否需要运行多个流程0:否，1：是
        val opTime: String? = "",//操作时间
        val operator: String? = "",//操作人
        val orgId: String? = "",//医疗机构id
        val pinyin: String? = "",//拼音
        val price: String? = "",//售价
        val productCode: String? = "",//项目代码
        val productGrade: String? = "",//项目等级：lv0....lv6
        val productName: String? = "",//产品名称
        val productTcType: String? = "",//产品套餐类型，数据字典：sys_004：（1:个检，2:团检，3:趋势项目,4:趋势套餐,5:优惠券,6:特殊业务,7:红包,8:体检包年卡(价格表）,9:专属）
        val realSalesVolume: String? = "",//真实销量
        val remark: String? = "",
        val serNum: String? = "",//所属业务流水
        val showSalesVolume: String? = "",
        val spec: String? = "",
        val specimen: String? = "",//样本
        val staffId: String? = "",
        val status: String? = "",//状态
        val titleImg: String? = "",//标题图片
        val useType: String? = "",//体检包年卡次数或是活动优惠卡使用次数
        val useWay: String? = "",
        var typeName: String? = "",//类别名称
        var typeCode: String? = ""//类别编码
    ) : Serializable {
        val des: String//委托说明
            get() {
                // A null or empty remark returns "" without parsing.
                return if (StringUtils.isEmpty(remark)) {
                    ""
                } else {
                    remark?.let {
                        // remark must hold a JSON object for ReportAddProjectBean.Remark. Gson
                        // throws on text that is not valid JSON, and an entrust that comes back
                        // null falls back to "".
                        val json = Gson().fromJson<ReportAddProjectBean.Remark>(it, object : TypeToken<ReportAddProjectBean.Remark>() {}.type)
                        json.entrust
                    } ?: ""
                }
            }
    }


        @JvmName("alias_getTJ_ID")
        fun getTJ_ID(): String? = TJ_ID
    }
