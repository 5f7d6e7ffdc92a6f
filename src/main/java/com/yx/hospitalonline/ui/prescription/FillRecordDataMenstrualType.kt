/*
 * Supplies Gson with the MenstrualHistoryBean type as a reusable TypeToken.
 */
package com.yx.hospitalonline.ui.prescription

import com.google.gson.reflect.TypeToken
import com.yx.hospitalonline.bean.info.MenstrualHistoryBean

class FillRecordDataMenstrualType: TypeToken<MenstrualHistoryBean>()
