/*
 * Holds one plan record with its task list, timing, price, publication status and creation and
 * update fields, almost all kept as strings.
 */
package com.yx.hospitalonline.bean.result

import java.util.ArrayList

/**
 * No field has a default, so every value must be supplied. Only price and timeLen are var and can
 * be reassigned after construction. taskList stays mutable through its ArrayList even though the
 * reference is val.
 */
data class SfPlanBean(val baseTimeType: String,
                      val baseTimeTypeName: String,
                      val createTime: String,
                      val createTimeStr: String,
                      val createUserId: String,
                      val hidTaskItemDatas: String,
                      val id: String,
                      val introduce: String,
                      val orgId: String,
                      var price: String,
                      val pubStatusName: String,
                      val publicStatus: String,
                      val refcnt: String,
                      val sfcnt: String,
                      val srcCode: String,
                      val srcPlanId: String,
                      val staffId: String,
                      val taskList: ArrayList<Task>,
                      var timeLen: String,
                      val timeUnit: String,
                      val title: String,
                      val typeId: String,
                      val typeName: String,
                      val updateTime: String,
                      val updateUserId: String
)
