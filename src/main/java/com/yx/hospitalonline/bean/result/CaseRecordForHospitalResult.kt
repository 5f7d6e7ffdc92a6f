/*
 * Holds a hospital case-record result whose payload is a list of parcelable beans. Each bean can
 * turn its gender code into a display label, which it caches in patientGenderValue, and can turn
 * its diagnosis JSON into a comma-joined list of illness names.
 */
package com.yx.hospitalonline.bean.result

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.parcelize.Parcelize

class CaseRecordForHospitalResult : BaseResult<List<CaseRecordForHospitalResult.CaseRecordForHospitalBean>>() {
    @Parcelize
    data class CaseRecordForHospitalBean(
        var date: String? = "",
        var department: String? = "",
        var diagnosis: String? = "",
        var doctor: String? = "",
        var note: String? = "",
        var pathogeny: String? = "",
        var patientAge: String? = "",
        var cardId: String? = "",
        var patientGender: String? = "",
        var patientGenderValue: String = "",
        var patientName: String? = "",
        var prescriptionDate: String? = "",
        var prescriptionDiagnosis: String? = "",
        var recordId: String? = ""
    ) : Parcelable {
        /**
         * The property's generated setter already has the JVM signature setCardId(String), so this
         * explicit setter needs a different JVM name to avoid a clash.
         */
        @JvmName("alias_setCardId")
        fun setCardId(value: String?) { cardId = value }

        /**
         * 病人性别值
         */
        fun patientSexValue() = run {
            // Code "1" gives 男 and "2" gives 女; null or any other value gives 未知. The label is
            // stored in patientGenderValue, so call this before reading that field.
            when (patientGender) {
                "1" -> {
                    patientGenderValue = "男"
                }
                "2" -> {
                    patientGenderValue = "女"
                }
                else -> {
                    patientGenderValue = "未知"
                }
            }
            patientGenderValue
        }

        /**
         * 获取诊断
         */
        fun getDIAGNOSEStr(): String {
            var diagnoseStr = ""
            try {
                // diagnosis is expected to be a JSON array of SolrBean; malformed JSON throws and
                // makes the method return an empty string.
                val diagnosisBeans = Gson().fromJson<List<SolrListResult.SolrBean>>(
                    diagnosis,
                    object : TypeToken<List<SolrListResult.SolrBean>>() {}.type
                )
                diagnosisBeans?.forEachIndexed { index, diagnosis ->
                    diagnosisBeans?.let {
                        // Only the last entry gets no comma, so two entries with names A and B
                        // produce "A,B".
                        diagnoseStr += if (index == it.lastIndex) {
                            diagnosis.illName
                        } else {
                            diagnosis.illName + ","
                        }
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
                return ""
            }
            return if (diagnoseStr.isNullOrEmpty()) {
                ""
            } else {
                diagnoseStr
            }
        }

    }
}
