/*
 * Builds a follow-up plan from a type, title, base-time type, price, duration, introduction and a
 * list of task groups, then sends it to the "followUpPlanService" endpoint. Plan type names come
 * from a network call made in initEvent, and the chosen type's id is kept in mTypeId. Base time
 * and price are picked in popups and kept in mBaseTimeType and mPrice, which addSpPlan reads when
 * the right title-bar action fires. Task groups live in the adapter as HidTaskItemDatas. Tapping a
 * group's add control records its position in mPosition and opens a task-type menu that launches a
 * chooser, and onActivityResult adds the chooser's result to that group's task list.
 */
package com.yx.hospitalonline.ui.followup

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
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.HidTaskItemDatas
import com.yx.hospitalonline.bean.result.SfTypesListResult
import com.yx.hospitalonline.bean.result.StaffCollectListBean
import com.yx.hospitalonline.bean.result.TaskItemDatas
import com.yx.hospitalonline.bean.result.UsageDosageUnitListResult.UsageDosageUnitBean
import com.yx.hospitalonline.ui.followup.adapter.CreateFollowUpPlanAdapter
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.toJson
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.CustomRecyclerView
import com.yx.hospitalonline.view.basepop.BaseTimePopView
import com.yx.hospitalonline.view.basepop.CommonBtnPopView
import com.yx.hospitalonline.view.basepop.PricePopView

class CreateFollowUpPlanActivity : BaseActivity() {

    /**
     * Task kind labels from resources, copied into mTaskTypeData in afterCreate and shown by
     * mTaskTypePopView.
     */
    private val mTaskTypeNames by lazy { resources.getStringArray(R.array.create_follow_up_pop2) }

    /**
     * Menu of task kinds; its item click, set in initEvent, decides which chooser activity starts.
     */
    private val mTaskTypePopView by lazy { CommonBtnPopView(mActivity) }

    private val mLayoutManager by lazy { LinearLayoutManager(mActivity) }

    /**
     * Menu of plan types, filled only after findSfTypesList succeeds.
     */
    private val mPopView by lazy { CommonBtnPopView(mActivity) }

    private val mAdapter by lazy { CreateFollowUpPlanAdapter() }

    /**
     * Adapter position of the last child click. onActivityResult uses it to find the group that
     * receives the chosen tasks, so it must still point at that group when the chooser returns.
     */
    private var mPosition = 0
    /**
     * Chosen plan type id as text; empty means none picked, and addSpPlan stops with a toast.
     */
    private var mTypeId = ""
    /**
     * 0 means no base time chosen yet; addSpPlan refuses to submit while it is 0.
     */
    private var mBaseTimeType = 0
    /**
     * Type names in the order of the filtered server list, so a menu index also indexes that list.
     */
    private val mListData = ArrayList<String>()
    private val mTaskTypeData = ArrayList<String>()

    /**
     * Turns each price string into a UsageDosageUnitBean with only B_VAL set; showPop later shows
     * these in its grid.
     */
    override fun afterCreate(savedInstanceState: Bundle?) {
        val priceList = resources.getStringArray(R.array.PriceListForFollowUp)
        priceList.forEach {
            mPriceList.add(UsageDosageUnitBean(B_VAL = it))
        }
        mTaskTypeNames.forEach {
            mTaskTypeData.add(it)
        }
    }

