/*
 * Carries one pack record as fifteen nullable Strings that default to empty, so even price,
 * sortNum and the timestamps stay text.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * Implements Serializable, so an instance can go wherever java.io.Serializable is required.
 */
data class GdPackBean(
    val bannerUrl: String?="",
    val createTime: String?="",
    val createUserId: String?="",
    val delFlg: String?="",
    val hidGdItemDatas: String?="",
    val id: String?="",
    val imgUrl: String?="",
    val introduce: String?="",
    val name: String?="",
    val orgId: String?="",
    val price: String?="",
    val publicStatus: String?="",
    val sortNum: String?="",
    val updateTime: String?="",
    val updateUserId: String?=""
):
    Serializable {
}
