/*
 * Holds a list of news items together with a count. Each item is Serializable, so it can be passed
 * whole through Java serialization.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

data class NewsResult(val news: List<New>, val count: Int) : BaseResult<Any>() {

    /**
     * Every field is non-null and has no default, so each one must be supplied when an item is
     * built.
     */
    data class New(val IS_TOP: Int,
                   val NEWS_ID: Int,
                   val NEWS_TEXT: String,
                   val NEWS_TOPIC: String,
                   val NEWS_TYPE: String,
                   val OPERATOR: Int,
                   val ORG_ID: Int,
                   val PUBLISH_DATE: String,
                   val PUBLISH_MAN: Int,
                   val RN: Int,
                   val START_DATE: String,
                   val STATE: String,
                   val TYPE_NAME: String,
                   val VIEWS: Int) : Serializable
}
