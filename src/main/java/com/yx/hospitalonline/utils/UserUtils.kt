/*
 * Keeps the signed-in user's data in the application's sp() store under fixed string keys, so that
 * it survives between sessions. Objects are written with putObject and read back as strings that
 * Gson parses into the bean type, and a missing or empty string gives null. Per-item records and
 * local pre data share the store by adding a suffix to a key the caller supplies, so save, get and
 * clear must all use the same dataKey. Plain strings come back with a default when absent, and
 * login state is derived from the stored user bean.
 */
package com.yx.hospitalonline.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yx.hospitalonline.MyAppContext
import com.yx.hospitalonline.bean.info.PreLocalBean
import com.yx.hospitalonline.bean.result.LoginUserResult
import com.yx.hospitalonline.bean.result.MedicRecordResult
import com.yx.hospitalonline.bean.result.StaffInfoResult

private const val MEDIC_RECORD_KEY = "MEDIC_RECORD_KEY"

private val user_Key = "user"
private val stamp_Key = "stamp"
private val phone_Key = "phone"
private val Name_KEY = "name"
private val CardID_KEY = "cardid"
private val IsHNYX_KEY = "ishnyx"
/**
 * Appended to the caller's key, so dataKey "123" is stored under "123_record" and cannot collide
 * with "123_pre" from localPreFlag.
 */
private const val RECORD_LOCAL_FLAG = "_record"
private val localPreFlag = "_pre"
private val  devicesToken = "devicesToken"
//存储用户信息到本地
fun saveUser(user: StaffInfoResult.StaffInfoBean) {
    MyAppContext.getInstance().sp().putObject(user_Key,user)
}


//获取子bean
fun getUser(): StaffInfoResult.StaffInfoBean? {
    var user:StaffInfoResult.StaffInfoBean?=null
    val userStr = MyAppContext.getInstance().sp().getString(user_Key, null)
    // Both a missing and an empty string leave user as null; a string that is not valid JSON for
    // the bean makes Gson throw, and nothing here catches it.
    if (userStr != null && userStr.isNotEmpty()){
        val userStr1 = MyAppContext.getInstance().sp().getString(user_Key, null)
        if (userStr1 !=null){
            user = Gson().fromJson<StaffInfoResult.StaffInfoBean>(userStr1, object :
                TypeToken<StaffInfoResult.StaffInfoBean>() {}.type)
        }
    }
    return user
}


//清除用户信息
fun clearUser() {
    MyAppContext.getInstance().sp().edit().remove(user_Key).apply()
}

fun saveStamp(str: String) {
    MyAppContext.getInstance().sp().putString(stamp_Key,str)
}

fun getStamp(): String? {
    // Gives "" rather than null when nothing was saved, so callers should test for emptiness.
    return MyAppContext.getInstance().sp().getString(stamp_Key, "")
}

fun clearStamp() {
    MyAppContext.getInstance().sp().edit().remove(stamp_Key).apply()
}

fun saveRyBean(ryBean: LoginUserResult.RyBean?) {
    // The literal "ry" key must match the one getRyBean reads.
    MyAppContext.getInstance().sp().putObject("ry",ryBean)
}


fun getRyBean(): LoginUserResult.RyBean? {
    var ry:LoginUserResult.RyBean? = null
    val ryStr = MyAppContext.getInstance().sp().getString("ry", null)
    if (ryStr != null && ryStr.isNotEmpty()){
        val ryStr1 = MyAppContext.getInstance().sp().getString("ry", null)
        if (ryStr1 !=null){
            ry = Gson().fromJson<LoginUserResult.RyBean>(ryStr1, object :
                TypeToken<LoginUserResult.RyBean>() {}.type)
        }
    }

    return ry
}




fun saveLocalRecord(dataKey:String, data:MedicRecordResult.MedicRecordBean){
    // Writes under dataKey plus the suffix; getLocalRecord and clearLocalRecord rebuild the same
    // key.
    MyAppContext.getInstance().sp().putObject(dataKey+RECORD_LOCAL_FLAG,data)

}

