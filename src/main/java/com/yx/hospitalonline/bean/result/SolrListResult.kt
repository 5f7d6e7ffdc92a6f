/*
 * Pairs a list of SolrBean entries with solrCount. Bean fields are nullable, default to empty
 * strings, and icStaus defaults to the text "false".
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

data class SolrListResult(val solrResult: List<SolrBean>, val solrCount: Int) {
    data class SolrBean(
        var icdCode: String? = "", var illCode: String? = "",
        var icStaus: String? = "false", var illName: String? = ""
    ):Serializable
}
