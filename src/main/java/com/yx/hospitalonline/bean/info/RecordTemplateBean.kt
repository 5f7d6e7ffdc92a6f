/*
 * Serializable set of medical-record sections, each a non-null string defaulting to empty: inquiry
 * time, complaint, present and past history, examinations, diagnosis, proposal, allergy, personal,
 * marriage-childbirth and menstrual history.
 */
package com.yx.hospitalonline.bean.info

import java.io.Serializable

class RecordTemplateBean:Serializable {
    var inquiryTime: String = ""
    var complaint: String = ""
    var nowMedicalHistory: String = ""
    var auxiliaryExamination: String = ""
    var physicalExamination: String = ""
    var diagnose: String = ""
    var marriage_childbirth_history: String = ""
    var menstrual_history: String = ""
    var proposal: String = ""
    var allergicHistory: String = ""
    var personal_history: String = ""
    var pastMedicalHistory: String = ""
}
