/*
 * Edits an existing follow-up plan: the plan id from the launching intent drives a findSfPlanById
 * request that fills the form and the task-group list, and right-click runs addSpPlan to validate
 * the form and send updateSpPlan. Plan type, base-time type and price are picked in popups, and
 * the chosen values live in mTypeId, mBaseTimeType and mPrice. Task groups live in mContentData,
 * which the adapter shows and which is sent as JSON. A click on a row's child records mPosition.
 * The picker activities started from the task-type popup return to onActivityResult, which adds
 * the picked items to the group at that position.
 */
package com.yx.hospitalonline.ui.followup

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.HidTaskItemDatas
import com.yx.hospitalonline.bean.result.SfPlanResult
import com.yx.hospitalonline.bean.result.SfTypesListBean
import com.yx.hospitalonline.bean.result.SfTypesListResult
import com.yx.hospitalonline.bean.result.StaffCollectListBean
import com.yx.hospitalonline.bean.result.TaskItemDatas
import com.yx.hospitalonline.bean.result.UsageDosageUnitListResult
import com.yx.hospitalonline.ui.followup.adapter.CreateFollowUpPlanAdapter
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.toJson
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.CustomRecyclerView
import com.yx.hospitalonline.view.basepop.BaseTimePopView
import com.yx.hospitalonline.view.basepop.CommonBtnPopView
import com.yx.hospitalonline.view.basepop.PricePopView

class FollowupPlanModifyActivity : BaseActivity() {

    private val mPopView: CommonBtnPopView by lazy { CommonBtnPopView(mActivity) }

    /**
     * Names of the plan types in the same order as the filtered typeList in findSfTypesList. That
     * alignment is what lets a popup position index both lists.
     */
    private val mListData = ArrayList<String>()

    private val mAdapter: CreateFollowUpPlanAdapter by lazy { CreateFollowUpPlanAdapter() }

    /**
     * Adapter position of the last row whose child view was clicked. onActivityResult adds the
     * picked items to the group at this position.
     */
    private var mPosition: Int = 0

    /**
     * Labels offered when adding a task item. setPopItemClick matches them as literal strings, so
     * a label with no branch there does nothing.
     */
    private val mTaskTypeData = ArrayList<String>()

    /**
     * Task groups shown by mAdapter. findSfPlanById fills it from the server, the delete and add
     * buttons edit it, and addSpPlan serialises it as hidTaskItemDatas.
     */
    private val mContentData = ArrayList<HidTaskItemDatas>()

    internal val mPricePopView: PricePopView by lazy { PricePopView(mActivity) }

    /**
     * Preset prices shown in the price popup, built once from a string array in afterCreate.
     */
    private val mPriceList = ArrayList<UsageDosageUnitListResult.UsageDosageUnitBean>()

    /**
     * Watcher last attached to the reused custom-price field. showPop removes it before adding a
     * new one, so repeated openings do not stack watchers.
     */
    private var mPriceWatcher: TextWatcher? = null


    private val mTaskTypeNames: Array<String> by lazy {
        resources.getStringArray(R.array.create_follow_up_pop2)
    }
    private val mTaskTypePopView: CommonBtnPopView by lazy { CommonBtnPopView(mActivity) }

    private val mLayoutManager: LinearLayoutManager by lazy { LinearLayoutManager(mActivity) }

    override fun getLayoutId(): Int = R.layout.activity_create_follow_up_plan

    // 随访类型
    private var mTypeId: String = ""

    // 基准时间类型
    internal var mBaseTimeType: Int = 0

    // 价格
    internal var mPrice: String = "0"

    /**
     * Stays nullable. If the extra is missing, toString() puts the text "null" into the request
     * maps.
     */
    private var mPlanId: String? = ""

    companion object {
        /**
         * Intent extra key that callers must set to the id of the plan to edit.
         */
        const val PLAN_ID: String = "plan_id" // 随访计划id
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        val stringArray = resources.getStringArray(R.array.PriceListForFollowUp)
        for (element in stringArray) {
            // Each preset string becomes a bean with only price_value set.
            mPriceList.add(UsageDosageUnitListResult.UsageDosageUnitBean(price_value = element))
        }
        for (element in mTaskTypeNames) {
            mTaskTypeData.add(element)
        }

    }

