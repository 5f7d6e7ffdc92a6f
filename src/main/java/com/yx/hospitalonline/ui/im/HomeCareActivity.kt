/*
 * Builds a home nursing order for the patient of a chat conversation and sends it to the server. A
 * caller starts it with startHomeCareActivity. initEvent then loads the patient id, the
 * consumables cart and the service address, and wires pickers that return through
 * onActivityResult: request code 300 for the nurse, 200 for the nursing product and 400 for cart
 * changes. The nurse fields (mExtId, mExtTel, mExtDep), the product mPd and the cart lists are
 * shared state that createOrder reads. On submit, the fields are checked first. A non-empty cart
 * goes through verifyGearOrderForApp before createOrder, and a successful order is announced
 * through IMManager messages to mTargetId.
 */
package com.yx.hospitalonline.ui.im

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.base.CommonConfig
import com.yx.hospitalonline.bean.info.DzBean
import com.yx.hospitalonline.bean.info.GearIdBean
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.info.PackIdBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.CalcDisPriceResult
import com.yx.hospitalonline.bean.result.FindConsumablesByPagesResult
import com.yx.hospitalonline.bean.result.GDCartForAppResult
import com.yx.hospitalonline.bean.result.McDzResult
import com.yx.hospitalonline.bean.result.OrderResult
import com.yx.hospitalonline.bean.result.ProductDetailResult
import com.yx.hospitalonline.bean.result.ServAddressResult
import com.yx.hospitalonline.bean.result.StaffInfoResult
import com.yx.hospitalonline.bean.result.UserPatientResult
import com.yx.hospitalonline.bean.result.VerifyGearOrderResult
import com.yx.hospitalonline.ui.medicineequipment.MEStoreActivity
import com.yx.hospitalonline.ui.medicineequipment.ModifyUsageActivity
import com.yx.hospitalonline.ui.medicineequipment.adapter.MEGDAdapter
import com.yx.hospitalonline.ui.order.ChooseNurseActivity
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.DateStyle
import com.yx.hospitalonline.utils.KYDateUtils
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.moveSelection
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.toJson
import com.yx.hospitalonline.utils.http.HttpUtils
import kotlinx.android.synthetic.main.activity_home_care.*
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * initEvent reads mIMExtraBean, which afterCreate fills from the intent, so it relies on the base
 * class calling afterCreate first.
 */
class HomeCareActivity : BaseActivity() {

    /**
     * Keys for packing the launch extras in startHomeCareActivity and reading them back in
     * afterCreate.
     */
    companion object {
        private
        const val TARGET_ID_KEY = "TARGET_ID_KEY"
        private
        const val IM_EXTRA_KEY = "IM_EXTRA_KEY"
        private
        const val TYPE_KEY = "TYPE_KEY"
        private
        const val ORG_ID_KEY = "ORG_ID_KEY"

        private const val REQUEST_CHOOSE_DEP_DOC = 100

        /**
         * Packs the four values into one Bundle and starts the activity for a result. afterCreate
         * casts the IM extra straight to IMExtraBean, so a null mIMExtraBean makes that cast
         * throw; type and orgId are required for the same reason.
         */
        fun startHomeCareActivity(mActivity: BaseActivity, targetID: String? = "", mIMExtraBean: IMExtraBean? = null, type: String, orgId: String, _requestCode: Int = REQUEST_CHOOSE_DEP_DOC) {
            val intent = Intent(mActivity, HomeCareActivity::class.java)
            intent.putExtras(arrayOf<Pair<String, Any?>>(
                    TARGET_ID_KEY to targetID,
                    IM_EXTRA_KEY to mIMExtraBean,
                    TYPE_KEY to type,
                    ORG_ID_KEY to orgId).toBundle())
            // The default request code 100 is what the caller's onActivityResult sees when this
            // screen finishes.
            mActivity.startActivityForResult(intent, _requestCode)
        }
    }

    /**
     * Built once in initPicker and shown from ll_date; its callback writes the chosen time into
     * tv_date.
     */
    lateinit var mTimePickerView: TimePickerView
    var mType = ""
    var mOrgId = ""
    var mTargetId = ""
    var mIMExtraBean = IMExtraBean()
    /**
     * Assigned only in getMcDz when the server returns at least one record, so reading it earlier
     * throws.
     */
    lateinit var mMcDzBean: McDzResult.McDzBean

