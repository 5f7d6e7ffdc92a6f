/*
 * Gives Gson the nullable RecordDemoBean type for parsing template JSON.
 */
package com.yx.hospitalonline.ui.im.adapter

import com.google.gson.reflect.TypeToken
import com.yx.hospitalonline.bean.info.RecordDemoBean

class RecordDemoTypeToken : TypeToken<RecordDemoBean?>()
