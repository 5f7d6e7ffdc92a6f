package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * Answer of the file upload (RestApi.uploadFile): error 0 and the stored file's url on success,
 * otherwise a non-zero error and a message.
 */
data class UpImageResult(
    val error: Int = -1,
    val url: String = "",
    val message: String = ""
) : Serializable