    override fun initEvent() {
        // Starts the type request first, so the type menu is empty until the server answers.
        findSfTypesList()
        val tvType = findViewById<TextView>(R.id.tv_type)
        tvType.click {
            mPopView.showPopupWindow()
        }
        val tvBT = findViewById<TextView>(R.id.tv_bt)
        tvBT.click {
            // A new popup is built on each tap, so the confirm listener below belongs to this
            // instance only.
            val bean = BaseTimePopView(this)
            bean.showPopupWindow()
            bean.findViewById<TextView>(R.id.tv_select_confirm).click {
                val selectItemValue = bean.selectItemValue
                tvBT.text = selectItemValue
                // Maps the shown label to the code the server expects, e.g. "手术日期" gives 2. A
                // label outside these five changes the text but keeps the previous code.
                when (selectItemValue) {
                    "出院日期" -> {
                        mBaseTimeType = 3
                    }
                    "就诊日期" -> {
                        mBaseTimeType = 1
                    }
                    "手术日期" -> {
                        mBaseTimeType = 2
                    }
                    "末次月经" -> {
                        mBaseTimeType = 4
                    }
                    "用药日期" -> {
                        mBaseTimeType = 5
                    }
                }
                bean.dismiss()
            }
        }

        val tvPrice = findViewById<TextView>(R.id.tv_price)
        tvPrice.click {
            showPop(mPriceList, "请选择价格")
        }

        // The list starts with one group that has no tasks, so there is a group to add tasks to
        // before any tap.
        val emptyTasks = ArrayList<TaskItemDatas>()

        val hidTaskItemDatas = HidTaskItemDatas("0", emptyTasks)
        val parent = ArrayList<HidTaskItemDatas>()
        parent.add(hidTaskItemDatas)
        val rvList = findViewById<CustomRecyclerView>(R.id.rv_list)
        rvList.setLayoutManager(mLayoutManager)
        rvList.setAdapter(mAdapter)
        mAdapter.setList(parent)
        // Child clicks on a group row either remove the group, add a group, or open the task-kind
        // menu for that row.
        mAdapter.setOnItemChildClickListener { _, view, position ->
            mPosition = position
            when (view.id) {
                R.id.iv_delete -> {
                    mAdapter.remove(position)
                    mAdapter.notifyDataSetChanged()
                }
                R.id.v_add -> {
                    val taskItemDatas = ArrayList<TaskItemDatas>()
                    // addData appends the new empty group at the end; only the clicked row is then
                    // refreshed.
                    mAdapter.addData(HidTaskItemDatas("0", taskItemDatas))
                    mAdapter.notifyItemChanged(position)
                }
                R.id.v_add2 -> {
                    mTaskTypePopView.addData(mTaskTypeData)
                    mTaskTypePopView.showPopupWindow()
                }
            }
        }
        // Each label maps to a request code from 100 to 400, which onActivityResult uses to decide
        // how to read the returned extras.
        mTaskTypePopView.setPopItemClick { adapter, _, i ->
            mTaskTypePopView.dismiss()
            when (adapter.getItem(i) as String) {
                "调查表" -> {
                    startActivityForResult(
                        Intent(this, ChooseQuestionnaireActivity::class.java),
                        100
                    )
                }
                "复查复诊" -> {
                    //Notice To Review
                    startActivityForResult(
                        Intent(
                            this,
                            ChooseFurtherConsultationPlanActivity::class.java
                        ), 200
                    )
                }
                "患教文章" -> {
                    startActivityForResult(Intent(this, ChooseArticleActivity::class.java), 300)
                }
                "关心提醒" -> {
                    startActivityForResult(Intent(this, CareReminderActivity::class.java), 400)
                }
            }
        }
    }

    /**
     * The right title-bar action submits the plan.
     */
    override fun rightClick() {
        super.rightClick()
        addSpPlan()
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_create_follow_up_plan
    }

