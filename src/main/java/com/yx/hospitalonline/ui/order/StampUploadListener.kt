package com.yx.hospitalonline.ui.order

import com.yx.hospitalonline.utils.UploadFileUtils
import com.yx.hospitalonline.utils.clearStamp
import com.yx.hospitalonline.utils.saveStamp

class StampUploadListener internal constructor() : UploadFileUtils.OnUpListener {

    override fun onSuccess(str: String) {
        // An empty result is ignored, so the previously saved stamp stays in place.
        if (str.isNotEmpty()) {
            clearStamp()
            saveStamp(str)
        }
    }

    override fun onError(e: Throwable?) {
    }

}
