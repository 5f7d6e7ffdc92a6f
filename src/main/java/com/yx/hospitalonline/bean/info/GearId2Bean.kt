/*
 * Holds a gear item's ids, number, name and spec name.
 */
package com.yx.hospitalonline.bean.info

class GearId2Bean {
    var gId:String=""
    var specId:String=""
    var gdNUM:String=""
    var gdName:String=""
    var specName:String=""
}
