/*
 * An id with a nested Remark of entrust and specimen text.
 */
package com.yx.hospitalonline.bean.info

class ReportAddProjectBean {

    var id: String? = ""

    var remark: Remark? = Remark()

    data class Remark(
            var entrust: String? = "",
            var specimen: String? = ""
    )

}