    /**
     * STAFF_ID of the chosen nurse, set from the 300 result or from initMcDzData. Empty blocks
     * submission.
     */
    private var mExtId = ""
    private var mExtDep = ""
    /**
     * Filled from the nurse's LOGON_ACCT and sent as extTel in createOrder.
     */
    private var mExtTel = ""
    /**
     * Order id from a successful createOrder; addHlRecord sends it as tjId, so it only holds a
     * value after an order is created.
     */
    private var mTjId = ""
    /**
     * Selected nursing product from the 200 result. createOrder and initMcDzData read and write
     * its fields, so it must be assigned before either runs.
     */
    lateinit var mPd:ProductDetailResult
    override fun getLayoutId(): Int {
        return R.layout.activity_home_care
    }
    override fun afterCreate(savedInstanceState: Bundle?) {
        mType = intent.getStringExtra(TYPE_KEY)
        mOrgId = intent.getStringExtra(ORG_ID_KEY)
        mTargetId = intent.getStringExtra(TARGET_ID_KEY)
        mIMExtraBean = intent.getSerializableExtra(IM_EXTRA_KEY) as IMExtraBean
        // The lists are lateinit, so they must exist before createOrder or verifyGearOrderForApp
        // serialize them.
        mGDCartList = arrayListOf()
        mPackCartList = arrayListOf()
    }

    override fun initEvent() {
        initPicker()
        // Asynchronous: mIMExtraBean.patientId only changes when the response arrives, after this
        // method has continued.
        getUserPatient()
        tv_patient_info.text = mIMExtraBean.name + " " + CommonUtils.sex2Str(mIMExtraBean.sex) + " " + mIMExtraBean.age + "岁"
        ll_choose_n.click {
            // Request code 300 matches the nurse branch of onActivityResult, which fills mExtId,
            // mExtTel and mExtDep.
            ChooseNurseActivity.startChooseNurseActivity(this@HomeCareActivity,getUser()?.ORG_ID.toString(), mExtId, "0", 300)
        }
        ll_date.click {
            mTimePickerView.show()
        }
        ll_product.click {
            // Request code 200 returns the ProductDetailResult that becomes mPd.
            startActivityForResult(Intent(this@HomeCareActivity, HLProductListActivity::class.java), 200)
        }

        // Checks run in order, and the first failure toasts and stops. The nurse is checked
        // through mExtId, and the product only through tv_product's text.
        tv_commit.click {
            if (mExtId.isEmpty()) {
                toast("请选择上门医护")
                return@click
            }
            if (tv_date.text.isNullOrEmpty()){
                toast("请选择上门时间")
                return@click
            }

            if (et_content.text.isNullOrEmpty()){
                toast("请填写病情评估")
                return@click
            }
            if (et_evaluation.text.isNullOrEmpty()){
                toast("请填写环境评估")
                return@click
            }
            if (et_kilometer.text.isNullOrEmpty()){
                toast("请输入距离")
                return@click
            }
            if (tv_product.text.isNullOrEmpty()){
                toast("请选择护理项目")
                return@click
            }
            if (et_contact_name.text.isNullOrEmpty()){
                toast("请输入联系人姓名")
                return@click
            }
            if (et_contact_tel.text.isNullOrEmpty()){
                toast("请输入联系人电话")
                return@click
            }


            // Format check on top of the emptiness check above.
            if (!StringUtils.isPhone(et_contact_tel.text.toString())) {
                toast("请输入正确的联系人电话")
                return@click
            }
            // With cart rows, every quantity must be non-empty and not "0" before the server
            // verifies the cart. An empty cart goes straight to createOrder.
            if (mAdapter.data.size != 0) {
                for (item in mAdapter.data) {
                    val num = item.quanity
                    if (num.isNullOrEmpty()) {
                        toast("请填写数量")
                        return@click
                    }
                    // Only the exact string "0" is rejected here, so a value such as "00" passes
                    // this check.
                    if (item.quanity == "0") {
                        toast("数量不能为0，请重新输入")
                        return@click
                    }
                }
                verifyGearOrderForApp()
            } else {
                createOrder()
            }
        }

        // Both entry points open the store with code 400, so the cart is reloaded on return.
        rl_hcxz.click {
            val intent = Intent(this@HomeCareActivity, MEStoreActivity::class.java)
            intent.putExtras(arrayOf<Pair<String, Any?>>("EXTRA_BEAN" to mIMExtraBean).toBundle())
            startActivityForResult(intent, 400)
        }

        tv_add.click {
            val intent = Intent(this@HomeCareActivity, MEStoreActivity::class.java)
            intent.putExtras(arrayOf<Pair<String, Any?>>("EXTRA_BEAN" to mIMExtraBean).toBundle())
            startActivityForResult(intent, 400)
        }
        rl_list.layoutManager = LinearLayoutManager(this)
        rl_list.adapter = mAdapter
        // Quantity buttons change the row locally and refresh the list at once, then push the row
        // to the server, which reloads the cart.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position)
            item as GDCartForAppResult.GDCartBean
            val num = item.quanity
            when (view.id) {
                 R.id.tv_modify -> {
                        val intent = Intent(this@HomeCareActivity, ModifyUsageActivity::class.java)
                        intent.putExtras(arrayOf<Pair<String, Any?>>("data" to item, "patient_id" to mIMExtraBean.patientId).toBundle())
                        // Code 400 makes onActivityResult reload the cart after the usage edit.
                        startActivityForResult(intent, 400)
                 }
                R.id.tv_add -> {
                    if (num.isNullOrEmpty()) {
                        toast("请填写数量")
                        return@setOnItemChildClickListener
                    }
                    // The cap is a string compare. "998" becomes "999" on one tap, and the next
                    // tap is refused with a toast.
                    if (num == "999") {
                        toast("数量最大为999")
                        return@setOnItemChildClickListener
                    }
                    item.quanity = "${num.toInt() + 1}"
                    mAdapter.notifyDataSetChanged()
                    updateGDCartForApp(item, false)
                }
                R.id.tv_miner -> {
                    if (num.isNullOrEmpty()) {
                        toast("请填写数量")
                        return@setOnItemChildClickListener
                    }
                    // "1" may go down to "0", but submission later rejects a zero quantity.
                    if (num == "0") {
                        toast("数量不能为0，请重新输入")
                        return@setOnItemChildClickListener
                    }
                    item.quanity = "${num.toInt() - 1}"
                    mAdapter.notifyDataSetChanged()
                    updateGDCartForApp(item, false)
                }
                // Delete is sent as a count of "0" with needUpdate true, unlike the plus and minus
                // buttons.
                R.id.tv_delete -> {
                    if (num != null) {
                        item.quanity = "0"
                    }
                    updateGDCartForApp(item, true)
                }
            }
        }

