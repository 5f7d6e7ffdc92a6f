/*
 * Carries a list of mass-message records as a result, with each record made Parcelable so it can
 * cross Android Parcel boundaries. writeToParcel and CREATOR.createFromParcel must mirror each
 * other field by field and in the same order. Nullable Ints are written as a 0/1 presence flag,
 * followed by the value only when it is present.
 */
package com.yx.hospitalonline.bean.result

import android.os.Parcel
import android.os.Parcelable

data class MassMessageResult(val msgs: List<MassMessageBean>) : BaseResult<String>() {

    data class MassMessageBean(val CREATE_TIME: String? = "",
                               val HISTORY_ID: Int? = 0,
                               val MSG_CONTENT: String? = "",
                               val MSG_TITLE: String? = "",
                               val ROW_ID: Int? = 0,
                               val SEND_USER_ID: Int? = 0,
                               val SRC_ID: String? = "",
                               val SRC_TYPE: String? = "",
                               val USER_ID: String? = "",
                               val USER_NAME: String? = "") : Parcelable {

        override fun describeContents(): Int = 0

        /**
         * The write order here is the wire format, and createFromParcel reads it back in exactly
         * this order. Adding, removing or reordering a field must be done in both places, or every
         * later field is misread.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(this.CREATE_TIME)
            // Example: a null HISTORY_ID writes only 0, while HISTORY_ID 5 writes 1 and then 5.
            if (this.HISTORY_ID == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(this.HISTORY_ID)
            }
            parcel.writeString(this.MSG_CONTENT)
            parcel.writeString(this.MSG_TITLE)
            if (this.ROW_ID == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(this.ROW_ID)
            }
            if (this.SEND_USER_ID == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(this.SEND_USER_ID)
            }
            parcel.writeString(this.SRC_ID)
            parcel.writeString(this.SRC_TYPE)
            parcel.writeString(this.USER_ID)
            parcel.writeString(this.USER_NAME)
        }

        companion object CREATOR : Parcelable.Creator<MassMessageBean> {
            override fun createFromParcel(parcel: Parcel): MassMessageBean {
                return with(parcel) {
                    // Each `if (readInt() == 0) null else readInt()` consumes the flag first and
                    // reads the value only when the flag is non-zero. A written null comes back as
                    // null, not as the default 0.
                    MassMessageBean(readString(),
                            if (readInt() == 0) null else readInt(),
                            readString(),
                            readString(),
                            if (readInt() == 0) null else readInt(),
                            if (readInt() == 0) null else readInt(),
                            readString(),
                            readString(),
                            readString(),
                            readString())
                }
            }

            override fun newArray(size: Int): Array<MassMessageBean?> = arrayOfNulls(size)
        }
    
    }
}
