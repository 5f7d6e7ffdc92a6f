/*
 * Formats a prescribed drug's dose, frequency, method and day count into one line, and joins a
 * JSON list of diagnoses into comma-separated names. The diagnosis parser logs failures instead of
 * throwing and returns an empty string.
 */
package com.yx.hospitalonline.utils

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yx.hospitalonline.bean.result.DrugListResult
import com.yx.hospitalonline.bean.result.SolrListResult
import java.text.DecimalFormat

/**
 * 用药说明、icd格式转换类
 */
object DrugUtils {
    /**
     * 获取药品使用、频次、用药方式、天数说明
     *
     */
    fun getDrugUseDes(item: DrugListResult.DrugListBean): String {
        // Case-sensitive match: with the unit "适量" no numeric dose is printed.
        return if (item.YL_UNIT.equals("适量", false)) {
            item.YL_UNIT + "、" + item.YL_FREQ + "、" + item.YF_DESC + "、" + item.YL_PERIOD + "天"
        } else {
            "1次" + DecimalFormat("##.####").format(item.YL_NUM) + item.YL_UNIT + "、" + item.YL_FREQ + "、" + item.YF_DESC + "、" + item.YL_PERIOD + "天"
        }
    }

    /**
     * 获取药品使用、频次、用药方式、天数说明
     *
     */
    fun getDrugUseForPres(item: DrugListResult.DrugListBean): String {
        // Differs from getDrugUseDes only by "用药" before the days; "##.####" drops trailing zeros
        // and keeps at most four decimals, e.g. 2.0 → "2", 1.23456 → "1.2346".
        return if (item.YL_UNIT.equals("适量", false)) {
            item.YL_UNIT + "、" + item.YL_FREQ + "、" + item.YF_DESC + "、用药" + item.YL_PERIOD + "天"
        } else {
            "1次" + DecimalFormat("##.####").format(item.YL_NUM) + item.YL_UNIT + "、" + item.YL_FREQ + "、" + item.YF_DESC + "、用药" + item.YL_PERIOD + "天"
        }
    }


    /**
     * ICD转换字符串
     *
     */
    fun icdJsonConverToString(icdListJson: String?): String {
        // Null input or a parse failure returns this empty string.
        var reString = ""
        try {
            val diagnoses: List<SolrListResult.SolrBean>?
            if (null != icdListJson) {
                // The TypeToken keeps the List<SolrBean> element type for Gson; malformed JSON
                // throws into the catch below.
                diagnoses = Gson().fromJson<List<SolrListResult.SolrBean>>(icdListJson, object : TypeToken<List<SolrListResult.SolrBean>>() {}.type)
            }
            else {
                diagnoses = null
            }
            if (null != diagnoses) {
                var index = 0
                for (item in diagnoses) {
                    // No comma after the last name, so names A, B, C give "A,B,C".
                    if (index == diagnoses.size - 1) {
                        reString += item.illName
                    } else {
                        reString += item.illName + ","
                    }
                    index++
                }
            }
        } catch (e: Exception) {
            Log.e("icdJsonConverToString", "json转换错误")
        }
        return reString
    }
}
