/*
 * Result carrying a single dzId string, which is empty unless the constructor supplies one.
 */
package com.yx.hospitalonline.bean.result

class FastPresInLineResult(val dzId: String = ""):BaseResult<String>() {
}
