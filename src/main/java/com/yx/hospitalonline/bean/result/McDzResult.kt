/*
 * Gson fills one bean type from two differently keyed lists: consult orders arrive in dzList and
 * service-pack orders in resultMapList, and isServiceOrder tells them apart by which id is filled.
 * Each JSON field's accessors are renamed to json<FIELD> on the JVM. That frees the plain getter
 * names (getDzList, getSTATUS, getUSER_ID ...) for explicit functions that read and write the same
 * storage, so Java callers and Kotlin callers see one value. The row fields (itemType,
 * itemIndexType, title, messageCount) have no JSON counterpart, so a decoded bean starts as an
 * ordinary ITEM row in the CENTER of its group.
 */
package com.yx.hospitalonline.bean.result

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

/**
 * Consult orders (dzService getMcDz: dzList) and service-pack orders (productService
 * getMultipleProductOrderByCondition: resultMapList).
 *
 * Callers reach the bean fields by the JSON name (DZ_ID) and by explicit get/set functions
 * (getSTATUS()). The JSON-named property is the storage Gson fills; the functions are views of it
 * with their own JVM names.
 */
class McDzResult : BaseResult<Any>() {

    /**
     * Without the rename, this property's getter and the explicit getDzList() below would both
     * compile to getDzList(), which is a JVM signature clash.
     */
    @get:JvmName("jsonDzList") @set:JvmName("jsonDzList")
    var dzList: MutableList<McDzBean> = mutableListOf()

    /**
     * Gson builds this class through its no-arg constructor, so an answer that lacks this key (or
     * dzList) leaves an empty list rather than null.
     */
    var resultMapList: MutableList<McDzBean> = mutableListOf()

    /**
     * Returns the live list, not a copy, so adding to or clearing the result changes what the bean
     * holds.
     */
    fun getDzList(): MutableList<McDzBean> = dzList

    /**
     * One consult (DZ_*) or one service-pack order (TJ_*). Also a row of the grouped search list:
     * itemType is TITLE, ITEM or FOOTER and itemIndexType places an ITEM row at the TOP, CENTER or
     * BOTTOM of its group.
     */
    class McDzBean : Serializable, MultiItemEntity {

