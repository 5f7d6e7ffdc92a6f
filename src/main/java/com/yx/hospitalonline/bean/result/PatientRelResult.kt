/*
 * Decodes a doctor's patient lists into PatientRelBean, which also carries list state and travels
 * between screens as a Parcelable. Being a data class, its equals, hashCode and copy cover every
 * constructor field, including isSelect, itemType and firstLetter. Sorting depends on firstLetter,
 * which convertPinYin fills from initialOf. A bean that is sorted without calling convertPinYin
 * first keeps "#", so only PATIENT_NAME decides its order. writeToParcel and
 * CREATOR.createFromParcel must list the fields in the same order, because a Parcel is read back
 * strictly by position.
 */
package com.yx.hospitalonline.bean.result

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable
import java.nio.charset.Charset
import java.util.Locale

/**
 * A doctor's patients (clinicService getStaffPatientRel and the new-patient lists).
 *
 * Callers reach the bean fields by JSON name (PATIENT_NAME), in getter style (pATIENT_NAME) and
 * through explicit get/set functions (getUSER_ID()); the JSON-named property is the storage Gson
 * fills.
 */
class PatientRelResult : BaseResult<Any>() {

    /**
     * Same JvmName pattern as the bean fields is not used here, so its Kotlin getter keeps the
     * plain name getStaffPatientRels.
     */
    var staffPatientRels: MutableList<PatientRelBean> = mutableListOf()

    /** The list of clinicService getClinic (new patients who checked in). */
    var clinics: MutableList<PatientRelBean> = mutableListOf()

