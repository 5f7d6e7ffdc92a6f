/*
 * Lets staff build a cart of medical devices and consumables for one patient, then submit it as an
 * order, with a digital signature step when the server requires one. afterCreate reads the patient
 * extras and the diagnosis tag JSON, fills the header, and loads the server-side cart. Each cart
 * reload refreshes the totals and rebuilds mGDCartList and mPackCartList, which become the gearIds
 * and packIds of later requests; it replaces the adapter rows only when asked to. Submitting runs
 * local checks and then a server verify call. The order is then either created directly or goes
 * through stamp and certificate checks, order creation, a unique-id request, SDK signing and a
 * status report. mTJID, mRecipeTime and mUniqueId carry data between these asynchronous steps, and
 * the flow ends by clearing the cart.
 */
package com.yx.hospitalonline.ui.medicineequipment

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.LayoutInflater
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import cn.org.bjca.sdk.core.kit.BJCASDK
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.base.CommonConfig
import com.yx.hospitalonline.bean.info.GearIdBean
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.info.PackIdBean
import com.yx.hospitalonline.bean.info.RecipeInfoBean
import com.yx.hospitalonline.bean.info.YWXBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.FindConsumablesByPagesResult
import com.yx.hospitalonline.bean.result.GDCartForAppResult
import com.yx.hospitalonline.bean.result.OrderResult
import com.yx.hospitalonline.bean.result.SolrListResult
import com.yx.hospitalonline.bean.result.UserPatientResult
import com.yx.hospitalonline.bean.result.VerifyGearOrderResult
import com.yx.hospitalonline.bean.result.YwqUniqueIdResult
import com.yx.hospitalonline.ui.medicineequipment.adapter.MEGDAdapter
import com.yx.hospitalonline.ui.medicineequipment.adapter.ZdTagAdapter
import com.yx.hospitalonline.ui.person.SignManagerActivity
import com.yx.hospitalonline.ui.prescription.SearchDiagnosisActivity
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.DrugUtils
import com.yx.hospitalonline.utils.KYDialogUtils
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.UploadFileUtils
import com.yx.hospitalonline.utils.clearStamp
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getStamp
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.gone
import com.yx.hospitalonline.utils.saveStamp
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.toJson
import com.yx.hospitalonline.utils.visible
import com.yx.hospitalonline.utils.http.GsonUtil
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.AutoLineFeedLayoutManager
import kotlinx.android.synthetic.main.activity_create_me_order_layout.*

/**
 *    @desc   : 创建器械清单
 */
class CreateMEOrderActivity : BaseActivity() {
    // Keys read in afterCreate. TARGET_ID, PATIENT_USER_ID and DIAGNOSTIC_KEY are read with !!, so
    // a caller that omits any of them crashes the screen on start. EXTRA_BEAN must hold an
    // IMExtraBean, or the cast fails.
    companion object {
        const val EXTRA_BEAN = "EXTRA_BEAN"
        const val TARGET_ID = "TARGET_ID"
        const val PATIENT_USER_ID = "PATIENT_USER_ID"
        const val DIAGNOSTIC_KEY = "DIAGNOSTIC_KEY"
        const val IS_HL = "IS_HL"
    }

    // 标签数据
    private lateinit var diagnosticValue: String
    // An empty target id changes the flow. The diagnosis rows are hidden, orders are created
    // without signing, items that need a signature are refused, and a successful order opens the
    // detail page instead of returning a result.
    private lateinit var mTargetId: String
    // Only used as the userId of the patient lookup; the cart requests use mExtraBean.patientId
    // instead.
    private lateinit var mPatientId: String

    // 是否是护理调用
    private var isHL: Boolean = false

    // 顶部患者信息是否展开
    private var isFold = false

    // 器械购物车列表
    private lateinit var mGDCartList: ArrayList<GearIdBean>

    // 耗材购物车列表
    private lateinit var mPackCartList: ArrayList<PackIdBean>

