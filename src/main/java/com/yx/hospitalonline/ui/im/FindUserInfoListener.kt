/*
 * Handles the network reply for a user-info lookup and pushes one matching user's display data
 * into the IM user cache through IMManager. The reply is cast to UserInfoResult, its list is
 * scanned for the id given at construction, and the match is cached under a role prefix chosen
 * from its expertType.
 */
package com.yx.hospitalonline.ui.im

import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.UserInfoResult
import com.yx.hospitalonline.utils.http.HttpUtils

class FindUserInfoListener(private val userId: String) : HttpUtils.onNetworkListener {
    override fun onSuccess(result: BaseResult<*>?) {
        // The cast assumes the request was made with UserInfoResult as its result class; any other
        // type, or null, throws here.
        val successResult = result as UserInfoResult
        val userInfo = successResult.userInfo
        userInfo?.let {
            it.forEach { user ->
                if (user.userId == userId) {
                    // expertType is compared as text, so a null type becomes "null" and falls to
                    // the plain-name branch; types 2 and 3 both get the 护师 prefix.
                    when ("${user.expertType}") {
                        "1" -> {//医生
                            IMManager.instance.refreshUserInfoCacheIM("${user.userId}", "医生-${user.nameCn}", "${user.iconUrl}")
                            // Each branch returns, so only the first entry with this id is cached
                            // and later duplicates are ignored.
                            return
                        }
                        "2", "3" -> {//护士
                            IMManager.instance.refreshUserInfoCacheIM("${user.userId}", "护师-${user.nameCn}", "${user.iconUrl}")
                            return
                        }
                        "5" -> {//运营人事
                            IMManager.instance.refreshUserInfoCacheIM("${user.userId}", "运营-${user.nameCn}", "${user.iconUrl}")
                            return
                        }
                        else -> {
                            IMManager.instance.refreshUserInfoCacheIM("${user.userId}", "${user.nameCn}", "${user.iconUrl}")
                            return
                        }
                    }
                }
            }
        }

    }

    /**
     * Both error hooks do nothing, which leaves the cached user info unchanged.
     */
    override fun onError() {}

    override fun onError(e: Throwable?) {}
}
