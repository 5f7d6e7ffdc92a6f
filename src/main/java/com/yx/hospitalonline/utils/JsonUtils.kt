package com.yx.hospitalonline.utils

/** JSON text of the object, for calls written as toJson(obj); same as obj.toJson(). */
fun toJson(obj: Any?): String = obj.toJson()
