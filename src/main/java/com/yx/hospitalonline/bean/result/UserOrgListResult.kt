/*
 * Organisation-list response whose BaseResult payload is a list of Serializable id/name pairs.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

class UserOrgListResult: BaseResult<List<UserOrgListResult.OrgBean>>() {
    data class OrgBean( val ORG_ID: String? = "", val ORG_NAME: String? = "" ):Serializable {
    }
}