    /**
     * One doctor-patient relation (REL_ID empty: not related yet). Besides the server fields it
     * keeps list state: isSelect (picked), itemClickable, itemType (-1 a patient row, 1 and 2 the
     * add and delete tiles of the group editor) and firstLetter (index letter of PATIENT_NAME, set by
     * convertPinYin; beans sort by it, "#" last). Passed between screens as Serializable or
     * Parcelable.
     */
    data class PatientRelBean(
        @get:JvmName("jsonREL_ID") @set:JvmName("jsonREL_ID")
        var REL_ID: String = "",
        @get:JvmName("jsonSTAFF_USER_ID") @set:JvmName("jsonSTAFF_USER_ID")
        var STAFF_USER_ID: String = "",
        @get:JvmName("jsonUSER_ID") @set:JvmName("jsonUSER_ID")
        var USER_ID: String = "",
        @get:JvmName("jsonOP_USER_ID") @set:JvmName("jsonOP_USER_ID")
        var OP_USER_ID: String = "",
        @get:JvmName("jsonOP_USER_NAME") @set:JvmName("jsonOP_USER_NAME")
        var OP_USER_NAME: String = "",
        @get:JvmName("jsonOP_ICON_URL") @set:JvmName("jsonOP_ICON_URL")
        var OP_ICON_URL: String? = "",
        @get:JvmName("jsonPATIENT_ID") @set:JvmName("jsonPATIENT_ID")
        var PATIENT_ID: String = "",
        @get:JvmName("jsonPATIENT_NAME") @set:JvmName("jsonPATIENT_NAME")
        var PATIENT_NAME: String = "",
        @get:JvmName("jsonPATIENT_SEX") @set:JvmName("jsonPATIENT_SEX")
        var PATIENT_SEX: String = "",
        @get:JvmName("jsonPATIENT_IDCARD") @set:JvmName("jsonPATIENT_IDCARD")
        var PATIENT_IDCARD: String = "",
        @get:JvmName("jsonPATIENT_PHONE") @set:JvmName("jsonPATIENT_PHONE")
        var PATIENT_PHONE: String = "",
        @get:JvmName("jsonPATIENT_ACC") @set:JvmName("jsonPATIENT_ACC")
        var PATIENT_ACC: String = "",
        @get:JvmName("jsonGROUP_ID") @set:JvmName("jsonGROUP_ID")
        var GROUP_ID: String = "",
        @get:JvmName("jsonGROUP_NAME") @set:JvmName("jsonGROUP_NAME")
        var GROUP_NAME: String = "",
        @get:JvmName("jsonREMARK") @set:JvmName("jsonREMARK")
        var REMARK: String = "",
        @get:JvmName("jsonFOCUS") @set:JvmName("jsonFOCUS")
        var FOCUS: String = "",
        @get:JvmName("jsonFREE_CONSULT") @set:JvmName("jsonFREE_CONSULT")
        var FREE_CONSULT: String = "",
        @get:JvmName("jsonDISEASE") @set:JvmName("jsonDISEASE")
        var DISEASE: String = "",
        @get:JvmName("jsonSTATUS") @set:JvmName("jsonSTATUS")
        var STATUS: String = "",
        @get:JvmName("jsonREGISTER_ID") @set:JvmName("jsonREGISTER_ID")
        var REGISTER_ID: String = "",
        @get:JvmName("jsonREGISTER_TIME") @set:JvmName("jsonREGISTER_TIME")
        var REGISTER_TIME: String = "",
        @get:JvmName("jsonVISIT_DATE") @set:JvmName("jsonVISIT_DATE")
        var VISIT_DATE: String = "",
        @get:JvmName("jsonCURRENT_STATE") @set:JvmName("jsonCURRENT_STATE")
        var CURRENT_STATE: String = "",
        @get:JvmName("jsonHIS_DEP_NAME") @set:JvmName("jsonHIS_DEP_NAME")
        var HIS_DEP_NAME: String = "",
        @get:JvmName("jsonHIS_DIAGNOSE") @set:JvmName("jsonHIS_DIAGNOSE")
        var HIS_DIAGNOSE: String = "",
        @get:JvmName("jsonHIS_MED_TIME") @set:JvmName("jsonHIS_MED_TIME")
        var HIS_MED_TIME: String = "",
        @get:JvmName("jsonPT_CODE") @set:JvmName("jsonPT_CODE")
        var PT_CODE: String = "",
        @get:JvmName("jsonSUGGEST_CODE") @set:JvmName("jsonSUGGEST_CODE")
        var SUGGEST_CODE: String = "",
        @get:JvmName("jsonREFUSE_REASON") @set:JvmName("jsonREFUSE_REASON")
        var REFUSE_REASON: String = "",
        var isSelect: Boolean = false,
        var itemClickable: Boolean = true,
        var itemType: Int = -1,
        var firstLetter: String = "#"
    ) : Serializable, Parcelable, Comparable<PatientRelBean> {

        // The explicit get/set functions only compile because every property's accessors were
        // renamed to json<FIELD>; otherwise getREL_ID() would clash with the property getter.
        fun getREL_ID(): String = REL_ID

        fun getUSER_ID(): String = USER_ID

        fun setUSER_ID(value: String?) {
            // Nulls from Java become "", so setUSER_ID(null) leaves USER_ID == "".
            USER_ID = value ?: ""
        }

        // OP_ICON_URL is the only nullable String field, and this getter passes a null through
        // unchanged.
        fun getOP_ICON_URL(): String? = OP_ICON_URL

        fun getPATIENT_ID(): String = PATIENT_ID

        fun setPATIENT_ID(value: String?) {
            PATIENT_ID = value ?: ""
        }

        fun getPATIENT_NAME(): String = PATIENT_NAME

        fun getPATIENT_SEX(): String = PATIENT_SEX

        fun getPATIENT_IDCARD(): String = PATIENT_IDCARD

        fun setPATIENT_PHONE(value: String?) {
            PATIENT_PHONE = value ?: ""
        }

        fun getGROUP_NAME(): String = GROUP_NAME

        fun setGROUP_NAME(value: String?) {
            GROUP_NAME = value ?: ""
        }

        fun getFOCUS(): String = FOCUS

        fun setFOCUS(value: String?) {
            FOCUS = value ?: ""
        }

        fun getDISEASE(): String = DISEASE

        fun getSTATUS(): String = STATUS

        fun setSTATUS(value: String?) {
            STATUS = value ?: ""
        }

        /** "男" for PATIENT_SEX "1", "女" for "2", "未知" otherwise. */
        fun patientSexValue(): String = when (PATIENT_SEX) {
            "1" -> "男"
            "2" -> "女"
            else -> "未知"
        }

        /** Sets firstLetter from the first character of PATIENT_NAME. */
        fun convertPinYin() {
            // firstLetter is not recomputed when PATIENT_NAME changes, so call this again after
            // renaming and before sorting.
            firstLetter = initialOf(PATIENT_NAME)
        }

        // Orders by index letter, with "#" after every letter; for example "#" against "A" returns
        // 1. Equal letters fall back to String.compareTo on the names, which compares UTF-16 code
        // units, not pinyin. Two beans with the same letter and name compare as 0 even when other
        // fields differ, and a stable sort keeps their input order.
        override fun compareTo(other: PatientRelBean): Int {
            if (firstLetter != other.firstLetter) {
                if (firstLetter == "#") return 1
                if (other.firstLetter == "#") return -1
                return firstLetter.compareTo(other.firstLetter)
            }
            return PATIENT_NAME.compareTo(other.PATIENT_NAME)
        }

        // Write order is the read order in createFromParcel; a new field must be added at the same
        // position in both places.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(REL_ID)
            parcel.writeString(STAFF_USER_ID)
            parcel.writeString(USER_ID)
            parcel.writeString(OP_USER_ID)
            parcel.writeString(OP_USER_NAME)
            // Parcel.writeString accepts null and readString returns it, so a null icon URL
            // survives the round trip.
            parcel.writeString(OP_ICON_URL)
            parcel.writeString(PATIENT_ID)
            parcel.writeString(PATIENT_NAME)
            parcel.writeString(PATIENT_SEX)
            parcel.writeString(PATIENT_IDCARD)
            parcel.writeString(PATIENT_PHONE)
            parcel.writeString(PATIENT_ACC)
            parcel.writeString(GROUP_ID)
            parcel.writeString(GROUP_NAME)
            parcel.writeString(REMARK)
            parcel.writeString(FOCUS)
            parcel.writeString(FREE_CONSULT)
            parcel.writeString(DISEASE)
            parcel.writeString(STATUS)
            parcel.writeString(REGISTER_ID)
            parcel.writeString(REGISTER_TIME)
            parcel.writeString(VISIT_DATE)
            parcel.writeString(CURRENT_STATE)
            parcel.writeString(HIS_DEP_NAME)
            parcel.writeString(HIS_DIAGNOSE)
            parcel.writeString(HIS_MED_TIME)
            parcel.writeString(PT_CODE)
            parcel.writeString(SUGGEST_CODE)
            parcel.writeString(REFUSE_REASON)
            // Booleans travel as a single byte, 1 or 0, and are read back as "non-zero is true".
            parcel.writeByte(if (isSelect) 1 else 0)
            parcel.writeByte(if (itemClickable) 1 else 0)
            parcel.writeInt(itemType)
            parcel.writeString(firstLetter)
        }

