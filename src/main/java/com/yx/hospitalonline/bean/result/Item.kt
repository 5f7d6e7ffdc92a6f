/*
 * Holds one record of thirteen non-null strings; as a data class, equality, hashing and copy cover
 * every field.
 */
package com.yx.hospitalonline.bean.result

data class Item(
    val articleId: String,
    val articleTitle: String,
    val careContent: String,
    val careFeedback: String,
    val checkItems: String,
    val dcbTitle: String,
    val id: String,
    val itemType: String,
    val planId: String,
    val questionId: String,
    val revisitType: String,
    val revisitTypeText: String,
    val taskId: String
)
