/*
 * Serializable pairing of one GDDataBean with its list of Detail entries.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

data class ListAppBean(
        val data: GDDataBean,
        val detailList: List<Detail>
) : Serializable
