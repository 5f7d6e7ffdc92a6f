/*
 * Bundles bmList, hdData, isIn and qdList as mutable constructor properties, none of them
 * defaulted.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

class ActByIdResult(var bmList:ArrayList<Bm>, var hdData:HdData, var isIn:Boolean, var qdList:List<Qd>):BaseResult<String>(),Serializable {
}