    // Source of the patient fields sent in every request; its patientId also keys the server cart
    // for query, update and clear.
    private lateinit var mExtraBean: IMExtraBean
    // Cleared after each order creation that needs a signature, then filled from the adapter rows
    // just before the unique-id request.
    private var mRecipeInfoList: MutableList<RecipeInfoBean> = ArrayList()
    // Set either from the unique-id response when its status is "2" or from the SDK sign result,
    // and read by dealYwqStatus.
    private var mUniqueId: String? = ""
    // Order id from the create response; it is sent as urId and orderId and returned to the caller
    // as TJ_ID.
    private var mTJID: String? = ""
    // Assigned only in the signing branch of the create success handler, right before
    // getGdTjIdYwqUniqueId reads it. Reading it earlier would throw
    // UninitializedPropertyAccessException.
    private lateinit var mRecipeTime: String

    // Rows are GDCartBean items from the cart query; the footer added in afterCreate holds the
    // add-item button.
    private val mAdapter: MEGDAdapter by lazy { MEGDAdapter() }
    private val mTagAdapter: ZdTagAdapter by lazy { ZdTagAdapter() }
    // Wraps the diagnosis tags onto new lines instead of using a single scrolling row.
    private val mLayoutManager: AutoLineFeedLayoutManager by lazy { AutoLineFeedLayoutManager()}

    override fun getLayoutId(): Int {
        return R.layout.activity_create_me_order_layout
    }

    // Order matters here: all lateinit fields and both cart lists must be set before any click
    // handler or network callback can use them, so assignment comes first.
    override fun afterCreate(savedInstanceState: Bundle?) {
        mExtraBean = intent.getSerializableExtra(EXTRA_BEAN) as IMExtraBean
        mTargetId = intent.getStringExtra(TARGET_ID)!!
        mPatientId = intent.getStringExtra(PATIENT_USER_ID)!!
        diagnosticValue = intent.getStringExtra(DIAGNOSTIC_KEY)!!
        isHL = intent.getBooleanExtra(IS_HL, false)
        mGDCartList = arrayListOf<GearIdBean>()
        mPackCartList = arrayListOf<PackIdBean>()

        // The header can still be expanded through rl_unfold even when its arrow is hidden.
        if (mTargetId.isEmpty()) {
            gone(ll_zd1)
            gone(ll_zd2)
            gone(iv_im)
        }
        //标题
        initTitleBar(mExtraBean.name + "-药械清单")
        //姓名
        tv_user_name.text = "姓名: ${mExtraBean.name}"
        //性别
        tv_user_sex.text = "性别: ${CommonUtils.sex2Str(mExtraBean.sex)}"
        //年龄
        tv_user_age.text = "年龄: ${mExtraBean.age}岁"
        //年龄小于等于6岁
        mExtraBean.age?.let {
            // Age is parsed with toInt, so a non-numeric age throws. For example "6" shows the tip
            // and "7" hides it; an empty age touches neither branch, so tv_tips keeps its layout
            // visibility.
            if (it.isNotEmpty()) {
                if (it.toInt() <= 6) {
                    visible(tv_tips)
                } else {
                    gone(tv_tips)
                }
            }
        }
        //电话
        tv_phone_num.text = "电话： ${mExtraBean.userPhone}"
        //科室
        tv_dep.text = "科室： ${getUser()?.DEP_NAME}"

        rl_list.layoutManager = LinearLayoutManager(this)
        rl_list.adapter = mAdapter

        // Inflated with no parent so it can be handed to the adapter as a footer. Its button opens
        // the store with request code 200, which triggers a full cart reload on return.
        val view = LayoutInflater.from(this).inflate(R.layout.activity_create_me_order_layout_bottom, null, false)
        mAdapter.addFooterView(view)

        // diagnosticValue must be JSON text for a list of SolrBean, because the same string is
        // parsed again when the diagnosis search opens.
        val result =
            Gson().fromJson<List<SolrListResult.SolrBean>>(diagnosticValue, object : TypeToken<List<SolrListResult.SolrBean>>() {}.type)
        mTagAdapter.setList(result)
        rv_zd_list.layoutManager = mLayoutManager
        rv_zd_list.adapter = mTagAdapter
        // 诊断标签的删除按钮
        mTagAdapter.addChildClickViewIds(R.id.iv_delete)
        // After each removal diagnosticValue is rewritten from the remaining tags. When none are
        // left it becomes empty, and the later isEmpty checks then treat the diagnosis as missing.
        mTagAdapter.setOnItemChildClickListener { adapter, view, position ->
            mTagAdapter.data.removeAt(position)
            mTagAdapter.notifyDataSetChanged()
            if (mTagAdapter.data.size == 0) {
                diagnosticValue = ""
            } else {
                diagnosticValue = mTagAdapter.data.toJson()
            }
        }
        // Confirming clears the server cart with needBack false, so the screen stays open and
        // reloads the now empty cart.
        tv_clear.click {
            KYDialogUtils.showMessageDialog(
                this@CreateMEOrderActivity,
                message = "确定清空商品吗?",
                cancelText = "取消"
            ).setOnOkButtonClickListener { _, _ ->
                clearGDCartForApp(false)
                false
            }
        }

        view.findViewById<TextView>(R.id.tv_add_project).click {
            startActivityForResult(
                Intent(this@CreateMEOrderActivity, MEStoreActivity::class.java).apply {
                    putExtras(toBundle(EXTRA_BEAN to mExtraBean))
                }, 200
            )
        }

        // isFold starts false, so the first tap shows ll_top with the up arrow and the next tap
        // hides it again.
        rl_unfold.click {
            isFold = !isFold
            if (isFold) {
                visible(ll_top)
                iv_im.setImageResource(R.drawable.arrow_up)
            } else {
                gone(ll_top)
                iv_im.setImageResource(R.drawable.arrow_down)
            }
        }

        // Both requests start without waiting for each other. The cart load passes true so the
        // list rows come from the server.
        getUserPatient()

        getGDCartForApp(true)
    }

