/*
 * Wraps a list of staff collection items as rows on a String-typed BaseResult.
 */
package com.yx.hospitalonline.bean.result

data class StaffCollectListResult(val rows:List<StaffCollectListBean>):BaseResult<String>()
