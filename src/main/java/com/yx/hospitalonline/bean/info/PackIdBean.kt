/*
 * Pairs a project id with a quantity, both kept as strings.
 */
package com.yx.hospitalonline.bean.info

class PackIdBean{
    var packId:String="" //项目id
    var count:String="" //数量
}
