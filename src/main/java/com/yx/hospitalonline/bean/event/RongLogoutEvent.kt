package com.yx.hospitalonline.bean.event

/**
 * Posted on RxBus when the IM connection reports that this account signed in on another phone.
 * The main screens show the kick-off dialog while isOut is true and reset it afterwards.
 */
class RongLogoutEvent(var isOut: Boolean = true)
