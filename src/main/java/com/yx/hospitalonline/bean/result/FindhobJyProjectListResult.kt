/*
 * Holds the inspection project rows of a result, subclassing BaseResult<String>; each row is
 * Serializable and adds two selection flags beside its string fields.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

data class FindhobJyProjectListResult(
    val rows: List<FindhobJyProjectBean> // 行数据
) : BaseResult<String>() {

    /**
     * A row starts unchecked and checkable; both flags are var, so a row's selection can be
     * changed in place.
     */
    data class FindhobJyProjectBean(
        var examineId: String? = "", // 项目ID(检验项目)
        var examineName: String? = "", // 项目名称(检验项目)
        val jyId: String? = "", // 检验申请主表IJ
        var price: String? = "", // 价格
        val status: String? = "", // 状态:详见SysDict(有效:1;无效:0)
        val typeId: String? = "", // 检验类型Id
        val typeName: String? = "", // 检验类型名称,按大类汇总【化学发光】【免疫组化】
        var checkStatus: Boolean = false, // 是否勾选 默认不勾选
        var enableStatus: Boolean = true, // 是否可勾选 默认能勾选
        val unit: String? = "" // 单位
    ) : Serializable
}
