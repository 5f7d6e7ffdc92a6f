/*
 * Template plan row whose text fields are all nullable strings defaulting to empty.
 */
package com.yx.hospitalonline.bean.result

data class TempletePlanBean (
    val CREATETIMESTR:String?="",
    val ID:String?="",
    val REFCNT:String?="",
    val RN:String?="",
    val ORGNAME:String?="",
    var checkStatus:Boolean=false,
    val TITLE:String?="",
    val TYPE_ID:String?="",
    val TYPE_NAME:String?=""
)
