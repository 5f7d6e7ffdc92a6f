/*
 * User-info response that extends BaseResult<Any> with a list of user records; each record is
 * Serializable, and its nullable string fields default to empty strings.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

data class UserInfoResult(
    var userInfo: List<UserInfoBean>
) : BaseResult<Any>(){
  data class UserInfoBean(
      val iconUrl: String? = "",
      var createTime: String? = "",
      var homeTel: String? = "",
      var expertType: String? = "",
      var logonAcct: String? = "",
      var mobile: String? = "",
      var nameCn: String? = "",
      var nickName: String? = "",
      var sex: String? = "",
      var status: String? = "",
      var userId: String? = "",
      var userStatus: String? = "",
      var userTypeId: String? = ""
  ): Serializable
}
