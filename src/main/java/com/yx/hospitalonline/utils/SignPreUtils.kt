/*
 * Drives the signing of one electronic prescription through a chain of network and SDK callbacks.
 * getPresData fetches the prescription, signPreCheck checks for a certificate,
 * getPrescriptionYwqUniqueId asks the server for a unique id, signPrescription signs it with
 * BJCASDK, and dealYwqStatus reports the result back to the server. requestParam builds every
 * server request from shared fields. So setPreId and setContext must be called before getPresData,
 * and presData and mUniqueId must be filled by earlier steps before later requests read them. Each
 * failure path calls onSignFailure with an empty string, and only a successful status report calls
 * onSignSuccess.
 */
package com.yx.hospitalonline.utils

import android.text.TextUtils

import cn.org.bjca.sdk.core.kit.BJCASDK

import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PresResult
import com.yx.hospitalonline.bean.result.YwqUniqueIdResult
import com.yx.hospitalonline.ui.person.SignManagerActivity
import com.yx.hospitalonline.utils.http.GsonUtil
import com.yx.hospitalonline.utils.http.HttpUtils

import java.text.DecimalFormat

/**
 * 开具电子处方相关工具类
 */

class SignPreUtils {

    //单例模式
    @Volatile
    private var instance: SignPreUtils? = null
    /**
     * Receives the final outcome; every onSignFailure call in this class passes an empty string.
     */
    var mSignPreListener: ISignPreListener? = null
    var mActivity: BaseActivity? = null
    /**
     * Sent as presId and then as orderId. The unique-id step may overwrite it with the server's
     * order id, and whatever it holds at the end is what onSignSuccess receives.
     */
    var mPresid: String? = ""
    /**
     * Taken only from the first prescription in the getPresData response; requestParam(1) reads
     * all patient and drug fields from it.
     */
    var presData: PresResult.PresBean? = null
    var pathogeny: String? = ""//病因
    /**
     * Replaced with a new empty list each time requestParam(1) runs, so signing again doesn't send
     * the previous drugs twice.
     */
    private var mRecipeInfoList: MutableList<com.yx.hospitalonline.bean.info.RecipeInfoBean> = arrayListOf()
    /**
     * Set from the unique-id response or from the first id the SDK returns after signing;
     * requestParam(2) sends it as ywqUniqueId.
     */
    private var mUniqueId: String? = "" //唯一ID
    /**
     * Sent as presType and also picks the drug mapping in requestParam(1). "1" and "2" build
     * recipe entries, and any other value sends an empty recipeInfo list.
     */
    private var mPresType = "" //处方类型presType

    fun setSignListener(_signListener: ISignPreListener) {
        mSignPreListener = _signListener
    }

    fun setPreId(preId: String, presType: String) {
        mPresid = preId
        mPresType = presType
    }

    /**
     * Every step after the first request uses this activity, not the one passed to getPresData,
     * for network calls, loading, toasts and navigation.
     */
    fun setContext(_activity: BaseActivity) {
        mActivity = _activity
    }

    // Property forms of setSignListener/setContext for callers that assign them.
    var signListener: ISignPreListener?
        get() = mSignPreListener
        /**
         * JvmName is needed because this setter and setSignListener would otherwise share one JVM
         * signature, since nullability is not part of it.
         */
        @JvmName("alias_setSignListener") set(value) {
            mSignPreListener = value
        }
    var context: BaseActivity?
        get() = mActivity
        @JvmName("alias_setContext") set(value) {
            mActivity = value
        }

    fun setPathogenyValue(_pathogeny: String?) {
        pathogeny = _pathogeny
    }

    /**
     * Reads instance and returns it if set; otherwise it locks on the class and rechecks before
     * creating and storing a new SignPreUtils.
     */
    fun getInstance() = instance ?: synchronized(SignPreUtils::class.java) {
        instance ?: SignPreUtils().also { instance = it }
    }


