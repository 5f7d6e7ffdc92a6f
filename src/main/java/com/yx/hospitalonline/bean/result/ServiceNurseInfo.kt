/*
 * Serializable nurse record with id, name, url and certificate number, each nullable and
 * defaulting to an empty string.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

data class ServiceNurseInfo(val staffId: String? = "",//护士id
                            val name: String? = "",
                            val url: String? = "",
                            val certificateId: String? = ""//证书编号
) : Serializable