fun getLocalRecord(dataKey:String):MedicRecordResult.MedicRecordBean?{
    var data:MedicRecordResult.MedicRecordBean? = null
    val dataStr = MyAppContext.getInstance().sp().getString(dataKey+ RECORD_LOCAL_FLAG, null)
    if (dataStr != null && dataStr.isNotEmpty()){
        val dataStr1 = MyAppContext.getInstance().sp().getString(dataKey+RECORD_LOCAL_FLAG, null)
        if (dataStr1 !=null){
            data = Gson().fromJson<MedicRecordResult.MedicRecordBean>(dataStr1, object :
                TypeToken<MedicRecordResult.MedicRecordBean>() {}.type)
        }

    }

    return data
}



fun clearLocalRecord(dataKey:String) {
    MyAppContext.getInstance().sp().edit().remove(dataKey+RECORD_LOCAL_FLAG).apply()
}

/**
 * Exposes the suffix so code elsewhere can build the same stored key as saveLocalPre.
 */
fun getLocalPreFlag():String{
    return localPreFlag
}



fun saveLocalPre(dataKey:String, data: PreLocalBean){
    MyAppContext.getInstance().sp().putObject(dataKey+localPreFlag,data)

}

fun getLocalPre(dataKey:String): PreLocalBean? {
    var data: PreLocalBean? = null
    val dataStr = MyAppContext.getInstance().sp().getString(dataKey+localPreFlag, null)
    if (dataStr != null && dataStr.isNotEmpty()){
        val dataStr1 = MyAppContext.getInstance().sp().getString(dataKey+localPreFlag, null)
        if (dataStr1 !=null){
            data = Gson().fromJson<PreLocalBean>(dataStr1, object :
                TypeToken<PreLocalBean>() {}.type)
        }

    }

    return data
}



fun clearLocalPre(dataKey:String) {
    MyAppContext.getInstance().sp().edit().remove(dataKey+localPreFlag).apply()
}





/**
 * Returns the key name itself, not a token; the saved value comes from getUmengToken.
 */
fun getDevicesToken():String{
    return devicesToken
}

fun saveUmenToken(token:String){
    // Stored under the key returned by getDevicesToken, so both readers see the same entry.
    MyAppContext.getInstance().sp().putString(devicesToken,token)
}

fun getUmengToken(): String? {
    return MyAppContext.getInstance().sp().getString(devicesToken, "")
}

fun clearUmengToken() {
    MyAppContext.getInstance().sp().edit().remove(devicesToken).apply()
}

//存储phone到本地
fun savePhone(str: String) {
    MyAppContext.getInstance().sp().putString(phone_Key,str)
}


//获取phone
fun getPhone(): String? {
    return MyAppContext.getInstance().sp().getString(phone_Key, "")
}

//存储姓名到本地
fun saveName(str: String) {
    MyAppContext.getInstance().sp().putString(Name_KEY,str)
}


//获取姓名
fun getName(): String? {
    return MyAppContext.getInstance().sp().getString(Name_KEY, "")
}


//清除姓名
fun clearName() {
    MyAppContext.getInstance().sp().edit().remove(Name_KEY).apply()
}


//存储cardid到本地
fun saveCardID(str: String) {
    MyAppContext.getInstance().sp().putString(CardID_KEY,str)
}


//获取cardid
fun getCardID(): String? {
    return MyAppContext.getInstance().sp().getString(CardID_KEY, "")
}


//清除cardid
fun clearCardID() {
    MyAppContext.getInstance().sp().edit().remove(CardID_KEY).apply()
}


fun isLogin():Boolean{


    // True only when a stored user parses and its USER_ID is non-empty by StringUtils.isEmpty;
    // getUser reads and parses the store once for each call.
    return getUser() != null && !StringUtils.isEmpty(getUser()?.USER_ID)
}

fun saveIsHNYX(str: String) {
    MyAppContext.getInstance().sp().putString(IsHNYX_KEY,str)
}

fun getIsHNYX(): String? {
    // An absent value reads as the string "false", so callers compare strings rather than
    // booleans.
    return MyAppContext.getInstance().sp().getString(IsHNYX_KEY, "false")
}



fun isLoginToAt(context: Context):Boolean{
        // The result depends on isLogin alone and the context is not read.
        return if(isLogin()){
            true
        }else{

            false
        }

}