    private var mPatientUser: UserPatientResult.UserPatientBean? = null

    // Public accessors around mPatientUser, which is filled only by getUserPatient.
    fun getMPatientUser(): UserPatientResult.UserPatientBean? {
        return mPatientUser
    }

    fun setMPatientUser(mPatientUser: UserPatientResult.UserPatientBean?) {
        this.mPatientUser = mPatientUser
    }

    // 入院患者基本信息查询
    private fun getUserPatient() {
        showLoading()
        val map = HashMap<String, Any>()
        map["service"] = "userService"
        map["method"] = "getUserPatient"
        map["userId"] = mPatientId
        map["idCard"] = mExtraBean.idCard.toString()
        getData(map, UserPatientResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val result = successResult as UserPatientResult
                val userList = result.list
                if (userList.size > 0) {
                    setMPatientUser(userList[0])
                    getMPatientUser()?.apply {
                        // 体重
                        if (weightValue.isNullOrEmpty()) {
                            tv_weight.text = "体重: 暂无"
                        } else {
                            tv_weight.text = "体重: ${this.weightValue}kg"
                        }
                        // 民族
                        if (nation.isNullOrEmpty()) {
                            tv_nation.text = "民族: 暂无"
                        } else {
                            tv_nation.text = "民族: ${this.nation}"
                        }

                        tv_marriage.text = "婚姻：暂无"
                    }
                }
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

        })
    }

    // Request code 200 is shared by the store and the usage editor, so returning from either
    // reloads the whole cart. Nothing happens unless the result is RESULT_OK.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                200 -> {
                    // 刷新购物车
                    getGDCartForApp(true)
                }
                SearchDiagnosisActivity.SEARCH_DIAGNOSIS_REQUEST_CODE -> {
                    // The search screen returns the full tag list, not just the new tags, so both
                    // the tag view and diagnosticValue are replaced.
                    val result = data!!.getStringExtra("PRE_CONTENT")!!
                    diagnosticValue = result
                    val tags =
                        Gson().fromJson<List<SolrListResult.SolrBean>>(result, object :
                            TypeToken<List<SolrListResult.SolrBean>>() {}.type)
                    mTagAdapter.setList(tags)

                }
            }
        }
    }

    override fun initEvent() {
        // Quantities are kept as strings and parsed with toInt, so a non-numeric count throws
        // here.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val bean = mAdapter.getItem(position) as GDCartForAppResult.GDCartBean
            val currentNum = bean.quanity
            when (view.id) {
                R.id.iv_add -> {
                    if (currentNum.isNullOrEmpty()) {
                        toast("请填写数量")
                        return@setOnItemChildClickListener
                    }
                    // Only the exact text "999" is blocked. For example "998" becomes "999" and
                    // the next tap is refused.
                    if (currentNum == "999") {
                        toast("数量最大为999")
                        return@setOnItemChildClickListener
                    }

                    bean.quanity = (currentNum!!.toInt() + 1).toString()
                    mAdapter.notifyDataSetChanged()
                    // needUpdate is false: the totals and order lists are reloaded, and the rows
                    // keep the locally edited count.
                    updateGDCartForApp(bean, false)
                }
                // "1" can still drop to "0"; the next tap is then refused, and submission also
                // refuses a zero row.
                R.id.iv_reduce -> {
                    if (currentNum.isNullOrEmpty()) {
                        toast("请填写数量")
                        return@setOnItemChildClickListener
                    }
                    if (currentNum == "0") {
                        toast("数量不能为0，请重新输入")
                        return@setOnItemChildClickListener
                    }
                    bean.quanity = (currentNum!!.toInt() - 1).toString()
                    mAdapter.notifyDataSetChanged()
                    updateGDCartForApp(bean, false)
                }
                // Any change to usage is saved by the next screen; returning with code 200 reloads
                // the cart so the rows show it.
                R.id.tv_modify -> {
                    startActivityForResult(
                        Intent(this@CreateMEOrderActivity, ModifyUsageActivity::class.java).apply {
                            putExtras(toBundle("data" to bean, "patient_id" to mExtraBean.patientId))
                        }, 200
                    )
                }

                // Sends a count of "0" and reloads with needUpdate true, so the rows are replaced
                // by whatever the server cart then holds.
                R.id.iv_delete -> {
                    if (currentNum != null) {
                        bean.quanity = "0"
                    }
                    updateGDCartForApp(bean, true)
                }


            }
        }
        // Every row must have a non-empty count other than "0" before the server verify call is
        // made; the first failing row stops the check.
        btn_commit.click {
            if (mAdapter.data.isNullOrEmpty()) {
                toast("请添加商品")
                return@click
            }
            for (item in mAdapter.data) {
                val currentNum = item.quanity
                if (currentNum.isNullOrEmpty()) {
                    toast("请填写数量")
                    return@click
                }
                if (currentNum == "0") {
                    toast("数量不能为0，请重新输入")
                    return@click
                }
            }
            verifyGearOrderForApp()
        }
        // The current tags are passed to the search screen so it can start from them; its answer
        // arrives in onActivityResult.
        tv_add_dis.click {
            val data = Gson().fromJson<List<SolrListResult.SolrBean>>(
                diagnosticValue,
                object : TypeToken<List<SolrListResult.SolrBean>>() {}.type
            )
            startActivityForResult(
                Intent(this@CreateMEOrderActivity, SearchDiagnosisActivity::class.java).apply {
                    putExtras(toBundle(SearchDiagnosisActivity.DIAGNOSIS_CONTENT_KEY to data?.toJson()))
                }, SearchDiagnosisActivity.SEARCH_DIAGNOSIS_REQUEST_CODE
            )
        }
    }

    /**
     * 创建药械订单
     */
    private fun createGearOrderForApp(needSign: Boolean) {
        showLoading()
        val map = HashMap<String, Any>()
        if (isHL) {
            map["service"] = "nursingService" //创建护理订单时添加
            map["method"] = "appendGdByHlOrder" //创建护理订单时添加
            map["tjId"] = mExtraBean.tjId.toString() //创建护理订单时添加
        } else {
            map["service"] = "hosManagerService"
            map["method"] = "qinyangCreateGearOrderForApp"
        }
        //诊断icdId
        if (!StringUtils.isEmpty(diagnosticValue)) {
            map["docDiagnose"] = DrugUtils.icdJsonConverToString(diagnosticValue)
        }
        //备注
        if (!StringUtils.isEmpty(getEditText(et_remark))) {
            map["remark"] = getEditText(et_remark)
        }
        //机构id
        map["orgId"] = getUser()?.ORG_ID.toString()
        //科室id
        map["depId"] = getUser()?.DEP_ID.toString()
        //患者用户id
        map["patientUserId"] = "${mExtraBean.userId}"
        //staffid
        map["staffId"] = getUser()?.STAFF_ID.toString()
        map["patientId"] = "${mExtraBean.patientId}"
        map["patientName"] = "${mExtraBean.name}"
        // 订单类型
        map["orderType"] = "2"
        // 患者性别
        map["patientSex"] = "${mExtraBean.sex}"
        // 患者年龄
        map["patientAge"] = "${mExtraBean.age}"

        // 渠道
        map["regWayCode"] = CommonConfig.REGWAYCODELOGGER
        // Both lists come from the last cart reload, not from the adapter rows. An empty list
        // leaves its key out of the request.
        if (mGDCartList.size != 0) {
            map["gearIds"] = mGDCartList.toJson()
        }
        if (mPackCartList.size != 0) {
            map["packIds"] = mPackCartList.toJson()
        }

        getData(map, OrderResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                // 护理调用
                if (isHL) {
                    // With needBack true the clear request ends by calling back().
                    clearGDCartForApp(true)
                } else {
                    if (needSign) {
                        // Storing the id and creation time first is required, because
                        // getGdTjIdYwqUniqueId and dealYwqStatus read these fields instead of
                        // taking parameters.
                        mTJID = (successResult as OrderResult).tjId
                        mRecipeTime = successResult.createTime.toString()
                        mRecipeInfoList.clear()
                        getGdTjIdYwqUniqueId()
                    } else {
                        toast("提交成功")
                        // Without a target, the new order is shown in the detail page. With a
                        // target, TJ_ID is put on the result before the cart clear calls back(),
                        // so the caller receives it.
                        if (mTargetId.isEmpty()) {
                            clearGDCartForApp(true)
                            startActivity(Intent(this@CreateMEOrderActivity, MEListOrderDetailActivity::class.java).apply {
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                putExtras(toBundle("TJID" to (successResult as OrderResult).tjId))
                            })
                        } else {
                            intent.putExtra("TJ_ID", (successResult as OrderResult).tjId)
                            setResult(RESULT_OK, intent)
                            clearGDCartForApp(true)
                        }
                    }
                }
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

        })
    }

    /**
     * 查询购物车数据
     */
    fun getGDCartForApp(needUpdate: Boolean) {
        val map = HashMap<String, Any>()
        map["service"] = "hosManagerService"
        map["method"] = "getGDCartForApp"
        map["staffId"] = getUser()?.STAFF_ID.toString()
        map["staffUserId"] = getUser()?.USER_ID.toString()
        map["orgId"] = getUser()?.ORG_ID.toString()

        map["patientId"] = mExtraBean.patientId.toString()
        getData(map, GDCartForAppResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val result = successResult as GDCartForAppResult
                tv_count.text = "(共${result.total}件)"
                tv_me_price.text = "¥" + result.amount
                // Totals, mGDCartList and mPackCartList are always refreshed. With needUpdate
                // false the adapter rows stay as they were after the last full reload.
                mGDCartList.clear()
                mPackCartList.clear()
                // With needUpdate false the rows keep their local edits while totals and lists are
                // refreshed, so the two can differ until the next full reload.
                if (needUpdate) {
                    mAdapter.setList(result.rows)
                }
                for (item in result.rows) {
                    // goodsTypeId "1" rows go to gearIds with spec and usage. Every other row goes
                    // to packIds with its pack id and count. Both lists are rebuilt from scratch
                    // on each full reload.
                    if (item.goodsTypeId == "1") {
                        // 获取添加购物车商品列表
                        val data = GearIdBean()
                        data.gearId = item.itemsId.toString()
                        data.specId = item.specId.toString()
                        data.count = item.quanity.toString()
                        val usage = item.usage
                        // A usage of the literal text "null" is treated like a missing one, so a
                        // usage of "null" is sent back as "".
                        if (usage.isNullOrEmpty() || item.usage=="null") {
                            data.usage = ""
                        } else {
                            data.usage = item.usage.toString()
                        }
                        mGDCartList.add(data)
                    } else {
                        // 获取添加购物车商品列表
                        val data = PackIdBean()
                        data.packId = item.packId.toString()
                        data.count = item.quanity.toString()
                        mPackCartList.add(data)
                    }
                }
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }
        })
    }

    // Signs a one-element list holding the unique id. A status of "0" counts as success, and any
    // other status or an unparsable reply counts as failure.
    private fun signOrder(uniqueId: String) {
        val activity: Activity = this
        val signList: MutableList<String> = ArrayList()
        //第一步：需要签名的内容
        signList.add(uniqueId)
        //第二步：调用接口
        BJCASDK.getInstance().sign(activity, "YOUR_BJCA_CLIENT_ID", signList) { s ->
            val yWXBean = GsonUtil.toGson(s, YWXBean::class.java)
            if (yWXBean != null && TextUtils.equals(yWXBean.status, "0")) {
                toast("签章成功")
                val uniqueIds = yWXBean.uniqueIds
                // When the list is empty, mUniqueId keeps whatever value it held before, and
                // dealYwqStatus still runs with it.
                if (uniqueIds.isNotEmpty()) {
                    mUniqueId = uniqueIds[0]
                }
                dealYwqStatus()
            } else {
                dismissLoading()
                // For this status the locally stored certificate is removed and the signature
                // manager opens, so the user can set it up again before retrying.
                if (yWXBean?.status == "002x039") {
                    //清空本地证书
                    BJCASDK.getInstance().clearCert(mActivity)
                    mActivity?.let {
                        it.startActivity(Intent(it, SignManagerActivity::class.java).apply {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        })
                    }
                }
                toast("签章失败," + yWXBean?.message)
            }
        }
    }

    // Unlike the cart calls, this request nests its parameters in a body map under qryString. It
    // reports the signed unique id together with the order id and the stored stamp address.
    private fun dealYwqStatus() {
        val qryString = HashMap<String, Any>()
        val body = HashMap<String, Any>()
        qryString["service"] = "ywqService"
        qryString["method"] = "dealGdYwqStatus"
        body["ywqUniqueId"] = mUniqueId.toString()
        body["orderId"] = mTJID.toString()
        body["doctorType"] = "doctor"
        body["stampPic"] = getStamp().toString()

        qryString["body"] = body

        getData(qryString, BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                // Last step of the signing chain: the order id is returned to the caller, then the
                // cart clear calls back().
                intent.putExtra("TJ_ID", mTJID)
                setResult(RESULT_OK, intent)
                clearGDCartForApp(true)
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }
        })
    }

    // Only reached after verification when a signature is needed. A stored stamp address lets the
    // order be created once the certificate checks out; without one the code tries to obtain and
    // upload a stamp first.
    private fun signCheck(needSign: Boolean) {
        if (mTargetId.isEmpty()) {
            createGearOrderForApp(false)
            return
        }

        val appPic = getStamp()
        // The stamp address is stored only after uploadStamp succeeds, so this branch ends without
        // creating an order. A later submit finds the stored address and takes the else branch.
        if (appPic.isNullOrEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PermissionUtils.permission(PermissionConstants.STORAGE).callback(object : PermissionUtils.SimpleCallback {
                    override fun onGranted() {
                        if (CommonUtils.verifyCer(mActivity)) {
                            val stampPic = BJCASDK.getInstance().getStampPic(this@CreateMEOrderActivity)
                            if (stampPic.isNullOrEmpty()) {
                                toast("请设置您的签章图片")
                                startActivity(Intent(this@CreateMEOrderActivity, SignManagerActivity::class.java).apply {
                                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                })
                            } else {
                                // The upload starts only when a local stamp image exists and no
                                // address has been stored in the meantime.
                                val localStampPic = CommonUtils.getStampPic(mActivity)
                                if (localStampPic.isNotEmpty()) {
                                    if (getStamp().isNullOrEmpty()) {
                                        uploadStamp(localStampPic)
                                    }
                                }
                            }
                        } else {
                            dismissLoading()
                            toast("请先下载证书并设置您的签章")
                            startActivity(Intent(this@CreateMEOrderActivity, SignManagerActivity::class.java).apply {
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            })
                        }

                    }

                    override fun onDenied() {
                        toast("请您授予存储权限，才能正常使用")
                    }

                }).request()
            }
        } else {
            // A failed certificate check stops submission and opens the signature manager instead.
            if (CommonUtils.verifyCer(mActivity)) {
                createGearOrderForApp(needSign)
            } else {
                dismissLoading()
                toast("请先下载证书并设置您的签章")
                startActivity(Intent(this@CreateMEOrderActivity, SignManagerActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            }
        }

    }

    /**
     * 将base64的签章图片解码后上传，成功后保存签章地址
     */
    private fun uploadStamp(stampPic: String) {
        val decode = Base64.decode(stampPic, Base64.DEFAULT)
        UploadFileUtils.upLoadFile(this, dataLayer, decode, object : UploadFileUtils.OnUpListener {
            override fun onSuccess(url: String) {
                if (url.isNotEmpty()) {
                    clearStamp()
                    saveStamp(url)
                }
            }

            override fun onError(e: Throwable?) {

            }
        })
    }

    /**
     *获取互联网签名用的唯一id
     */
    private fun getGdTjIdYwqUniqueId() {
        val qryString = HashMap<String, Any>()
        val body = HashMap<String, Any>()

        qryString["service"] = "ywqService"
        qryString["method"] = "getGdTjIdYwqUniqueId"

        body["urId"] = mTJID.toString()
        body["patientName"] = mExtraBean.name.toString()
        body["patientAge"] = mExtraBean.age.toString()
        body["patientSex"] = CommonUtils.sex2Str(mExtraBean.sex)
        if (mExtraBean.idCard.isNullOrEmpty()) {
            body["patientCard"] = "N"
            body["patientCardType"] = "QT"
        } else {
            body["patientCard"] = mExtraBean.idCard.toString()
            body["patientCardType"] = "SF"
        }
        // 开方时间
        body["recipeTime"] = mRecipeTime
        //医生
        body["doctorName"] = getUser()?.STAFF_NAME.toString()

        // The diagnosis is required before signing can start, so this conversion always receives
        // non-empty tag JSON on this path.
        body["diagnose"] = DrugUtils.icdJsonConverToString(diagnosticValue)
        //备注
        if (!StringUtils.isEmpty(getEditText(et_remark))) {
            // The remark is reused as pathogeny, and a fixed text is sent when the remark is
            // empty.
            body["pathogeny"] = getEditText(et_remark)
        } else {
            body["pathogeny"] = "开具药械清单"
        }

        body["openId"] = BJCASDK.getInstance().getOpenId(this)
        //药品信息
        for (item in mAdapter.data) {
            val bean = RecipeInfoBean()
            // 商品名
            bean.name = item.itemsName
            // 规格
            bean.standard = item.spec
            // 数量
            bean.quantity = item.quanity.toString()
            //价格
            bean.price = "${item.price}"

            mRecipeInfoList.add(bean)
        }

        body["recipeInfo"] = mRecipeInfoList

        qryString["body"] = body

        // Uses getDataLoading instead of getData, so the loading display is left to that helper
        // for this request.
        getDataLoading(qryString, YwqUniqueIdResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val result = successResult as YwqUniqueIdResult
                // Status "2" passes the returned uniqueId straight to dealYwqStatus. Otherwise
                // signOrder is called when a uniqueId is present.
                if (result.orderCaStatus == "2") {
                    mUniqueId = result.uniqueId
                    dealYwqStatus()
                } else {
                    result.uniqueId?.let { signOrder(it) }
                }

            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }
        })
    }


    // Checks only the server-side lists, so counts edited locally but not yet reloaded into
    // mGDCartList and mPackCartList are not part of this call.
    private fun verifyGearOrderForApp() {
        val qryString = HashMap<String, Any>()
        qryString["service"] = "hosManagerService"
        qryString["method"] = "verifyGearOrderForApp"
        // gearIds and packIds come from the last cart reload, not from the adapter rows.
        if (mGDCartList.size != 0) {
            qryString["gearIds"] = mGDCartList.toJson()
        }
        if (mPackCartList.size != 0) {
            qryString["packIds"] = mPackCartList.toJson()
        }
        getData(qryString, VerifyGearOrderResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val verifyGearOrderResult = successResult as VerifyGearOrderResult
                // When a signature is needed, EXPERT_TYPE "3" is refused first, then an empty
                // target, then a missing diagnosis; only when all three pass is signCheck(true)
                // called.
                if (verifyGearOrderResult.needToBeSigned) {
                    if (getUser()?.EXPERT_TYPE.toString() == "3") {
                        // 护士不给开三类
                        toast("护士不允许开具三类药械")
                    } else if (mTargetId.isEmpty()) {
                        toast("请删除三类药械后，再提交")
                    } else {
                        //诊断必填
                        if (!com.yx.hospitalonline.utils.StringUtils.isEmpty(diagnosticValue)) {
                            //做签名验证
                            signCheck(true)
                        } else {
                            toast("商品含有三类医疗器械，请填写诊断")
                        }
                    }
                } else {
                    // 不需要签名
                    createGearOrderForApp(false)
                }
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {
            }

        })
    }

    /**
     * 清空购物车数据
     */
    private fun clearGDCartForApp(needBack: Boolean) {
        val map = HashMap<String, Any>()
        map["service"] = "hosManagerService"
        map["method"] = "clearGDCartForApp"
        map["staffId"] = getUser()?.STAFF_ID.toString()
        map["staffUserId"] = getUser()?.USER_ID.toString()
        map["orgId"] = getUser()?.ORG_ID.toString()

        map["patientId"] = mExtraBean.patientId.toString()

        getData(map, GDCartForAppResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                if (needBack) {
                    back()
                } else {
                    toast("商品已清空")
                    getGDCartForApp(true)
                }
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }
        })
    }

    /**
     * 修改 件数和用法
     */
    fun updateGDCartForApp(item: GDCartForAppResult.GDCartBean, needUpdate: Boolean) {
        showLoading()
        val map = HashMap<String, Any>()
        // 获取添加购物车商品列表
        val data = GearIdBean()
        data.gearId = item.itemsId.toString()
        data.usage = item.usage.toString()
        data.specId = item.specId.toString()
        data.count = item.quanity.toString()
        val gearBeans = arrayListOf<GearIdBean>()
        gearBeans.add(data)
        map["gearIds"] = gearBeans.toJson()
        map["service"] = "hosManagerService"
        map["method"] = "qingyangaddOrUpdateGDCartForApp"
        map["staffId"] = getUser()?.STAFF_ID.toString()
        map["staffUserId"] = getUser()?.USER_ID.toString()
        map["orgId"] = getUser()?.ORG_ID.toString()
        map["patientId"] = mExtraBean.patientId.toString()
        map["function"] = "edit"
        getData(map, FindConsumablesByPagesResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                // The reload runs only after the update succeeds. If the update fails, the row
                // keeps the edited count while mGDCartList and mPackCartList keep the old counts.
                getGDCartForApp(needUpdate)
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }
        })
    }
}
