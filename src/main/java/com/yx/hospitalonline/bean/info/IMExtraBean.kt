package com.yx.hospitalonline.bean.info

import java.io.Serializable

/**
 * The "extra" JSON that travels with every chat message and card (consult, prescription, medical
 * record, follow-up, recommendation, order, location, call ...), and the patient/consult context
 * handed between the chat screens. Gson reads and writes it by these field names.
 *
 * A few members are also reached through explicit get/set functions (the chat fragment and the
 * medical record plugin call getDzId(), setStatus(...) and so on); their property accessors carry
 * other JVM names so both forms exist side by side. yb is another name for isYb.
 */
data class IMExtraBean(
    // patient and consult
    var userId: String? = "",
    var patientId: String? = "",
    var idCard: String? = "",
    @get:JvmName("nameValue")
    var name: String? = "",
    var sex: String? = "",
    var age: String? = "",
    var avatar: String? = "",
    var userPhone: String? = "",
    @get:JvmName("dzIdValue")
    var dzId: String? = "",
    @get:JvmName("srcTypeValue")
    var srcType: String? = "",
    var srcId: String? = "",
    @set:JvmName("statusValue")
    var status: String? = "",
    var consultCon: String? = "",
    var roomId: String? = "",
    var groupId: String? = "",
    var cancelReason: String? = "",
    @set:JvmName("setIsYbValue")
    var isYb: String? = "",
    var txt: String? = "",
    var images: List<String>? = null,
    var firstTime: String? = "",
    var firstHospitalName: String? = "",
    var firstHospitalId: String? = "",
    var firstIllness: String? = "",
    var doctorConfirmFurther: String? = "",
    var patientConfirmFurther: String? = "",
    var createTime: String? = "",
    // prescription and medical record
    @set:JvmName("presIDValue")
    var presID: String? = "",
    var presType: String? = "",
    @set:JvmName("diagnoseValue")
    var diagnose: String? = "",
    @set:JvmName("recordIdValue")
    var recordId: String? = "",
    @get:JvmName("handleSuggestionValue")
    var handleSuggestion: String? = "",
    @get:JvmName("medicalRecordSignatureValue")
    var medicalRecordSignature: Boolean = false,
    // sender of the card
    var staffId: String? = "",
    var staffName: String? = "",
    var staffIconUrl: String? = "",
    var jobTitle: String? = "",
    var sendRoleName: String? = "",
    var sendRoleType: String? = "",
    var sendRoleIcon: String? = "",
    // recommended department / hospital
    var depId: String? = "",
    var depName: String? = "",
    var orgId: String? = "",
    var orgName: String? = "",
    // orders, inspection, medical equipment
    var tjId: String? = "",
    var productCode: String? = "",
    var productName: String? = "",
    var price: String? = "",
    // follow-up cards
    var taskId: String = "",
    var planId: String? = "",
    var questionId: String = "",
    var sfId: String? = "",
    var msgTitle: String? = "",
    var msgContent: String? = "",
    var msgTime: String? = "",
    var fcfzContent: String? = "",
    var restaffName: String? = "",
    var restaffDepName: String? = "",
    // evaluation card
    var title: String? = "",
    var content: String? = "",
    var evlNum: Float = 0f,
    // audio / video call: "0" video, "1" audio
    var callType: String? = "",
    // location card
    var addressName: String? = "",
    var latitude: String? = "",
    var longitude: String? = ""
) : Serializable {

    /** Same value as isYb ("1": the order is paid by medical insurance). */
    var yb: String?
        get() = isYb
        set(value) {
            isYb = value
        }

    fun getName(): String? = name

    fun getDzId(): String? = dzId

    fun getSrcType(): String? = srcType

    fun setStatus(value: String?) {
        status = value
    }

    fun setPresID(value: String?) {
        presID = value
    }

    fun setDiagnose(value: String?) {
        diagnose = value
    }

    fun setRecordId(value: String?) {
        recordId = value
    }

    fun getHandleSuggestion(): String? = handleSuggestion

    fun getMedicalRecordSignature(): Boolean = medicalRecordSignature
}
