/*
 * Runs a two-level department picker that ends in choosing a doctor, whose details go back to the
 * caller as an activity result. Callers open it through the companion helper with an org id.
 * initEvent wires a left list of top-level departments and a right list of child departments, then
 * loads the top level. That load also loads the first entry's children. Tapping a child department
 * remembers it and opens a popup of its doctors; tapping a doctor returns a TaskItemDatas under
 * "data" with RESULT_OK.
 */
package com.yx.hospitalonline.ui.im

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.DepResult
import com.yx.hospitalonline.bean.result.StaffInfoResult
import com.yx.hospitalonline.bean.result.TaskItemDatas
import com.yx.hospitalonline.ui.im.adapter.ChooseDepAdapter
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.view.basepop.RecomentDoctorPopView

/**
 * 按科室选择医护
 */
class ChooseDocForFzActivity : BaseActivity() {

    /**
     * Set only when a child department is tapped; until then the doctor click handler does
     * nothing.
     */
    private var currentSelectDep: DepResult.DepBean? = null

    lateinit var mChooseDepAdapter: ChooseDepAdapter

    lateinit var mChildDepAdapter: ChooseDepAdapter

    lateinit var mDocPopView: RecomentDoctorPopView

    var mOrgId = ""

    override fun afterCreate(savedInstanceState: Bundle?) {

        // The !! throws if ORG_ID_KEY is missing, so this screen should be opened through
        // startChooseDepOrDocActivity.
        mOrgId = this.intent.getStringExtra(ORG_ID_KEY)!!

        this.initTitleBar("选择医护")

        // initEvent attaches a listener to this popup's adapter, so this lateinit must be assigned
        // before initEvent runs.
        mDocPopView = RecomentDoctorPopView(mActivity)
        mDocPopView.findViewById<TextView>(R.id.tv_select_title).text =
            "选择医护"
        // The confirm button is hidden because tapping a doctor returns the result at once.
        mDocPopView.findViewById<TextView>(R.id.tv_select_confirm).visibility = View.GONE
    }

    override fun initEvent() {
        mChooseDepAdapter = ChooseDepAdapter()
        // Highlights the first parent row, which matches requestDep automatically loading the
        // children of depList[0].
        mChooseDepAdapter.selectPosition(0)
        mChooseDepAdapter.isParent(true)
        findViewById<RecyclerView>(R.id.rv_left_view).layoutManager = LinearLayoutManager(mActivity)
        findViewById<RecyclerView>(R.id.rv_left_view).adapter = mChooseDepAdapter

        mChildDepAdapter = ChooseDepAdapter()
        mChildDepAdapter.isParent(false)
        findViewById<RecyclerView>(R.id.rv_right_view).layoutManager = LinearLayoutManager(mActivity)
        findViewById<RecyclerView>(R.id.rv_right_view).adapter = mChildDepAdapter

        mChooseDepAdapter.setOnItemClickListener { adapter, _, position ->

            val bean = adapter.getItem(position) as DepResult.DepBean
            mChooseDepAdapter.selectPosition(position)

            // Clears the child highlight because the right list is about to be replaced with
            // another parent's children.
            mChildDepAdapter.selectPosition(-1)
            requestDep(bean.DEP_ID.toString())
        }

        mChildDepAdapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.getItem(position) as DepResult.DepBean

            currentSelectDep = bean

            mChildDepAdapter.selectPosition(position)
            getDepDoctorList(bean.DEP_ID.toString())
        }

        mDocPopView.mRecomentAdapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.getItem(position) as StaffInfoResult.StaffInfoBean

            val datas = TaskItemDatas()

            // Without a chosen child department the tap is ignored and the popup stays open.
            if (null != currentSelectDep) {
                datas.restaffName = bean.STAFF_NAME

                datas.restaffDepId = bean.DEP_ID

                datas.restaffDepName = bean.DEP_NAME

                datas.restaffId = bean.STAFF_ID

                mDocPopView.dismiss()

                // Reuses the launching intent, so the result carries ORG_ID_KEY as well as "data".
                val intent = intent
                intent.putExtra("data", datas)
                setResult(Activity.RESULT_OK, intent)
                back()
            }
        }

        requestDep()
    }

    /**
     * 获取科室
     * parentId 为空时获取一级科室，否则获取其下的子科室
     *
     */
    fun requestDep(parentId: String = "") {
        showLoading()
        val requestBodyMap = HashMap<String, String>()
        requestBodyMap["method"] = "getDep"
        requestBodyMap["service"] = "regService"
        requestBodyMap["orgId"] = mOrgId
        // An empty parentId asks for top-level departments; for example, requestDep("12") sends
        // parentIdIsNull=N and parentId=12 instead.
        if (StringUtils.isEmpty(parentId)) { // 科室
            requestBodyMap["parentIdIsNull"] = "Y"
        } else {
            requestBodyMap["parentIdIsNull"] = "N"
            requestBodyMap["parentId"] = parentId
        }
        requestBodyMap["status"] = "C"
        // Asks for rows 0 to 1000 in a single request, with no further paging.
        requestBodyMap["MIN_ROWS"] = "0"
        requestBodyMap["MAX_ROWS"] = "1000"

        this.getData(requestBodyMap, DepResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val depList = (successResult as DepResult).depList

                // The same parentId decides which list is filled. A top-level response fills the
                // left list and chains a second request for the first department's children. An
                // empty list leaves the right list unchanged.
                if (StringUtils.isEmpty(parentId)) {

                    mChooseDepAdapter.setList(depList)
                    if (depList.isNotEmpty()) {
                        requestDep(depList[0].DEP_ID.toString())
                    }
                } else {
                    mChildDepAdapter.setList(depList)
                }
            }

            // Failures are ignored, so both lists keep their previous contents.
            override fun onError(exception: Throwable) {

            }

            override fun onError() {

            }
        })
    }

    /*
     * 获取科室下面的医生
     *
     */
    private fun getDepDoctorList(depID: String) {
        showLoading()
        val requestBodyMap = HashMap<String, String>()
        requestBodyMap["service"] = "consultService"
        requestBodyMap["method"] = "getDoctorList"
        requestBodyMap["depId"] = depID
        requestBodyMap["serviceStatus"] = "Y"
        requestBodyMap["status"] = "C"

        this.getData(requestBodyMap, StaffInfoResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val result = successResult as StaffInfoResult
                // Each successful fetch refills the popup and shows it again for the newly tapped
                // department.
                mDocPopView.setDocData(result.doctors)
                mDocPopView.showPopupWindow()
            }

            override fun onError(exception: Throwable) {

            }

            override fun onError() {

            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_dep_or_doc
    }

    companion object {
        /**
         * Used as the request code when the caller passes none; callers should match it in
         * onActivityResult.
         */
        private const val REQUEST_CHOOSE_DEP_DOC = 100

        private const val ORG_ID_KEY = "ORG_ID_KEY"

        fun startChooseDepOrDocActivity(
            activity: BaseActivity,
            orgId: String,
            requestCode: Int = REQUEST_CHOOSE_DEP_DOC
        ) {
            val bundle = arrayOf(
                ORG_ID_KEY to orgId
            ).toBundle()
            val intent = Intent(activity, ChooseDocForFzActivity::class.java)
            intent.putExtras(bundle)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