    /**
     * 获取处方数据
     */
    fun getPresData(baseActivity: BaseActivity) {
        // dismissLoading is called on the failure paths of this step and the next two, and at the
        // start of signPrescription.
        baseActivity.showLoading()
        baseActivity.getDataLoading(requestParam(3), PresResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val presResult = successResult as PresResult
                // Only the first prescription is used. If the list is null or empty, signing
                // stops and the listener gets a failure.
                if (presResult.getPresList() != null && presResult.getPresList().isNotEmpty()) {
                    presData = presResult.getPresList()[0]
                } else {
                    baseActivity.dismissLoading()
                    mSignPreListener?.onSignFailure("")
                    return
                }
                signPreCheck()
            }

            override fun onError() {
                baseActivity.dismissLoading()
                mSignPreListener?.onSignFailure("")
            }

            override fun onError(e: Throwable?) {
                onError()
            }
        })
    }

    /**
     * 参数type
     * 　1 获取唯一id
     * 　2 处理签名状态
     * 　3 获取处方数据
     */
    private fun requestParam(paramsType: Int): HashMap<String, Any> {
        // Types 1 and 2 nest their fields under a "body" key, while type 3 puts its fields at the
        // top level. Any other type returns an empty map.
        val params = HashMap<String, Any>()
        val body = HashMap<String, Any>()
        when (paramsType) {
            1 -> {
                params["service"] = "ywqService"
                params["method"] = "getPrescriptionYwqUniqueId"
                mRecipeInfoList = arrayListOf()
                // Kotlin's toString on a null receiver gives the text "null", so if presData is
                // null each field built like this is sent as "null" rather than left out.
                body["urId"] = presData?.getPRES_ID().toString()//业务ID
                body["patientName"] = presData?.getCUST_NAME().toString()//用户名称
                body["patientAge"] = presData?.getCUST_AGE().toString()//用户年龄
                val sex = CommonUtils.sex2Str(presData?.getCUST_SEX())
                body["patientSex"] = sex//用户性别
                // A missing or empty id card sends "N" with card type "QT"; otherwise it sends the
                // card number with type "SF".
                if (presData?.getCUST_IDCARD().isNullOrEmpty()) {
                    body["patientCard"] = "N"//证件号码
                    body["patientCardType"] = "QT"//证件类型
                } else {
                    body["patientCard"] = presData?.getCUST_IDCARD().toString()//证件号码
                    body["patientCardType"] = "SF"//证件类型
                }
                body["recipeTime"] = presData?.getCREATE_TIME().toString()//开单时间

                body["doctorName"] = getUser()?.STAFF_NAME.toString()//医生名称
                body["pathogeny"] = "null"//主诉
                body["diagnose"] = presData?.getICD_VAL().toString()//主诊断
                val openId = BJCASDK.getInstance().getOpenId(mActivity)//openId
                body["openId"] = openId
                //处方详情
                if (mPresType == "1") {
                    val drugListBeen = presData?.getDrugList()
                    // presData and its drug list must be non-null here, or the !! throws.
                    for (drugListBean in drugListBeen!!) {
                        val recipeInfoBean = com.yx.hospitalonline.bean.info.RecipeInfoBean()
                        recipeInfoBean.setName(drugListBean.getDrugNameStr())
                        if (drugListBean.getDRUG_SPEC().isNullOrEmpty()) {
                            recipeInfoBean.setStandard("暂无")//药物规格（若无规格，则传"暂无"）
                        } else {
                            recipeInfoBean.setStandard(drugListBean.getDRUG_SPEC())//药物规格（若无规格，则传"暂无"）
                        }
                        // The pattern keeps at most four decimals and drops trailing zeros. For
                        // example, 2.0 becomes "2" and 1.23456 becomes "1.2346".
                        recipeInfoBean.setDosage(DecimalFormat("##.####").format(drugListBean.getYL_NUM()))//用量
                        recipeInfoBean.setUnitOf(drugListBean.getYL_UNIT())//用量单位
                        recipeInfoBean.setQuantity(drugListBean.getDRUG_NUM().toString())//剂量
                        if (drugListBean.getYF_DESC().isNullOrEmpty()) {
                            recipeInfoBean.setUsage("暂无")//用法
                        } else {
                            recipeInfoBean.setUsage(drugListBean.getYF_DESC())//用法
                        }
                        recipeInfoBean.setFrequency(drugListBean.getYL_FREQ())//频率
                        recipeInfoBean.setDays(drugListBean.getYL_PERIOD().toString())//疗程
                        recipeInfoBean.setPrice(drugListBean.getUNIT_PRICE().toString())//单价
                        if (drugListBean.getDRUG_UNIT().isNullOrEmpty()) {
                            recipeInfoBean.setUnit("暂无")
                        } else {
                            recipeInfoBean.setUnit(drugListBean.getDRUG_UNIT())
                        }
                        mRecipeInfoList.add(recipeInfoBean)
                    }
                } else if (mPresType == "2") {
                    val drugListBeen = presData?.getDrugList()
                    for (drugListBean in drugListBeen!!) {
                        val recipeInfoBean = com.yx.hospitalonline.bean.info.RecipeInfoBean()//处方详情
                        recipeInfoBean.setName(drugListBean.getDrugNameStr())
                        recipeInfoBean.setStandard("暂无")
                        recipeInfoBean.setDosage(DecimalFormat("##.####").format(drugListBean.getYL_NUM()))
                        recipeInfoBean.setUnitOf("暂无")
                        recipeInfoBean.setQuantity(drugListBean.getDRUG_NUM().toString())
                        if (drugListBean.getYF_DESC().isNullOrEmpty()) {
                            recipeInfoBean.setUsage("暂无")
                        } else {
                            recipeInfoBean.setUsage(drugListBean.getYF_DESC())
                        }
                        recipeInfoBean.setFrequency("暂无")//频率
                        recipeInfoBean.setDays(drugListBean.getYL_PERIOD().toString())
                        recipeInfoBean.setPrice(drugListBean.getUNIT_PRICE().toString())
                        if (drugListBean.getDRUG_UNIT().isNullOrEmpty()) {
                            recipeInfoBean.setUnit("暂无")
                        } else {
                            recipeInfoBean.setUnit(drugListBean.getDRUG_UNIT())
                        }
                        mRecipeInfoList.add(recipeInfoBean)
                    }
                }
                body["recipeInfo"] = mRecipeInfoList
                params["body"] = body
            }
            2 -> {
                params["service"] = "ywqService"
                params["method"] = "dealYwqStatus"
                // Both ids must already be set, either by the unique-id response or by the signing
                // callback.
                body["ywqUniqueId"] = mUniqueId.toString()
                body["orderId"] = mPresid.toString()
                body["stampPic"] = getStamp().toString()
                body["doctorType"] = "doctor"
                params["body"] = body
            }
            3 -> {
                //获取处方数据
                // presService - getPresInfoListByHlwyy
                params["service"] = "presService"
                params["method"] = "getPresInfoListByHlwyy"
                params["docUserId"] = getUser()?.USER_ID.toString()
                params["presType"] = mPresType.toString()
                params["presId"] = mPresid.toString()
            }
        }
        return params
    }
    /**
     * 对应以下签名流程
     * checkCer（检测是否有证书）--getOpenId（获取openId）
     *--getPrescriptionYwqUniqueId（获取唯一id）--signPrescription（签名）
     */

    /**
     * 检测证书
     */
    private fun signPreCheck() {
        // Without a verified certificate the flow stops: the user is sent to SignManagerActivity
        // and the listener gets a failure.
        if (CommonUtils.verifyCer(mActivity)) {
            getPrescriptionYwqUniqueId()
        } else {
            mActivity?.dismissLoading()
            mActivity?.toast("请先下载证书并设置您的签章")
            mActivity?.startActivity<SignManagerActivity>()
            mSignPreListener?.onSignFailure("")
        }
    }


    /**
     * 获取唯一id
     */
    private fun getPrescriptionYwqUniqueId() {
        mActivity?.getDataLoading(requestParam(1), YwqUniqueIdResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val ywqUniqueIdResult = successResult as YwqUniqueIdResult
                //处方状态为2时只处理签名状态
                if (ywqUniqueIdResult.getOrderCaStatus() == "2") {

                    mUniqueId = ywqUniqueIdResult.getUniqueId()
                    // mPresid is overwritten with the returned order id, which becomes the id
                    // later passed to onSignSuccess.
                    mPresid = ywqUniqueIdResult.getOrderId()
                    dealYwqStatus()
                    return
                }
                val preId = ywqUniqueIdResult.getUniqueId()
                // A null unique id ends the flow as a failure, since there is nothing to sign.
                if (preId != null) {
                    signPrescription(preId)

                } else {
                    mActivity?.dismissLoading()
                    mSignPreListener?.onSignFailure("")
                }
            }

            override fun onError() {
                mActivity?.dismissLoading()
                mSignPreListener?.onSignFailure("")
            }

            override fun onError(e: Throwable?) {
                onError()
            }
        })
    }

    /**
     * 签名
     */
    private fun signPrescription(uniqueId: String) {
        // Loading is closed before the SDK takes over; the flow continues only in the callback
        // below.
        mActivity?.dismissLoading()
        val uniqueIds = ArrayList<String>()
        uniqueIds.add(uniqueId)
        //签名成功之后返回 resultJson 对象

        BJCASDK.getInstance().sign(mActivity, "YOUR_BJCA_CLIENT_ID", uniqueIds) {
            val ywxBean = GsonUtil.toGson(it, com.yx.hospitalonline.bean.info.YWXBean::class.java)
            // Success needs a parsable result with status "0". The first returned unique id then
            // replaces mUniqueId, and the old value is kept if the list is empty.
            if (ywxBean != null && TextUtils.equals(ywxBean.getStatus(), "0")) {
                mActivity?.toast("签章成功")
                if (ywxBean.getUniqueIds().isNotEmpty()) {
                    mUniqueId = ywxBean.getUniqueIds()[0]
                }
                dealYwqStatus()
            } else {
                // For this one status code the stored certificate is cleared and
                // SignManagerActivity is opened; the failure is still reported below.
                if (ywxBean?.getStatus() == "002x039") {
                    BJCASDK.getInstance().clearCert(mActivity)
                    mActivity?.startActivity<SignManagerActivity>()//清除证书并跳转至证书下载页面重新下载证书
                }
                // If the JSON could not be parsed, ywxBean is null and the message is shown as
                // "null".
                mActivity?.toast("签章失败," + ywxBean?.getMessage())
                mSignPreListener?.onSignFailure("")
            }
        }
    }


    //处理签名状态
    private fun dealYwqStatus() {
        // Uses getData rather than getDataLoading. Any response that reaches onSuccess counts as
        // signed, because its content is not inspected.
        mActivity?.getData(requestParam(2), BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                mActivity?.toast("签章成功")
                // If mPresid is null, no success callback is sent.
                mPresid?.let { mSignPreListener?.onSignSuccess(it) }
            }

            override fun onError() {
                mSignPreListener?.onSignFailure("")
            }

            override fun onError(e: Throwable?) {
                onError()
            }
        })
    }

    /**
     * Implemented by the caller to learn the outcome of the flow started by getPresData.
     */
    interface ISignPreListener {
        fun onSignFailure(preId: String)
        fun onSignSuccess(preId: String)
    }

}
