package com.yx.hospitalonline.bean.info

import java.io.Serializable

/**
 * Every field is a string. drugNum starts at "0" and the rest start empty.
 */
class AddPresBean : Serializable{
    var drugId: String ?="" //药品id
    var drugNum: String ? ="0"//数目
    var unitPrice: String ?="" //单价
    var subTotal: String ?=""  //小计
    var ylFreq: String ?="" //药品频次
    var ylNum: String ?="" //单次数量
    var ylUnit: String ?="" //药品单位
    var yfDesc: String ? ="" //用法描述
    var pDesc: String ? ="" //备注
    var bizType: String ?="" //页面编码
    var ylPeriod: String ?="" //疗程
    //手动生成的分页数
    var pageNum: String ="";
}
