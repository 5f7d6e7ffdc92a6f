/*
 * After a stamp image upload, replaces the stored stamp with the returned URL; an empty URL or an
 * error leaves the stored stamp untouched.
 */
package com.yx.hospitalonline.ui.prescription

import com.yx.hospitalonline.utils.UploadFileUtils
import com.yx.hospitalonline.utils.clearStamp
import com.yx.hospitalonline.utils.saveStamp

class UploadStampListener : UploadFileUtils.OnUpListener {
    override fun onSuccess(url: String) {
        if (url.isNotEmpty()) {
            clearStamp()
            saveStamp(url)
        }
    }

    override fun onError(e: Throwable?) {

    }
}
