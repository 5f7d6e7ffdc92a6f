/*
 * Holds next_fz_date and proposal_content as strings that default to empty.
 */
package com.yx.hospitalonline.bean.info

class ProposalBean {
    var next_fz_date: String = ""
    var proposal_content: String = ""
}
