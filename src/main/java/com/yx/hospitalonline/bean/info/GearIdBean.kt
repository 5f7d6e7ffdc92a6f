package com.yx.hospitalonline.bean.info

class GearIdBean {
    var packId:String=""
    var gearId:String=""
    var specId:String=""
    var usage:String=""
    /**
     * count is held as a String, so arithmetic needs parsing first.
     */
    var count:String=""
}
