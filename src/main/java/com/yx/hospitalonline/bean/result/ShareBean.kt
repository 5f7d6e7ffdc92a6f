/*
 * Holds the content to share: title, text, links and image location, each optional and empty by
 * default.
 */
package com.yx.hospitalonline.bean.result

/**
 * Every property is mutable so callers can fill it step by step; shareType alone is non-null and
 * starts at 2.
 */
data class ShareBean(var title: String? = "",
                     var titleUrl: String? = "",
                     var text: String? = "",
                     var url: String? = "",
                     var imageUrl: String? = "",
                     var imagePath: String? = "",
                     var site: String? = "",
                     var siteUrl: String? = "",
                     var shareType: Int = 2
)