    /**
     * 获取随访计划类型
     */
    private fun findSfTypesList() {
        val params = HashMap<String, String>()
        params["service"] = "followUpPlanService"
        params["method"] = "findSfTypesList"
        params["useCode"] = "2"
        getData(params, SfTypesListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onError() {

            }

            override fun onSuccess(successResult: BaseResult<*>) {
                // Types without a name are dropped before both lists are built, so menu row i
                // matches data[i]. For example, if the second of three types has no name, menu row
                // 1 maps to the third type.
                val data = (successResult as SfTypesListResult).typeList.filter { it.typeName != null }
                data.forEach { bean ->
                    bean.typeName?.let { mListData.add(it) }
                }
                mPopView.addData(mListData)
                // The item listener is set inside the success callback, so a type can only be
                // picked once the list has loaded.
                mPopView.setPopItemClick { adapter, view, position ->
                    findViewById<TextView>(R.id.tv_type).text = mListData[position]
                    mTypeId = data!![position].id.toString()
                    mPopView.dismiss()
                }
            }

            override fun onError(e: Throwable) {

            }

        })
    }

    /**
     * 添加私域计划
     */
    private fun addSpPlan() {
        // Checks the fields in a fixed order and stops at the first missing one with a toast. For
        // example, with an empty title and no base time, only the title message appears.
        val params = HashMap<String, String>()
        params["service"] = "followUpPlanService"
        params["method"] = "addSpPlan"
        params["srcCode"] = "3"
        // The return inside also exits addSpPlan, not just the lambda, when the check fails.
        if (mTypeId.isEmpty()) toast("请选择计划类型").also {
            return
        }
        params["typeId"] = mTypeId

        if (findViewById<EditText>(R.id.et_title).text.toString().isEmpty()) toast("请输入计划名称").also {
            return
        }
        params["title"] = findViewById<EditText>(R.id.et_title).text.toString()

        if (mBaseTimeType == 0) toast("选择随访基准时间").also {
            return
        }
        params["baseTimeType"] = "$mBaseTimeType" // 1-就诊日期2-手术日期3-出院日期4-末次月经5-用药日期

        // The check reads the shown price label, while the value sent is mPrice, set by the
        // confirm handler in showPop.
        if (findViewById<TextView>(R.id.tv_price).text.toString().isEmpty()) toast("请选择服务价格").also {
            return
        }
        params["price"] = mPrice

        if (findViewById<EditText>(R.id.et_timeLen).text.toString().isEmpty()) toast("请输入服务时长").also {
            return
        }
        params["timeLen"] = findViewById<EditText>(R.id.et_timeLen).text.toString()

        if (findViewById<EditText>(R.id.et_introduce).text.toString().isEmpty()) toast("请输入随访计划").also {
            return
        }
        params["introduce"] = findViewById<EditText>(R.id.et_introduce).text.toString()
        params["publicStatus"] = "1"

        val user = getUser()
        // With no user, ?. yields null and toString() turns it into the text "null".
        params["staffId"] = user?.STAFF_ID.toString()
        // The whole group list is sent as JSON, including groups that have no tasks.
        val hidTaskItemDatas = mAdapter.data.toJson()
        params["hidTaskItemDatas"] = hidTaskItemDatas

        getData(params, SfTypesListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onError() {
            }

            // RESULT_OK lets the caller know a plan was added before this screen closes.
            override fun onSuccess(successResult: BaseResult<*>) {
                setResult(Activity.RESULT_OK)
                back()

            }

            override fun onError(e: Throwable) {
            }

        })
    }

    /**
     * One price popup is reused by every showPop call, so its listeners are replaced on each call.
     */
    private val mPricePopView by lazy {
        PricePopView(mActivity)
    }
    private val mPriceList = ArrayList<UsageDosageUnitBean>()
    /**
     * Keeps the watcher added last, so the next showPop can remove it and ace_price keeps a single
     * watcher.
     */
    private var mPriceWatcher: TextWatcher? = null

    private fun showPop(
        mutableList: MutableList<UsageDosageUnitBean>,
        title: String = "",
        spanCount: Int = 4
    ) {
        val priceRecycler = mPricePopView.findViewById<RecyclerView>(R.id.view_recycler)
        priceRecycler.layoutManager = GridLayoutManager(mActivity, spanCount)
        priceRecycler.adapter = mPricePopView.mCommonRecyclerAdapter
        // Picking a grid price clears any custom price, so at most one of the two is active at
        // confirm time.
        mPricePopView.setPopItemClick { adapter, view, position ->
            val itemBean = adapter.getItem(position) as UsageDosageUnitBean
            mPricePopView.setSelectContent(itemBean.B_VAL)
            mPricePopView.setItemValue(itemBean.price_value)
            mPricePopView.clearCustomPrice()
        }
        val acePrice = mPricePopView.findViewById<AppCompatEditText>(R.id.ace_price)
        val tvConfirm = mPricePopView.findViewById<TextView>(R.id.tv_select_confirm)
        mPriceWatcher?.let { acePrice.removeTextChangedListener(it) }
        acePrice.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // A leading zero must be followed by a dot. For example "05" is cut back to "0",
                // while "0.5" passes. setText calls this method again, so the return ends the
                // outdated pass.
                if (s.toString().startsWith("0") && s.toString().trim().length > 1) {
                    val substring = s.toString().substring(1, 2)
                    if (substring != ".") { //当用户输入不符合小数规范的情况时,将第一位清. 例:01,02,03
                        acePrice.setText(s!!.subSequence(0, 1))
                        acePrice.setSelection(1)
                        return
                    }
                }

                // A leading dot becomes "0." with the cursor after the dot.
                if (s.toString().startsWith(".")) { //当用户输入 . 时给个默认值. 例:0.
                    acePrice.setText("0.")
                    acePrice.setSelection(2)
                    return
                }

                // 小数位超过2位时将多余位清掉
                if (s.toString().contains(".")) {
                    // Keeps at most two decimals. For example "1.234" has 3 digits after the dot
                    // at index 1, so it is cut to index 1 + 3, giving "1.23". The cursor goes to
                    // the end of the new text, which is 4.
                    if (s!!.length - 1 - s.toString().indexOf(".") > 2) {
                        acePrice.setText(s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1))
                        acePrice.setSelection(acePrice.text?.length ?: 0)
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        }.also { mPriceWatcher = it })
        tvConfirm.click {
            // An empty custom field means the grid choice is used. The first checked item loses
            // "元" and gets ".00" if it has no dot, so "50元" shows "¥50.00" and stores "50.00". If
            // nothing is checked, the popup still closes and the price stays as it was.
            if (acePrice.text.toString().isEmpty()) {
                for (bean in mPricePopView.mCommonRecyclerAdapter.data) {
                    if (bean.IS_CHECK) {
                        var price = bean.B_VAL!!.replace("元", "")
                        if (!price.contains(".")) price = "$price.00"
                        findViewById<TextView>(R.id.tv_price).text = "¥$price".also {
                            mPrice = price
                        }
                        break
                    }
                }
                mPricePopView.dismiss()
                closeSoftInput()
                return@click
            } else {
                // A custom value that parses to zero, such as "0.00", is refused and the popup
                // stays open.
                if (acePrice.text.toString().toFloat() == 0f) {
                    toast("服务包价格必须大于0元").also { return@click }
                }
            }
            val price = "¥${acePrice.text}"
            // A custom price is stored as typed, without the ".00" padding, so "30" stays "30".
            findViewById<TextView>(R.id.tv_price).text = price.also { mPrice = acePrice.text.toString() }
            mPricePopView.dismiss()
            closeSoftInput()
        }

        mPricePopView.setTitle(title)
        mPricePopView.setData(mutableList)
        mPricePopView.showPopupWindow()
    }


    /**
     * Value sent as "price"; it starts at "0" and changes only when the price popup is confirmed.
     */
    internal var mPrice = "0"
    /**
     * Results other than OK are ignored. Otherwise the returned selections are merged into the
     * task list of the group at mPosition, and the list is redrawn.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        val taskItemDatas = (mAdapter.getItem(mPosition) as HidTaskItemDatas).taskItemDatas
        when (requestCode) {
            100 -> {  // 调查表
                (data?.getSerializableExtra("selectList") as ArrayList<StaffCollectListBean>).forEach {
                    val statusBean = TaskItemDatas().apply {
                        chooseId = it.questionId
                        itemType = "2"
                        dcbTitle = it.questionTitle
                    }
                    if (!taskItemDatas.contains(statusBean)) {
                        taskItemDatas.add(statusBean)
                    }
                }
                mAdapter.notifyDataSetChanged()
            }
            200 -> { //复诊复查
                val datas =
                    data?.getSerializableExtra("select") as TaskItemDatas
                // A group keeps at most one review task of itemType "4". The first such task is
                // removed and the new one appended, so [a, r, b] becomes [a, b, new]. The loop
                // breaks right after removeAt, so the iterator is not used again.
                val mIterator = taskItemDatas.iterator()
                var index = 0
                while (mIterator.hasNext()) {
                    val next = mIterator.next()
                    if (next.itemType == "4") {
                        taskItemDatas.removeAt(index)
                        break
                    }
                    index++
                }
                taskItemDatas.add(datas)
                mAdapter.notifyDataSetChanged()
            }
            300 -> { //患教文章
                (data?.getSerializableExtra("selectList") as ArrayList<TaskItemDatas>).forEach {
                    if (!taskItemDatas.contains(it)) {
                        taskItemDatas.add(it)
                    }
                }
                mAdapter.notifyDataSetChanged()
            }

            400 -> { // 关心提醒
                val datas =
                    data?.getSerializableExtra("select") as TaskItemDatas
                // Same replacement as the review case, but for itemType "3": an existing care
                // reminder is swapped for the new one at the end of the list.
                val mIterator = taskItemDatas.iterator()
                var index = 0
                while (mIterator.hasNext()) {
                    val next = mIterator.next()
                    if (next.itemType == "3") {
                        taskItemDatas.removeAt(index)
                        break
                    }
                    index++
                }
                taskItemDatas.add(datas)
                mAdapter.notifyDataSetChanged()
            }
        }
    }
}
