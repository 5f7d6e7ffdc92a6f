/*
 * Holds product type entries in its own typeList field, while the inherited payload stays typed
 * Any.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

data class HLProductListResult (val typeList:List<ProductListBean>):BaseResult<Any>(){
    /**
     * All fields are nullable strings that default to empty, even the sort and status values.
     */
    data class ProductListBean (
        val code:String?="",
        val description:String?="",
        val isShow:String?="",
        val name:String?="",
        val opTime:String?="",
        val operator:String?="",
        val orgId:String?="",
        val parentId:String?="",
        val productTypeId:String?="",
        val typeSort:String?="",
        val typeStatus:String?=""
    ):Serializable
}
