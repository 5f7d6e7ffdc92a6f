/*
 * Holds one saved item in a staff member's collection, with article and question fields beside
 * collectType, and is Serializable for Java serialization.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * Text fields default to empty strings but may be null; checkStatus is the only var, so it can be
 * toggled in place.
 */
data class StaffCollectListBean(val id:String?="",
                                val collectType:String?="",
                                val articleId:String?="",
                                val articleTitle:String?="",
                                val questionId:String?="",
                                var checkStatus:Boolean=false,
                                val questionTitle:String?="",
                                val staffId:String?="",
                                val readCount:String?="",
                                val createTime:String?="") : Serializable