        // 0 declares that the parcel carries no file descriptors.
        override fun describeContents(): Int = 0

        // Parcelable requires a static field named CREATOR; naming the companion CREATOR makes
        // Kotlin emit that field. Java callers therefore reach initialOf as
        // PatientRelBean.CREATOR.initialOf(...).
        companion object CREATOR : Parcelable.Creator<PatientRelBean> {
            /**
             * The ?: defaults turn any null read back into "" (or "#" for firstLetter), so after a
             * round trip only OP_ICON_URL can be null.
             */
            override fun createFromParcel(parcel: Parcel): PatientRelBean = PatientRelBean(
                REL_ID = parcel.readString() ?: "",
                STAFF_USER_ID = parcel.readString() ?: "",
                USER_ID = parcel.readString() ?: "",
                OP_USER_ID = parcel.readString() ?: "",
                OP_USER_NAME = parcel.readString() ?: "",
                OP_ICON_URL = parcel.readString(),
                PATIENT_ID = parcel.readString() ?: "",
                PATIENT_NAME = parcel.readString() ?: "",
                PATIENT_SEX = parcel.readString() ?: "",
                PATIENT_IDCARD = parcel.readString() ?: "",
                PATIENT_PHONE = parcel.readString() ?: "",
                PATIENT_ACC = parcel.readString() ?: "",
                GROUP_ID = parcel.readString() ?: "",
                GROUP_NAME = parcel.readString() ?: "",
                REMARK = parcel.readString() ?: "",
                FOCUS = parcel.readString() ?: "",
                FREE_CONSULT = parcel.readString() ?: "",
                DISEASE = parcel.readString() ?: "",
                STATUS = parcel.readString() ?: "",
                REGISTER_ID = parcel.readString() ?: "",
                REGISTER_TIME = parcel.readString() ?: "",
                VISIT_DATE = parcel.readString() ?: "",
                CURRENT_STATE = parcel.readString() ?: "",
                HIS_DEP_NAME = parcel.readString() ?: "",
                HIS_DIAGNOSE = parcel.readString() ?: "",
                HIS_MED_TIME = parcel.readString() ?: "",
                PT_CODE = parcel.readString() ?: "",
                SUGGEST_CODE = parcel.readString() ?: "",
                REFUSE_REASON = parcel.readString() ?: "",
                isSelect = parcel.readByte().toInt() != 0,
                itemClickable = parcel.readByte().toInt() != 0,
                itemType = parcel.readInt(),
                firstLetter = parcel.readString() ?: "#"
            )

            /**
             * Fills the array with nulls for the framework to populate.
             */
            override fun newArray(size: Int): Array<PatientRelBean?> = arrayOfNulls(size)

            /** Area/position code of the first GB2312 level-1 character of each initial. */
            private val LETTER_STARTS = intArrayOf(
                1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635,
                3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249
            )
            /**
             * LETTERS[i] belongs to LETTER_STARTS[i], so both hold 23 entries and must stay the
             * same length; I, U and V have no entry because no pinyin syllable starts with them.
             */
            private const val LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ"
            /**
             * Any code at or above this value maps to "#" even though it is past the last start.
             */
            private const val LEVEL_ONE_END = 5590

            /**
             * Upper-case index letter of a name: the letter itself for A-Z, the pinyin initial of
             * a common Chinese character (GB2312 level 1 is ordered by pinyin), otherwise "#".
             */
            fun initialOf(name: String?): String {
                // A null, empty or all-blank name has no first character and gets "#".
                val c = name?.trim()?.firstOrNull() ?: return "#"
                // Only ASCII letters take this path. Locale.ROOT keeps "i" as "I" on any device
                // locale; other Latin or full-width letters fall through to the GB2312 lookup.
                if (c in 'a'..'z' || c in 'A'..'Z') return c.toString().uppercase(Locale.ROOT)
                return try {
                    // A character that GB2312 cannot encode is replaced by a single byte, so the
                    // size check returns "#". An unsupported charset throws, which the catch also
                    // turns into "#".
                    val gb = c.toString().toByteArray(Charset.forName("GB2312"))
                    if (gb.size < 2) return "#"
                    // Both bytes minus 160 give zone and position, combined as zone*100+position.
                    // For bytes 0xB0 0xA1: (176-160)*100 + (161-160) = 1601, the first start, so
                    // the result is "A".
                    val code = ((gb[0].toInt() and 0xff) - 160) * 100 + ((gb[1].toInt() and 0xff) - 160)
                    // Finds the last start not above code. Code 1700 gives index 1 (start 1637),
                    // so the result is "B"; codes below 1601 give -1, so the result is "#".
                    val i = LETTER_STARTS.indexOfLast { code >= it }
                    if (i < 0 || code >= LEVEL_ONE_END) "#" else LETTERS[i].toString()
                } catch (e: Exception) {
                    "#"
                }
            }
        }
    }
}