    override fun initEvent() {

        findSfTypesList()

        // Must be read before findSfPlanById, because that request sends mPlanId as its id.
        mPlanId = intent.getStringExtra(PLAN_ID)

        findSfPlanById()

        findViewById<TextView>(R.id.tv_type).click {
            mPopView.showPopupWindow()
        }

        findViewById<TextView>(R.id.tv_bt).click {
            // A new time popup is built on every click. Its confirm button maps the five labels to
            // codes 1 to 5, matching the list in addSpPlan's comment.
            val pop = BaseTimePopView(this@FollowupPlanModifyActivity)
            pop.showPopupWindow()
            pop.findViewById<TextView>(R.id.tv_select_confirm).click {
                val selectItemValue = pop.selectItemValue
                findViewById<TextView>(R.id.tv_bt).text = selectItemValue
                // An unmatched label updates the TextView but leaves mBaseTimeType at its previous
                // value.
                when (selectItemValue) {
                    "就诊日期" -> {
                        mBaseTimeType = 1
                    }
                    "手术日期" -> {
                        mBaseTimeType = 2
                    }
                    "出院日期" -> {
                        mBaseTimeType = 3
                    }
                    "末次月经" -> {
                        mBaseTimeType = 4
                    }
                    "用药日期" -> {
                        mBaseTimeType = 5
                    }
                }
                pop.dismiss()
            }
        }

        findViewById<TextView>(R.id.tv_price).click {
            showPop(mPriceList, "请选择价格")
        }

        findViewById<CustomRecyclerView>(R.id.rv_list).layoutManager = mLayoutManager
        findViewById<CustomRecyclerView>(R.id.rv_list).adapter = mAdapter

        // The adapter gets mContentData itself. Later setList calls pass the same list again after
        // it has been mutated in place.
        mAdapter.setList(mContentData)

        mAdapter.setOnItemChildClickListener { _, view, position ->
            mPosition = position
            when (view.id) {
                com.yalantis.ucrop.R.id.iv_delete -> {
                    // Removes the whole group at the clicked position.
                    mContentData.removeAt(position)
                    mAdapter.setList(mContentData)
                }
                R.id.v_add -> {
                    // Appends a new group with an empty task list. Its items arrive later through
                    // onActivityResult.
                    val list = ArrayList<TaskItemDatas>()
                    val listA = HidTaskItemDatas("0", list)
                    mContentData.add(listA)
                    mAdapter.setList(mContentData)

                }
                R.id.v_add2 -> {
                    mTaskTypePopView.addData(mTaskTypeData)
                    mTaskTypePopView.showPopupWindow()
                }
            }
        }
        // Each label starts a picker with its own request code (100, 200, 300, 400).
        // onActivityResult branches on that code to merge the result into the group at mPosition.
        mTaskTypePopView.setPopItemClick { adapter, _, position ->
            mTaskTypePopView.dismiss()
            when (adapter.getItem(position) as String) {
                "调查表" -> {
                    startActivityForResult(
                        Intent(
                            this@FollowupPlanModifyActivity,
                            ChooseQuestionnaireActivity::class.java
                        ), 100
                    )
                }
                "复查复诊" -> {
                    startActivityForResult(
                        Intent(
                            this@FollowupPlanModifyActivity,
                            ChooseFurtherConsultationPlanActivity::class.java
                        ), 200
                    )
                }
                "患教文章" -> {
                    startActivityForResult(
                        Intent(
                            this@FollowupPlanModifyActivity,
                            ChooseArticleActivity::class.java
                        ), 300
                    )
                }
                "关心提醒" -> {
                    startActivityForResult(
                        Intent(
                            this@FollowupPlanModifyActivity,
                            CareReminderActivity::class.java
                        ), 400
                    )
                }

            }

        }

    }

    override fun rightClick() {
        super.rightClick()
        // Saving the edit is bound to the title bar's right action.
        addSpPlan()
    }

