/*
 * Acts as a function that returns a new AddCaseRecordBean per call.
 */
package com.yx.hospitalonline.ui.prescription

import com.yx.hospitalonline.bean.info.AddCaseRecordBean

class AddCaseRecordBeanFactory: () -> AddCaseRecordBean {
    override fun invoke(): AddCaseRecordBean {
        return AddCaseRecordBean()
    }
}
