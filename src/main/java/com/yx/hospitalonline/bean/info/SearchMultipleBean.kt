/*
 * Row model for a multi-type list adapter, which reads itemType through MultiItemEntity; by
 * default it is an ITEM row with CENTER index.
 */
package com.yx.hospitalonline.bean.info

import com.chad.library.adapter.base.entity.MultiItemEntity

class SearchMultipleBean(
        val title : String = "",
        val itemIndexType : Int = CENTER,
        override val itemType: Int = ITEM
): MultiItemEntity {

    /**
     * TITLE equals TOP, so compare each field only against its own set.
     */
    companion object{
        val TITLE = 0x01
        val ITEM = 0x02
        val FOOTER = 0x03
        val TOP = 0x01
        val CENTER = 0x02
        val BOTTOM = 0x03
    }
}
