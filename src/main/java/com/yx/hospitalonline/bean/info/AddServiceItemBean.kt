/*
 * Mutable service item row: name, description, count text and checkbox state.
 */
package com.yx.hospitalonline.bean.info

class AddServiceItemBean {

     var serviceItemName="" //服务名称

     var serviceItemDes="" //服务描述/服务备注信息

     var serviceItemCount=""

     var isChecked=false //复选框是否选中

}
