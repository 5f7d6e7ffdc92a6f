/*
 * Serializable holder for a single title string, empty by default.
 */
package com.yx.hospitalonline.bean.info

import java.io.Serializable

data class IndexTitleBean(
    val indexTitle: String = ""
): Serializable
