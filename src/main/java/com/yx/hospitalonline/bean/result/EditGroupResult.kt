/*
 * Holds one edit-grid entry whose itemType selects add or delete.
 */
package com.yx.hospitalonline.bean.result

class EditGroupResult {
    val title: String = ""
    val icon: String = ""
    /**
     * Defaults to -1, which matches neither constant.
     */
    var itemType: Int = -1

    companion object {
        const val ITEM_TYPE_ADD = 1
        const val ITEM_TYPE_DELETE = 2
    }
}