        // The distance fee is recalculated only when the field loses focus. An empty field shows
        // "0元" without asking the server.
        et_kilometer.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                if (et_kilometer.text.toString().isEmpty()){
                    tv_disPrice.setText("0元")
                }else{
                    calcDisPrice(et_kilometer.text.toString())
                }
            }
        }
        // Both loads start with the screen; the address response can overwrite the distance, fee
        // and contact fields.
        getGDCartForApp(true)
        getHlzxServAddress()
    }

    /**
     * The range runs from now to the end of next year. A picked time is written to tv_date only
     * when KYDateUtils.compareDate(now, picked) returns true; otherwise the picker stays open with
     * a toast.
     */
    private fun initPicker() {
        //时间选择器
        val selectedDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        // Setting year, month and day to their current values leaves the present time of day
        // unchanged, so the lower bound is this moment.
        selectedDate.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH))
        // The picker's end date is 31 December of the following year.
        endDate.set(selectedDate.get(Calendar.YEAR) + 1, Calendar.DECEMBER, 31)
        //时间选择器
        mTimePickerView = TimePickerBuilder(this) { date, v ->
            if (KYDateUtils.compareDate(KYDateUtils.getCurrentTime(DateStyle.YYYY_MM_DD_HH_MM_SS), getTime(date) + ":00")) {
                tv_date.text = getTime(date) + ":00"
                mTimePickerView.dismiss()
            } else {
                toast("请选择当前时间之后的时间")
            }
        }
                .setDate(selectedDate)
                .setRangDate(selectedDate, endDate)
                .setLayoutRes(R.layout.pop_select_usage_dose_time_n) { v ->
                    val tvSubmit = v.findViewById(R.id.tv_finish) as TextView
                    val ivCancel = v.findViewById(R.id.iv_cancel) as TextView
                    tvSubmit.setOnClickListener { v -> mTimePickerView.returnData();}
                    ivCancel.setOnClickListener { v -> mTimePickerView.dismiss(); }
                }
                .setContentTextSize(16)
                .setType(booleanArrayOf(true, true, true, true, true, false))
                .setLabel("年", "月", "日", "时", "分", "")
                .build()
    }

    /**
     * Results other than RESULT_OK are ignored, so cancelling a picker leaves the current choice
     * in place.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                200 -> {
                    // The cast throws if data is null or lacks "data"; a null productName shows as
                    // empty text.
                    mPd = data?.getSerializableExtra("data") as ProductDetailResult
                    tv_product.setText(mPd.productName)
                }
                300 -> {
                    // The three nurse fields are copied together so createOrder sends a consistent
                    // staff id, phone and department.
                    val bean = data?.getSerializableExtra("data") as StaffInfoResult.StaffInfoBean
                    mExtId = bean.STAFF_ID.toString()
                    mExtTel = bean.LOGON_ACCT.toString()
                    mExtDep = bean.DEP_ID.toString()
                    tv_choose_n.setText(bean.STAFF_NAME)
                }
                400 ->{
                    // Reloads the cart with needUpdate true after the store or the usage editor
                    // returns.
                    getGDCartForApp(true)
                }
            }

        }
    }

    /**
     * Looks up the patient by userId and idCard and keeps the first match's PATIENT_ID. An empty
     * list or an error leaves patientId unchanged.
     */
    private fun getUserPatient() {
        val maps = HashMap<String, Any>()
        maps["service"] = "userService"
        maps["method"] = "getUserPatient"
        maps["userId"] = mIMExtraBean.userId.toString()
        maps["idCard"] = mIMExtraBean.idCard.toString()
        getData(maps, UserPatientResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val bean = successResult as UserPatientResult
                var list = bean.list
                if (list.size > 0) {
                    mIMExtraBean.patientId = list[0].PATIENT_ID
                }
            }

            override fun onError() {
            }

            override fun onError(e: Throwable) {
            }
        })
    }

    /**
     * With "HH:mm", a time of 9:05 PM formats as "21:05", and the caller adds the seconds.
     */
    private fun getTime(date: Date): String {//可根据需要自行截取数据显示
        Log.d("getTime()", "choice date millis: " + date.getTime())
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        return format.format(date)
    }

    /**
     * Builds the nursing order in a nested body map. The cart fields go in the outer params map
     * and only when the cart has rows. totalPrice is prePrice plus basicPrice as BigDecimal:
     * "120.00" + "30.5" gives "150.50". Both prices must be non-null numeric strings, or the `!!`
     * or the BigDecimal parse throws before any request is sent.
     */
    private fun createOrder() {
        val params = HashMap<String, Any>()
        val body = HashMap<String, Any>()
        params["service"] = "nursingService"
        params["method"] = "createHlOrder"
        body["orgId"] = getUser()?.ORG_ID.toString()

        body["regWayCode"] = "HLW_DOCTOR_ANDROID"
        body["productName"] = mPd.productName.toString()
        body["productId"] = mPd.mcProductId.toString()
        // The same address text is sent as both serviceAddress and address.
        body["serviceAddress"] = et_address.text.toString()
        body["address"] = et_address.text.toString()
        body["servDis"] = et_kilometer.text.toString()
        body["userId"] = mIMExtraBean.userId.toString()
        body["patientId"] = mIMExtraBean.patientId.toString()
        body["patientSex"] = mIMExtraBean.sex.toString()
        body["patientIdCard"] = mIMExtraBean.idCard.toString()
        body["patientName"] = mIMExtraBean.name.toString()
        body["serviceTime"] = tv_date.text.toString()
        body["nurseDescription"] = et_content.text.toString()
        body["evaluation"] = et_evaluation.text.toString()
        body["productPrice"] = mPd.prePrice.toString()
        body["dzId"] = mIMExtraBean.dzId.toString()
        body["extId"] = mExtId
        body["nurseUserId"] = getUser()?.USER_ID.toString()
        body["extTel"] = mExtTel
        body["extName"] = tv_choose_n.text.toString()
        body["addressName"] = et_contact_name.text.trim().toString()
        body["addressMobile"] = et_contact_tel.text.trim().toString()
        body["basicPrice"] = mPd.basicPrice.toString()
        val totalPrice: BigDecimal = BigDecimal(mPd.prePrice!!).add(BigDecimal(mPd.basicPrice!!))
        body["totalPrice"] = totalPrice.toString()
        body["url"] = ""
        params["body"] = body

        // The cart fields sit beside "body" in the outer map; gearIds and packIds are added as
        // JSON only when their list is non-empty.
        if (mAdapter.data.size != 0) {
            params["orgId"] = getUser()?.ORG_ID.toString()
            params["depId"] = mExtDep
            params["patientUserId"] = mIMExtraBean.userId.toString()
            params["staffId"] = getUser()?.STAFF_ID.toString()
            params["patientId"] = mIMExtraBean.patientId.toString()
            params["patientName"] = mIMExtraBean.name.toString()
            params["orderType"] = "2"
            params["patientSex"] = mIMExtraBean.sex.toString()
            params["patientAge"] = mIMExtraBean.age.toString()
            params["regWayCode"] = CommonConfig.REGWAYCODELOGGER
            if (mGDCartList.size != 0) {
                val gearIds = mGDCartList.toJson()
                params["gearIds"] = gearIds
            }
            if (mPackCartList.size != 0) {
                val packIds = mPackCartList.toJson()
                params["packIds"] = packIds
            }
        }

        // On success the nursing order message carries the new tjId and totalPrice. A second
        // message with gdOrderId is sent only when mGDCartList has entries. Errors are silent.
        getDataLoading(params, OrderResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                toast("创建成功")
                val imExtraH = IMExtraBean()
                val imExtraO = IMExtraBean()
                imExtraH.msgTitle = "上门护理"
                imExtraH.productName = mPd.productName.toString()
                imExtraH.price = totalPrice.toString()
                imExtraH.srcType = "hl_zx"
                imExtraH.name = mIMExtraBean.name
                val bean = successResult as OrderResult
                // Kept so addHlRecord can attach the nursing record to this order.
                mTjId = bean.tjId.toString()
                imExtraH.tjId = mTjId
                imExtraH.srcId = mIMExtraBean.dzId.toString()

                imExtraO.tjId = bean.gdOrderId.toString()
                imExtraO.srcType = "hl_zx"
                imExtraO.name = mIMExtraBean.name
                IMManager.getInstance().sendHlOrderMessageMessage(
                        mTargetId, imExtraH, HlOrderSendCallback(this@HomeCareActivity))
                if (mGDCartList.size != 0) {
                    IMManager.getInstance().sendMedicineEquipmentMessage(
                            mTargetId, imExtraO, MedicineEquipmentSendCallback())
                }
            }

            override fun onError() {

            }

            override fun onError(e: Throwable) {
            }
        })
    }

    /**
     * Adds a record of rcType "32" to the order in mTjId, so it only makes sense after createOrder
     * succeeds. On success it clears the cart, and clearing then closes the screen.
     */
    fun addHlRecord() {
        val map = HashMap<String, Any>()
        val params = HashMap<String, Any>()
        params.put("method", "addHlRecord")
        params.put("service", "nursingService")
        map.put("tjId", mTjId)
        map.put("rcType", "32")
        map.put("rcUser", getUser()?.STAFF_ID.toString())
        map.put("description", et_content.text.toString())
        map.put("estimate", et_evaluation.text.toString())
        map.put("receive", mExtId)
        params.put("body", map)
        getData(params, BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                clearGDCartForApp()
            }

            override fun onError() {

            }

            override fun onError(e: Throwable) {
            }
        })
    }

    /**
     * Loads at most one matching record and, if one exists, fills the form from it. An empty list
     * changes nothing.
     */
    fun getMcDz() {
        showLoading(false)
        getData(requestParam(), McDzResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                closeSoftInput()
                val bean = successResult as McDzResult
                val list = bean.dzList
                if (list.isNotEmpty()) {
                    mMcDzBean = list[0]
                    initMcDzData(mMcDzBean)
                }
            }

            override fun onError() {

            }

            override fun onError(e: Throwable) {
            }
        })
    }

    /**
     * Rows 0 to 1 ordered by status ask for a single record among statuses C, R, J and D of type
     * DZ_HL_ZX for the chat target.
     */
    private fun requestParam(): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        params["service"] = "dzService"
        params["method"] = "getMcDz"
        params["statusList"] = "C,R,J,D"
        params["opUserId"] = mTargetId
        params["dzTypeList"] = "DZ_HL_ZX"
        params["staffId"] = getUser()?.STAFF_ID.toString()
        params["MIN_ROWS"] = "0"
        params["MAX_ROWS"] = "1"
        params["orderBy"] = "status"
        return params
    }

    /**
     * DETAIL is a JSON string parsed into DzBean. When DETAIL is null, bean stays null and the mPd
     * fields and mExtId become the text "null", since toString on null yields that. The contact
     * fields are overwritten only when the record has values.
     */
    fun initMcDzData(mcDzBean: McDzResult.McDzBean) {
        val dz = mcDzBean.DETAIL
        var bean: DzBean? = null
        if (dz != null) bean = Gson().fromJson<DzBean>(dz, object : TypeToken<DzBean>() {}.type)
        mPd.productName = bean?.productName.toString()
        mPd.mcProductId = mcDzBean.HLPRODUCTID.toString()
        mPd.prePrice = bean?.productPrice.toString()
        mPd.basicPrice = bean?.basicPrice.toString()
        if (bean?.addressName != null) {

            et_contact_name.setText(bean?.addressName.toString())
            moveSelection(et_contact_name)
        }
        if (bean?.addressMobile != null) {
            et_contact_tel.setText(bean?.addressMobile.toString())
            moveSelection(et_contact_tel)
        }
        et_address.setText(bean?.serviceAddress)
        moveSelection(et_address)
        tv_date.text = mcDzBean.ORDER_TIME
        et_content.setText(bean?.description)
        et_evaluation.setText(bean?.evaluation)
        tv_product.text = bean?.productName
        mExtId = bean?.extId.toString()
        tv_choose_n.text = bean?.extName
    }

    /**
     * Cart entries as gear and package ids. This class only serializes them in createOrder and
     * verifyGearOrderForApp; internal visibility lets module code outside the class reach them.
     */
    internal lateinit var mPackCartList: ArrayList<PackIdBean>
    internal lateinit var mGDCartList: ArrayList<GearIdBean>

    /**
     * The response goes to GetGDCartForAppListener together with this activity and the needUpdate
     * flag.
     */
    private fun getGDCartForApp(needUpdate:Boolean) {
        val maps = HashMap<String, Any>()
        maps["service"] = "hosManagerService"
        maps["method"] = "getGDCartForApp"
        maps["staffId"] = getUser()?.STAFF_ID.toString()
        maps["staffUserId"] = getUser()?.USER_ID.toString()
        maps["orgId"] = getUser()?.ORG_ID.toString()
        maps["patientId"] = mIMExtraBean.patientId.toString()
        getData(maps, GDCartForAppResult::class.java, GetGDCartForAppListener(needUpdate,this))
    }

    /**
     * Sends one cart row as a single-item gearIds JSON list with function "edit". A blank usage or
     * the literal "null" is sent as "". On success the whole cart is fetched again with the same
     * needUpdate; errors leave the local quantity as edited.
     */
    fun updateGDCartForApp(item: GDCartForAppResult.GDCartBean, needUpdate: Boolean) {
        showLoading()
        val maps = HashMap<String, Any>()
        val gearIdBean = GearIdBean()
        gearIdBean.setGearId(item.itemsId.toString())
        if (item.usage.isNullOrEmpty() || item.usage == "null") {
            gearIdBean.setUsage("")
        } else {
            gearIdBean.setUsage(item.usage.toString())
        }
        gearIdBean.setSpecId(item.specId.toString())
        gearIdBean.setCount(item.quanity.toString())
        val list = arrayListOf<GearIdBean>()
        list.add(gearIdBean)
        maps["gearIds"] = list.toJson()
        maps["service"] = "hosManagerService"
        maps["method"] = "qingyangaddOrUpdateGDCartForApp"
        maps["staffId"] = getUser()?.STAFF_ID.toString()
        maps["staffUserId"] = getUser()?.USER_ID.toString()
        maps["orgId"] = getUser()?.ORG_ID.toString()
        maps["patientId"] = mIMExtraBean.patientId.toString()
        maps["function"] = "edit"
        getData(maps,
                FindConsumablesByPagesResult::class.java,
                object : HttpUtils.onNetworkListener {
                    override fun onSuccess(successResult: BaseResult<*>) {
                        getGDCartForApp(needUpdate)
                    }
                    override fun onError() {}
                    override fun onError(e: Throwable) {}
                })
    }

    /**
     * Created on first access, which is when initEvent attaches it to rl_list.
     */
    internal val mAdapter by lazy {
        MEGDAdapter()
    }

    /**
     * Prefills the address, origin, distance, fee and contacts for the order's dzId. detail is
     * appended to address only when present. Contacts are set only when non-empty, so typed values
     * otherwise stay.
     */
    private fun getHlzxServAddress() {
        val map = HashMap<String, Any>()
        map.put("method", "getHlzxServAddress")
        map.put("service", "nursingService")
        map.put("orgId", getUser()?.ORG_ID.toString())
        map.put("dzId", mIMExtraBean.dzId.toString())
        getData(map, ServAddressResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val result = successResult as ServAddressResult
                val bean = result.hlDzExt
                if (!bean.detail.isNullOrEmpty()) {
                    et_address.setText(bean.address + bean.detail)
                } else {
                    et_address.setText(bean.address)
                }
                tv_start_address.setText(bean.orgAddr)
                et_kilometer.setText(bean.kilometer)
                tv_disPrice.setText(bean.disPrice + "元")
                if (!bean.contactsName .isNullOrEmpty()) {
                    et_contact_name.setText(bean.contactsName)
                }
                if (!bean.contactsTel.isNullOrEmpty()) {
                    et_contact_tel.setText(bean.contactsTel)
                }

            }

            override fun onError() {
            }

            override fun onError(e: Throwable) {
            }
        })
    }

    /**
     * Asks the server whether the cart holds items that need signing. If so, submission is refused
     * with a toast; otherwise createOrder runs, and an error stops the submit silently.
     */
    private fun verifyGearOrderForApp() {
        val map = HashMap<String, Any>()
        map.put("service", "hosManagerService")
        map.put("method", "verifyGearOrderForApp")
        if (mGDCartList.size != 0) {
            map["gearIds"] = mGDCartList.toJson()
        }
        if (mPackCartList.size != 0) {
            map["packIds"] = mPackCartList.toJson()
        }
        getData(map, VerifyGearOrderResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                successResult as VerifyGearOrderResult
                if (successResult.needToBeSigned) {
                    toast("请删除三类药械后，再提交")
                } else {
                    createOrder()
                }
            }

            override fun onError() {
            }

            override fun onError(e: Throwable) {
            }
        })
    }

    /**
     * Empties this patient's cart on the server and leaves the screen only after that succeeds.
     */
    private fun clearGDCartForApp() {
        val maps = HashMap<String, Any>()
        maps["service"] = "hosManagerService"
        maps["method"] = "clearGDCartForApp"
        maps["staffId"] = getUser()?.STAFF_ID.toString()
        maps["staffUserId"] = getUser()?.USER_ID.toString()
        maps["orgId"] = getUser()?.ORG_ID.toString()
        maps["patientId"] = mIMExtraBean.patientId.toString()
        getData(maps, GDCartForAppResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                back()
            }

            override fun onError() {
            }

            override fun onError(e: Throwable) {
            }
        })
    }

    /**
     * The server computes the distance fee from the organisation and the entered distance. On
     * error the previous fee text stays.
     */
    private fun calcDisPrice(servDis: String) {
        val maps = HashMap<String, Any>()
        maps["service"] = "nursingService"
        maps["method"] = "calcDisPrice"
        maps["orgId"] = getUser()?.ORG_ID.toString()
        maps["servDis"] = servDis
        getData(maps, CalcDisPriceResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val bean = successResult as CalcDisPriceResult
                // The unit "元" is appended to the server's figure, matching the "0元" shown for an
                // empty distance.
                tv_disPrice.text = bean.calcPrice+"元"
            }

            override fun onError() {
            }

            override fun onError(e: Throwable) {
            }
        })
    }
}
