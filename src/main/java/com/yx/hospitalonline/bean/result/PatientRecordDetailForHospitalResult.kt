/*
 * Models a patient's medical-record detail as the payload type of BaseResult, with nested drug and
 * report entries held in lists. Each nested class is Serializable, and every field has a
 * constructor default: an empty string for the texts and an empty list for the lists.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

class PatientRecordDetailForHospitalResult : BaseResult<PatientRecordDetailForHospitalResult.PatientRecordDetailForHospitalBean>(){

   data class PatientRecordDetailForHospitalBean(
            val AuxiliaryExamination: String? ="",
            val advice: String? ="",
            val allergyHistory: String? ="",
            val complaint: String? ="",
            val deal: String? ="",
            val diagnosis: String? ="",
            val drugList:  List<Drug> = ArrayList(),
               val  menstrualHistory: String? ="",
               val  patientName: String? ="",
              val   nation: String? ="",
              val   marriage: String? ="",
              val   pMHistory: String? ="",
               val  phone: String? ="",
               val  physicalExamination: String? ="",
              val   presentIllness: String? ="",
                val regDate: String? ="",
                val risLisList:  List<RisLis> = ArrayList()
    ):Serializable {
        /**
         * This property returns the same value as AuxiliaryExamination under a lowercase name. The
         * JvmName is needed because both properties would otherwise compile to a getter named
         * getAuxiliaryExamination, which would clash on the JVM.
         */
        val auxiliaryExamination: String?
            @JvmName("alias_auxiliaryExamination") get() = AuxiliaryExamination
    }

    data class Drug(
            val day: String? ="",
              val drugCode: String? ="",
             val  drugName: String? ="",
             val  drugNum: String? ="",
             val  drugSpecification: String? ="",
             val    medicationMode:Any ?=  "",
             val  sig: String? ="" ,

    ):Serializable
    data class RisLis(
            val reportId: String? ="",
            val reportType: String? ="",
            val sampleType: String? ="",
            val reportName: String? ="",
            val outTestDate: String? ="",
            val depName: String? =""
    ):Serializable
}
