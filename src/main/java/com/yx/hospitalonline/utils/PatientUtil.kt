/*
 * Builds request parameter maps for the clinic and user services and sends each one through
 * HttpUtils.getInstance().httpData. Each call passes the caller's activity or fragment, the map,
 * the result class to parse into, and the listener that receives the outcome. Every map carries
 * "service" and "method" keys that select the remote call. All clinic calls also carry the staff
 * id read from getUser() at the moment of the call. Group and relation queries come in fragment
 * and activity overloads, and the two group overloads share groupHashMap.
 */
package com.yx.hospitalonline.utils

import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.base.BaseFragment
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PatientGroupResult
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.bean.result.UserPatientResult
import com.yx.hospitalonline.utils.http.HttpUtils

object PatientUtil {

    /**
     * This is the fragment-hosted group query, and its response is parsed into PatientGroupResult.
     */
    fun getPatientGroup(
        fragment: BaseFragment,
        onListeners: HttpUtils.onNetworkListener
    ) {
        val hashMap=groupHashMap()
        HttpUtils.getInstance().httpData(
            fragment,
            hashMap,
            PatientGroupResult::class.java,
            onListeners
        )
    }

    /*
    * 删除分组*/
    fun delPatientGroup(
        baseActivity: BaseActivity,
        groupID:String,
        onListeners: HttpUtils.onNetworkListener
    ) {
        val hashMap = HashMap<String, Any>()
        hashMap["service"] = "clinicService"
        hashMap["method"] = "delPatientGroup"
        // If getUser() returns null, the string template renders the literal text "null" as
        // staffUserId instead of leaving the key out.
        hashMap["staffUserId"] = "${getUser()?.USER_ID}"
        hashMap["groupId"] = groupID
        HttpUtils.getInstance().httpData(
            baseActivity,
            hashMap,
            BaseResult::class.java,
            onListeners
        )
    }

    /*
*移动分组*/
    fun movePatientToGroup(
        activity: BaseActivity,
        groupId:String,
        relId:String,
        onListeners: HttpUtils.onNetworkListener
    ) {
        val hashMap = HashMap<String, Any>()
        hashMap["service"] = "clinicService"
        hashMap["method"] = "movePatientToGroup"
        hashMap["staffUserId"] = "${getUser()?.USER_ID}"
        hashMap["groupId"] = groupId
        hashMap["relId"] = relId
        HttpUtils.getInstance().httpData(
            activity,
            hashMap,
            BaseResult::class.java,
            onListeners
        )
    }

 /**
  * Both getPatientGroup overloads use this so their requests stay identical. A new map is built on
  * every call, so one request never sees another's entries.
  */
 private fun groupHashMap():HashMap<String,Any>{
        val hashMap = HashMap<String, Any>()
        hashMap["service"] = "clinicService"
        hashMap["method"] = "getPatientGroup"
        hashMap["staffUserId"] = "${getUser()?.USER_ID}"
        // The ordering options travel as plain string values inside the same parameter map.
        hashMap["ORDER_BY_DESC"] = "ASC"
        hashMap["ORDER_BY_MENU"] = "ORDERR_NO"
     return  hashMap
 }

 /**
  * This is the activity-hosted twin of the fragment group query and sends the same parameters.
  */
 fun getPatientGroup(
     activity: BaseActivity,
     onListeners: HttpUtils.onNetworkListener
 ) {
     val hashMap=groupHashMap()
     HttpUtils.getInstance().httpData(
         activity,
         hashMap,
         PatientGroupResult::class.java,
         onListeners
     )
 }

    fun getStaffPatientRel(
        fragment: BaseFragment,
        groupId:String,
        onListeners: HttpUtils.onNetworkListener
    ) {
        val hashMap = HashMap<String, Any>()
        hashMap["service"] = "clinicService"
        hashMap["method"] = "getStaffPatientRel"
        // A blank groupId, such as one made only of spaces, leaves the key out entirely, so the
        // request carries no group filter.
        if (groupId.isNotBlank()){
            hashMap["groupId"]=groupId
        }
        hashMap["staffUserId"] = "${getUser()?.USER_ID}"
        hashMap["ORDER_BY_DESC"] = "ASC"
        HttpUtils.getInstance().httpData(
            fragment,
            hashMap,
            PatientRelResult::class.java,
            onListeners
        )
    }

    /**
     * This mirrors the fragment overload line for line, so any parameter change must be made in
     * both.
     */
    fun getStaffPatientRel(
        activity: BaseActivity,
        groupId:String,
        onListeners: HttpUtils.onNetworkListener
    ) {
        val hashMap = HashMap<String, Any>()
        hashMap["service"] = "clinicService"
        hashMap["method"] = "getStaffPatientRel"
        if (groupId.isNotBlank()){
            hashMap["groupId"]=groupId
        }
        hashMap["staffUserId"] = "${getUser()?.USER_ID}"
        hashMap["ORDER_BY_DESC"] = "ASC"
        HttpUtils.getInstance().httpData(
            activity,
            hashMap,
            PatientRelResult::class.java,
            onListeners
        )
    }

    /*
* 获取患者信息
*
* */
    fun getUserPatient(
        activity: BaseActivity,
        opUserId:String,
        onListeners: HttpUtils.onNetworkListener
    ) {
        val hashMap = HashMap<String, Any>()
        hashMap["service"] = "userService"
        hashMap["method"] = "getUserPatient"
        // Unlike the clinic calls, this sends the given opUserId under "userId" and never reads
        // the logged-in staff user.
        hashMap["userId"] = opUserId
        HttpUtils.getInstance().httpData(
            activity,
            hashMap,
            UserPatientResult::class.java,
            onListeners
        )
    }
     fun getChatHeadUrl(url:String):String{
        if (!url.contains("http")){
            return "https://hospital-media.example/"+url
        }else{
            return url
        }
    }
}
