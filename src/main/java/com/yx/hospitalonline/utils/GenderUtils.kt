package com.yx.hospitalonline.utils

import com.yx.hospitalonline.view.CircleTextView

/** genderConver(view, gender): the form of TextViewUtils.kt's view.genderConver(gender). */
fun genderConver(view: CircleTextView?, gender: String?) {
    view?.genderConver(gender)
}
