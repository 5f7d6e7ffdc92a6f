/*
 * A result whose only field, orderId, is a read-only string initialized to empty.
 */
package com.yx.hospitalonline.bean.result

class OrderMutliResult:BaseResult<String>() {
    val orderId:String = ""
}
