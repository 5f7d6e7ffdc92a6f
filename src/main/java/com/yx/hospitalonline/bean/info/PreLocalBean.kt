/*
 * Serializable holder of an ICD value, a time string and a PreTabListBean list that starts empty.
 */
package com.yx.hospitalonline.bean.info

import com.yx.hospitalonline.bean.result.PreTabListBean

import java.io.Serializable
import java.util.ArrayList

class PreLocalBean: Serializable {

    var ICD_VAL: String? = ""

    var TAB_LIST: MutableList<PreTabListBean> = ArrayList()

    var OP_TIME_STR: String? = ""

}
