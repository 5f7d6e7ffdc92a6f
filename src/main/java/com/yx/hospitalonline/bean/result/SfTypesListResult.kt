/*
 * Response whose typeList holds the type records, built on BaseResult.
 */
package com.yx.hospitalonline.bean.result

data class SfTypesListResult (val typeList: ArrayList<SfTypesListBean>):BaseResult<String>()