    /**
     * 随访类型分类
     */
    private fun findSfTypesList() {
        // Asks the server for the plan-type categories. findSfTypesList runs only once, from
        // initEvent, so mListData starts empty and stays index-aligned with typeList.
        val hashMap = HashMap<String, String>()
        hashMap["service"] = "followUpPlanService"
        hashMap["method"] = "findSfTypesList"
        hashMap["useCode"] = "2"


        getData(hashMap, SfTypesListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val data = successResult as SfTypesListResult?
                val typeList: List<SfTypesListBean> = data!!.typeList.filter { it.typeName != null }
                // Types with a null name were already filtered out, so every entry adds exactly
                // one name.
                for (i in typeList) {
                    i.typeName?.let { mListData.add(it) }
                }
                mPopView.addData(mListData)
                mPopView.setPopItemClick { _, _, position ->
                    findViewById<TextView>(R.id.tv_type).text = mListData[position]
                    // Stores the id of the type at the same position, which addSpPlan sends as
                    // typeId.
                    mTypeId = typeList[position].id.toString()
                    mPopView.dismiss()
                }


            }

            override fun onError() {

            }

            override fun onError(e: Throwable) {
            }
        })
    }

    private fun addSpPlan() {
        // Fields are checked in form order. The first empty one shows a toast and returns before
        // any request is sent.
        val hashMap = HashMap<String, String>()
        // 请求接口使用的固定参数
        hashMap["service"] = "followUpPlanService"
        hashMap["method"] = "updateSpPlan"
        // Identifies which plan the update applies to.
        hashMap["id"] = mPlanId.toString()
        // 来源
        hashMap["srcCode"] = "3"
        // 计划类型
        if (mTypeId.isEmpty()) {
            toast("请选择计划类型")
            return
        } else {
            hashMap["typeId"] = mTypeId
        }
        // 计划标题
        if (findViewById<EditText>(R.id.et_title).text.toString().isEmpty()) {
            toast("请输入计划名称")
            return
        } else {
            hashMap["title"] = findViewById<EditText>(R.id.et_title).text.toString()
        }
        // 基准时间类型(1:就诊日期;2:手术日期;3:出院日期;4:末次月经;5:用药日期)
        if (mBaseTimeType == 0) {
            toast("选择随访基准时间")
            return
        } else {
            hashMap["baseTimeType"] = mBaseTimeType.toString()
        }
        // 服务费
        if (findViewById<TextView>(R.id.tv_price).text.toString().isEmpty()) {
            toast("请选择服务价格")
            return
        } else {
            hashMap["price"] = mPrice
        }
        // 服务时长
        if (findViewById<EditText>(R.id.et_timeLen).text.toString().isEmpty()) {
            toast("请输入服务时长")
            return
        } else {
            hashMap["timeLen"] =
                findViewById<EditText>(R.id.et_timeLen).text.toString()
        }
        // 随访计划说明
        if (findViewById<EditText>(R.id.et_introduce).text.toString().isEmpty()) {
            toast("请输入随访计划")
            return
        } else {
            hashMap["introduce"] =
                findViewById<EditText>(R.id.et_introduce).text.toString()
        }
        // 公开状态
        hashMap["publicStatus"] = "1"
        val user = getUser()

        // If getUser() returns null, the safe call followed by toString() sends the text "null".
        hashMap["staffId"] = user?.STAFF_ID.toString()

        // 随访任务组 json
        val listToJson = mContentData.toJson()
        hashMap["hidTaskItemDatas"] = listToJson

        getData(hashMap, SfTypesListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                toast("编辑成功")
                // RESULT_OK tells the launching screen that the plan changed.
                setResult(Activity.RESULT_OK)
                back()
            }

            override fun onError() {}
            override fun onError(e: Throwable) {
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun showPop(
        mutableList: MutableList<UsageDosageUnitListResult.UsageDosageUnitBean>,
        title: String = "",
        spanCount: Int = 4
    ) {
        // The popup is reused, so its grid, item click and confirm handlers are set again on each
        // opening.
        val recyclerView: RecyclerView = mPricePopView.findViewById(R.id.view_recycler)
        recyclerView.layoutManager = GridLayoutManager(mActivity, spanCount)
        recyclerView.adapter = mPricePopView.mCommonRecyclerAdapter
        // Choosing a preset marks it selected and empties the custom field, so the confirm button
        // takes the preset branch.
        mPricePopView.setPopItemClick { adapter, _, position ->
            val bean = adapter.getItem(position) as UsageDosageUnitListResult.UsageDosageUnitBean
            // 选中
            mPricePopView.setSelectContent(bean.B_VAL)
            mPricePopView.setItemValue(bean.price_value)
            // 清除自定义价格
            mPricePopView.clearCustomPrice()
        }

        val customPrice: AppCompatEditText = mPricePopView.findViewById(R.id.ace_price)
        val confirm: TextView = mPricePopView.findViewById(R.id.tv_select_confirm)
        // 限制自定义价格的格式：不以多余的 0 开头，最多两位小数
        mPriceWatcher?.let { customPrice.removeTextChangedListener(it) }
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A leading zero may only be followed by a dot. For example, "05" is cut back to
                // "0", while "0.5" is left alone.
                if (s.toString().startsWith("0")
                    && s.toString().trim().length > 1
                ) {
                    val substring = s.toString().substring(1, 2)
                    if (substring != ".") {
                        customPrice.setText(s!!.subSequence(0, 1))
                        customPrice.setSelection(1)
                        return
                    }
                }
                // A leading dot becomes "0." with the cursor after it. Any character typed after
                // the dot in that same change is dropped.
                if (s.toString().startsWith(".")) {
                    customPrice.setText("0.")
                    customPrice.setSelection(2)
                    return
                }
                // Limits input to two decimals. For "1.234", 5-1-1=3 is greater than 2, so it is
                // cut to indexOf(".")+3 = 4 characters, giving "1.23". setText fires this watcher
                // again, but the shortened text passes every rule.
                if (s.toString().contains(".")) {
                    if (s!!.length - 1 - s.toString().indexOf(".") > 2) {
                        customPrice.setText(
                            s.toString()
                                .subSequence(0, s.toString().indexOf(".") + 2 + 1)
                        )
                        customPrice.setSelection(customPrice.text?.length ?: 0)
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        }
        mPriceWatcher = watcher
        customPrice.addTextChangedListener(watcher)
        confirm.click {
            // An empty custom field means a preset was chosen from the grid.
            val length = customPrice.text.toString().length
            if (length <= 0) {
                for (bean in mPricePopView.mCommonRecyclerAdapter.data) {
                    if (bean.IS_CHECK) {
                        // The first checked preset wins. "元" is stripped and ".00" is added when
                        // there is no dot, so "50元" becomes mPrice "50.00" and shows as "¥50.00".
                        // If nothing is checked, the popup still closes and mPrice is unchanged.
                        var price = bean.B_VAL!!
                        // 直接点击，没有输入框，处理 ".00"
                        price = price.replace("元", "")
                        if (!price.contains(".")) {
                            mPrice = "$price.00"
                        } else {
                            mPrice = price
                        }
                        findViewById<TextView>(R.id.tv_price).text = "¥${mPrice}"
                        break
                    }
                }
                mPricePopView.dismiss()
                closeSoftInput()
                return@click
            } else {
                // A custom value that parses to zero, such as "0", "0." or "0.00", keeps the popup
                // open with a toast.
                val isZero =
                    customPrice.text.toString().toFloat() == 0f
                if (isZero) {
                    toast("服务包价格必须大于0元")
                    return@click
                }
                // A custom value is stored as typed, without padding, so "12" shows as "¥12" and
                // is sent as "12".
                findViewById<TextView>(R.id.tv_price).text =
                    "¥" + customPrice.text.toString()
                mPrice = customPrice.text.toString()
                mPricePopView.dismiss()
                closeSoftInput()
            }
        }
        // Title and data are set after the handlers, right before the popup is shown.
        mPricePopView.setTitle(title)
        mPricePopView.setData(mutableList)
        mPricePopView.showPopupWindow()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_OK＝ -1表示操作｛成功｝
        if (resultCode == Activity.RESULT_OK) {
            // The group is the one at mPosition. Its taskItemDatas list is mutated in place, so
            // notifyDataSetChanged shows the change and mContentData carries it into the next
            // save.
            val db = mAdapter.getItem(mPosition) as HidTaskItemDatas
            val taskItemDatas: MutableList<TaskItemDatas> = db.taskItemDatas
            when (requestCode) {
                100 -> {
                    // 调查表
                    val selectList =
                        data?.getSerializableExtra("selectList") as ArrayList<StaffCollectListBean>
                    for (element in selectList) {
                        // Each chosen questionnaire becomes a task item with itemType "2". It is
                        // skipped if an equal item, by TaskItemDatas equality, is already in the
                        // group.
                        val info = TaskItemDatas()
                        // 选中的内容
                        info.chooseId = element.questionId
                        // 选中的模块 2:问卷任务
                        info.itemType = "2"
                        info.dcbTitle = element.questionTitle
                        if (!taskItemDatas.contains(info)) {
                            taskItemDatas.add(info)
                        }
                    }
                    mAdapter.notifyDataSetChanged()
                }
                200 -> {
                    // 复查复诊，替换已有的同类项
                    val selectList: TaskItemDatas? =
                        data?.getSerializableExtra("select") as TaskItemDatas

                    // Removes only the first existing item with itemType "4", then appends the new
                    // pick. The loop breaks right after removeAt, so the iterator is not used
                    // again.
                    var index = 0
                    val iterator = taskItemDatas.iterator()
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        if (next.itemType == "4") {
                            taskItemDatas.removeAt(index)
                            break
                        }
                        index++
                    }

                    taskItemDatas.add(selectList!!)

                    mAdapter.notifyDataSetChanged()
                }
                300 -> {
                    // 患教文章
                    val selectList =
                        data?.getSerializableExtra("selectList") as ArrayList<TaskItemDatas>
                    // Articles arrive as ready-made task items and are appended unless an equal
                    // one is already present.
                    for (element in selectList) {
                        if (!taskItemDatas.contains(element)) {
                            taskItemDatas.add(element)
                        }
                    }
                    mAdapter.notifyDataSetChanged()
                }
                400 -> {
                    //关心提醒，替换已有的同类项
                    val selectList =
                        data?.getSerializableExtra("select") as TaskItemDatas
                    // Same replacement as the 200 branch, for items with itemType "3".
                    var index = 0
                    val iterator = taskItemDatas.iterator()
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        if (next.itemType == "3") {
                            taskItemDatas.removeAt(index)
                            break
                        }
                        index++
                    }
                    taskItemDatas.add(selectList)
                    mAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun findSfPlanById() {
        // Shows the loading state while the plan is fetched.
        showLoading()
        val hashMap = HashMap<String, String>()
        hashMap["service"] = "followUpPlanService"
        hashMap["method"] = "findSfPlanById"
        hashMap["id"] = mPlanId.toString()

        getData(hashMap, SfPlanResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val data = successResult as SfPlanResult
                val sfPlan = data.sfPlan
                findViewById<EditText>(R.id.et_title).setText(sfPlan.title)

                findViewById<TextView>(R.id.tv_type).text = sfPlan.typeName
                findViewById<TextView>(R.id.tv_bt).text = sfPlan.baseTimeTypeName

                // Prices without a dot display with ".00", so "80" shows as "¥80.00". mPrice keeps
                // the raw "80".
                if (!sfPlan.price.contains(".")) {
                    findViewById<TextView>(R.id.tv_price).text =
                        "¥" + sfPlan.price + ".00"
                } else {
                    findViewById<TextView>(R.id.tv_price).text =
                        "¥" + sfPlan.price
                }


                findViewById<EditText>(R.id.et_timeLen).setText(sfPlan.timeLen.toString())
                findViewById<EditText>(R.id.et_introduce).setText(sfPlan.introduce)

                // The plan stores its task groups as a JSON string, which Gson turns back into
                // HidTaskItemDatas objects.
                val list = Gson().fromJson<List<HidTaskItemDatas>>(
                    sfPlan.hidTaskItemDatas,
                    object : TypeToken<List<HidTaskItemDatas>>() {}.type
                )

                // Appends to mContentData, the same list the adapter was given in initEvent.
                mContentData.addAll(list)

                mTypeId = sfPlan.typeId

                mPrice = sfPlan.price

                // baseTimeType must be a numeric string. It restores the 1 to 5 code so that
                // saving without choosing a base time again passes the check in addSpPlan.
                mBaseTimeType = sfPlan.baseTimeType.toInt()

                mAdapter.setList(mContentData)

            }

            override fun onError() {

            }

            override fun onError(e: Throwable) {
            }
        })

    }

}
