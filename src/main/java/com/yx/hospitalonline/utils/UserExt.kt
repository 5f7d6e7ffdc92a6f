package com.yx.hospitalonline.utils

import com.yx.hospitalonline.bean.result.StaffInfoResult

/** The signed-in staff member as stored by saveUser, or null (same as getUser()). */
val user: StaffInfoResult.StaffInfoBean?
    get() = getUser()

/** Stores the uploaded stamp URL (see saveStamp); null or empty clears it. */
fun setStamp(url: String?) {
    if (url.isNullOrEmpty()) clearStamp() else saveStamp(url)
}

/** Stores this staff member as the signed-in user (same as saveUser(this)). */
fun StaffInfoResult.StaffInfoBean.saveUser() = saveUser(this)
