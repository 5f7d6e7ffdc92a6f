/*
 * Holds the product types returned for a category, subclassing BaseResult<String> and nesting one
 * bean type for each list entry.
 */
package com.yx.hospitalonline.bean.result

data class FindProductTypesByCategoryResult(
    val list: List<FindProductTypeByCategoryBean> // 产品类型列表
) : BaseResult<String>() {

    /**
     * Every field defaults to an empty string, so a bean can be built with no arguments; only code
     * and name can be reassigned later.
     */
    data class FindProductTypeByCategoryBean(
        var code: String? = "", // 产品类型编号
        val description: String? = "", // 描述
        val isShow: String? = "", // 启用状态:详情见SysDict(启用:1;不启用:0)
        var name: String? = "", // 产品类型名称
        val opTime: String? = "", // 操作时间
        val operator: String? = "", // 操作人
        val orgId: String? = "", // 机构Id
        val parentId: String? = "", // 父级Id
        val productTypeId: String? = "", // 产品类型Id
        val typeSort: String? = "", // 排序
        val typeStatus: String? = "" // 状态:详情见SysDict(过期:0;非过期:1)
    )
}
