/*
 * Upload callback that, given a non-empty url, clears the stored stamp and saves the url, while
 * empty urls and errors change nothing.
 */
package com.yx.hospitalonline.ui.order

import com.yx.hospitalonline.utils.UploadFileUtils
import com.yx.hospitalonline.utils.clearStamp
import com.yx.hospitalonline.utils.saveStamp

class StampUploadListener internal constructor() : UploadFileUtils.OnUpListener {

    override fun onSuccess(url: String) {
        if (url.isNotEmpty()) {
            clearStamp()
            saveStamp(url)
        }
    }

    override fun onError(e: Throwable?) {
    }

}