        /**
         * Every JSON field uses the same rename, including those that have no explicit accessor;
         * Java code reaches those through the json-prefixed names.
         */
        @get:JvmName("jsonDZ_ID") @set:JvmName("jsonDZ_ID")
        var DZ_ID: String = ""
        @get:JvmName("jsonDZ_TYPE") @set:JvmName("jsonDZ_TYPE")
        var DZ_TYPE: String = ""
        @get:JvmName("jsonSRC_ID") @set:JvmName("jsonSRC_ID")
        var SRC_ID: String = ""
        @get:JvmName("jsonSTATUS") @set:JvmName("jsonSTATUS")
        var STATUS: String = ""
        @get:JvmName("jsonTRANS_STATUS") @set:JvmName("jsonTRANS_STATUS")
        var TRANS_STATUS: String = ""
        @get:JvmName("jsonCANCEL_TYPE") @set:JvmName("jsonCANCEL_TYPE")
        var CANCEL_TYPE: String = ""
        @get:JvmName("jsonCANCEL_REASON") @set:JvmName("jsonCANCEL_REASON")
        var CANCEL_REASON: String = ""
        @get:JvmName("jsonCREATE_TIME") @set:JvmName("jsonCREATE_TIME")
        var CREATE_TIME: String = ""
        @get:JvmName("jsonSTART_TIME") @set:JvmName("jsonSTART_TIME")
        var START_TIME: String = ""
        @get:JvmName("jsonEND_TIME") @set:JvmName("jsonEND_TIME")
        var END_TIME: String = ""
        @get:JvmName("jsonDURATION") @set:JvmName("jsonDURATION")
        var DURATION: String = ""
        @get:JvmName("jsonRECOVERYDURATION") @set:JvmName("jsonRECOVERYDURATION")
        var RECOVERYDURATION: String = ""
        @get:JvmName("jsonUSER_ID") @set:JvmName("jsonUSER_ID")
        var USER_ID: String = ""
        @get:JvmName("jsonUSER_NAME") @set:JvmName("jsonUSER_NAME")
        var USER_NAME: String = ""
        @get:JvmName("jsonUSER_SEX") @set:JvmName("jsonUSER_SEX")
        var USER_SEX: String = ""
        @get:JvmName("jsonUSER_AGE") @set:JvmName("jsonUSER_AGE")
        var USER_AGE: String = ""
        @get:JvmName("jsonUSER_ID_CARD") @set:JvmName("jsonUSER_ID_CARD")
        var USER_ID_CARD: String = ""
        @get:JvmName("jsonCALL_PHONE") @set:JvmName("jsonCALL_PHONE")
        var CALL_PHONE: String = ""
        @get:JvmName("jsonICON_URL") @set:JvmName("jsonICON_URL")
        var ICON_URL: String = ""
        @get:JvmName("jsonPATIENT_ID") @set:JvmName("jsonPATIENT_ID")
        var PATIENT_ID: String = ""
        @get:JvmName("jsonOP_USER_ID") @set:JvmName("jsonOP_USER_ID")
        var OP_USER_ID: String = ""
        @get:JvmName("jsonOP_TIME") @set:JvmName("jsonOP_TIME")
        var OP_TIME: String = ""
        @get:JvmName("jsonSTAFF_ID") @set:JvmName("jsonSTAFF_ID")
        var STAFF_ID: String = ""
        @get:JvmName("jsonSTAFF_NAME") @set:JvmName("jsonSTAFF_NAME")
        var STAFF_NAME: String = ""
        @get:JvmName("jsonSTAFF_PATIENT_REL_ID") @set:JvmName("jsonSTAFF_PATIENT_REL_ID")
        var STAFF_PATIENT_REL_ID: String = ""
        @get:JvmName("jsonCONSULT_CON") @set:JvmName("jsonCONSULT_CON")
        var CONSULT_CON: String = ""
        @get:JvmName("jsonEXT") @set:JvmName("jsonEXT")
        var EXT: String = ""
        @get:JvmName("jsonRY_GROUP_ID") @set:JvmName("jsonRY_GROUP_ID")
        var RY_GROUP_ID: String = ""
        @get:JvmName("jsonRY_GROUP_NAME") @set:JvmName("jsonRY_GROUP_NAME")
        var RY_GROUP_NAME: String = ""
        @get:JvmName("jsonNAME") @set:JvmName("jsonNAME")
        var NAME: String = ""
        @get:JvmName("jsonPRICE") @set:JvmName("jsonPRICE")
        var PRICE: String = ""
        @get:JvmName("jsonKF_TEAM_ID") @set:JvmName("jsonKF_TEAM_ID")
        var KF_TEAM_ID: String = ""
        @get:JvmName("jsonKF_ITEMS_NAME") @set:JvmName("jsonKF_ITEMS_NAME")
        var KF_ITEMS_NAME: String = ""
        @get:JvmName("jsonKF_PRODUCT_NAME") @set:JvmName("jsonKF_PRODUCT_NAME")
        var KF_PRODUCT_NAME: String = ""
        @get:JvmName("jsonKF_PRODUCT_SERVICE_LEN") @set:JvmName("jsonKF_PRODUCT_SERVICE_LEN")
        var KF_PRODUCT_SERVICE_LEN: String = ""
        @get:JvmName("jsonHLPRODUCTID") @set:JvmName("jsonHLPRODUCTID")
        var HLPRODUCTID: String = ""
        @get:JvmName("jsonDETAIL") @set:JvmName("jsonDETAIL")
        var DETAIL: String = ""
        @get:JvmName("jsonORDER_TIME") @set:JvmName("jsonORDER_TIME")
        var ORDER_TIME: String = ""
        /**
         * TJ_ID is filled for service-pack orders; together with an empty DZ_ID it makes
         * isServiceOrder true.
         */
        @get:JvmName("jsonTJ_ID") @set:JvmName("jsonTJ_ID")
        var TJ_ID: String = ""
        @get:JvmName("jsonTJ_STATUS") @set:JvmName("jsonTJ_STATUS")
        var TJ_STATUS: String = ""
        @get:JvmName("jsonORDER_NAME") @set:JvmName("jsonORDER_NAME")
        var ORDER_NAME: String = ""
        @get:JvmName("jsonPRODUCT_NAME") @set:JvmName("jsonPRODUCT_NAME")
        var PRODUCT_NAME: String = ""
        @get:JvmName("jsonPAY_PRICE") @set:JvmName("jsonPAY_PRICE")
        var PAY_PRICE: String = ""
        /** "1" when the consult's chat is a group chat; anything else means a private chat. */
        @get:JvmName("jsonIS_GROUP") @set:JvmName("jsonIS_GROUP")
        var IS_GROUP: String = ""

        /** "1" when the consult is paid by medical insurance. */
        var isYb: String = ""

        /**
         * MultiItemEntity's itemType picks the row layout; it must hold one of TITLE, ITEM or
         * FOOTER.
         */
        override var itemType: Int = ITEM
        /**
         * Only meaningful when itemType is ITEM; holds TOP, CENTER or BOTTOM.
         */
        var itemIndexType: Int = CENTER
        var title: String = ""
        var messageCount: Int = 0

        /** A service-pack order: it has an order (TJ_ID) but no consult (DZ_ID). */
        val isServiceOrder: Boolean
            get() = DZ_ID.isEmpty() && TJ_ID.isNotEmpty()

        /**
         * Reads the same storage Gson fills through jsonSTATUS, so a value set either way is seen
         * by both.
         */
        fun getSTATUS(): String = STATUS

        fun setSTATUS(value: String?) {
            // A null coming from Java becomes "", so the non-null property never holds null:
            // setSTATUS(null) leaves STATUS == "".
            STATUS = value ?: ""
        }

        fun getUSER_ID(): String = USER_ID

        fun setUSER_ID(value: String?) {
            USER_ID = value ?: ""
        }

        fun getPATIENT_ID(): String = PATIENT_ID

        fun setPATIENT_ID(value: String?) {
            PATIENT_ID = value ?: ""
        }

        /**
         * Read-only view with no matching setSTAFF_ID; writes go through the property or
         * jsonSTAFF_ID.
         */
        fun getSTAFF_ID(): String = STAFF_ID

        fun getRY_GROUP_ID(): String = RY_GROUP_ID

        /**
         * Both groups reuse the values 1 to 3, so TITLE equals TOP numerically; a constant from
         * the wrong group still compiles and silently selects the wrong case.
         */
        companion object {
            const val TITLE = 1
            const val ITEM = 2
            const val FOOTER = 3

            const val TOP = 1
            const val CENTER = 2
            const val BOTTOM = 3
        }
    }
}
