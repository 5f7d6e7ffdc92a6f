/*
 * Result that holds one nullable string, xNum, which defaults to empty.
 */
package com.yx.hospitalonline.bean.result

class NumResult(var xNum: String? = "") : BaseResult<String>()
