/*
 * Declares a result whose payload type is one patient's hospital record, and makes that record
 * Parcelable so it can be passed between Android components. writeToParcel writes the six string
 * fields in declaration order, and CREATOR reads them back in the same order through the
 * constructor, so the two sequences must stay aligned.
 */
package com.yx.hospitalonline.bean.result

import android.os.Parcel
import android.os.Parcelable

class PatientInfoForHospitalResult: BaseResult<PatientInfoForHospitalResult.PatientInfoHospitalBean>() {

    data class PatientInfoHospitalBean(
        var name: String? = "",//患者姓名
        var idCard: String? = "",//身份证号
        var remark: String? = "",//备注
        var sex: String? = "",//性别
        var phone: String? = "",//电话号码
        var patientId: String? = ""//患者唯一标识符

    ) :Parcelable {
        /**
         * Null fields are written as null strings and read back as null, not as the empty-string
         * default.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            parcel.writeString(idCard)
            parcel.writeString(remark)
            parcel.writeString(sex)
            parcel.writeString(phone)
            parcel.writeString(patientId)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Named CREATOR so that Android can find the creator through a static field of that name
         * when unparcelling.
         */
        companion object CREATOR : Parcelable.Creator<PatientInfoHospitalBean> {
            override fun createFromParcel(parcel: Parcel): PatientInfoHospitalBean {
                // The six reads map by position to name, idCard, remark, sex, phone and patientId,
                // so any added field must go at the same position here and in writeToParcel.
                return PatientInfoHospitalBean(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<PatientInfoHospitalBean?> {
                return arrayOfNulls(size)
            }
        }

    }
}
