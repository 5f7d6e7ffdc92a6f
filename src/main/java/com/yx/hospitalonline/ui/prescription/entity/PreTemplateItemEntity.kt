/*
 * Wraps one drug list entry as a result object with a String payload.
 */
package com.yx.hospitalonline.ui.prescription.entity

import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.DrugListResult

class PreTemplateItemEntity(var drug: DrugListResult.DrugListBean) : BaseResult<String>()
