package com.yx.hospitalonline.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** JSON text of the object (null gives "null"). */
fun Any?.toJson(): String = Gson().toJson(this)

/**
 * Parses the JSON text into T, generic types included, e.g.
 * json.toBean<ArrayList<SolrListResult.SolrBean>>(). Throws JsonSyntaxException on bad JSON.
 */
inline fun <reified T> String.toBean(): T = Gson().fromJson(this, object : TypeToken<T>() {}.type)
