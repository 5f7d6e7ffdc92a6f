/*
 * Gives Gson the ScanResultBean type for parsing decoded scan payloads.
 */
package com.yx.hospitalonline.ui.message

import com.google.gson.reflect.TypeToken
import com.yx.hospitalonline.bean.info.ScanResultBean

class ScanResultTypeToken : TypeToken<ScanResultBean>()
