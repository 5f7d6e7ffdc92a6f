package com.yx.hospitalonline.utils

import android.os.Bundle

/** The pairs as a Bundle, e.g. toBundle("type" to "1", "str" to text). */
fun toBundle(vararg params: Pair<String, Any?>): Bundle = params.toBundle()
