/*
 * Lets Gson parse a JSON object into a String-to-String map.
 */
package com.yx.hospitalonline.ui.prescription

import com.google.gson.reflect.TypeToken

class RecordParamMapType: TypeToken<Map<String, String>>()
