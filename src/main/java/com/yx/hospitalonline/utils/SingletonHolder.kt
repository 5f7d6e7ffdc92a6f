/*
 * Lazily builds one T from the argument of the first getInstance call, with a volatile fast path
 * and a locked recheck. Later arguments are ignored, and creator is dropped after use.
 */
package com.yx.hospitalonline.utils

open class SingletonHolder<out T : Any, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) {
            return i
        }
        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg)
                instance = created
                creator = null
                created
            }
        }
    }
}
