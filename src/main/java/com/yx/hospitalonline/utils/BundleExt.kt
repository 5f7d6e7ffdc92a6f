package com.yx.hospitalonline.utils

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/**
 * Puts a value under its natural Bundle type: text, numbers, booleans, arrays of those,
 * Bundle, Parcelable, then Serializable (beans, ArrayList). Null is stored as a null String.
 *
 * @throws IllegalArgumentException for a value of any other type
 */
fun Bundle.putExtraValue(key: String, value: Any?) {
    when (value) {
        null -> putString(key, null)
        is String -> putString(key, value)
        is Int -> putInt(key, value)
        is Long -> putLong(key, value)
        is Boolean -> putBoolean(key, value)
        is Double -> putDouble(key, value)
        is Float -> putFloat(key, value)
        is Short -> putShort(key, value)
        is Byte -> putByte(key, value)
        is Char -> putChar(key, value)
        is CharSequence -> putCharSequence(key, value)
        is Bundle -> putBundle(key, value)
        is Parcelable -> putParcelable(key, value)
        is IntArray -> putIntArray(key, value)
        is LongArray -> putLongArray(key, value)
        is BooleanArray -> putBooleanArray(key, value)
        is DoubleArray -> putDoubleArray(key, value)
        is FloatArray -> putFloatArray(key, value)
        is ByteArray -> putByteArray(key, value)
        is CharArray -> putCharArray(key, value)
        is ShortArray -> putShortArray(key, value)
        is Array<*> -> {
            @Suppress("UNCHECKED_CAST")
            if (value.isArrayOf<String>()) putStringArray(key, value as Array<String>)
            else putSerializable(key, value)
        }
        is Serializable -> putSerializable(key, value)
        else -> throw IllegalArgumentException(
            "Extra \"$key\" has a type a Bundle cannot hold: ${value.javaClass.name}"
        )
    }
}

/** The pairs as a Bundle, e.g. arrayOf("type" to "1", "data" to bean).toBundle(). */
fun Array<out Pair<String, Any?>>.toBundle(): Bundle {
    val bundle = Bundle()
    forEach { (key, value) -> bundle.putExtraValue(key, value) }
    return bundle
}

/** Adds the pairs to this intent's extras and returns the intent. */
fun Intent.toBundle(vararg params: Pair<String, Any?>): Intent {
    putExtras(params.toBundle())
    return this
}
