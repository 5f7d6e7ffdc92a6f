/*
 * Lets the user pick a department from a two-level list. With type "2" it returns the chosen
 * sub-department to the caller; with type "1" it loads that department's doctors into a popup and
 * sends a department or doctor recommendation through IMManager. afterCreate reads the extras, and
 * initEvent relies on it having run first because it reads mType and, for type "1", mDocPopView.
 * initEvent then wires both lists and calls requestDep with no parent; that call fills the left
 * list and chains a second requestDep that fills the right list with the first entry's children.
 * currentSelectDep is written by right-list taps and read by both confirm dialogs.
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
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.DepResult
import com.yx.hospitalonline.bean.result.StaffInfoResult
import com.yx.hospitalonline.ui.im.adapter.ChooseDepAdapter
import com.yx.hospitalonline.utils.KYDialogUtils
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.view.basepop.RecomentDoctorPopView

class ChooseDepOrDocActivity : BaseActivity() {

    /**
     * Right-hand list holding the children of whichever top-level department was last tapped or
     * auto-loaded.
     */
    lateinit var mChildDepAdapter: ChooseDepAdapter

    /**
     * Doctor popup, created only when mType is "1", so every use of it sits behind the same check.
     */
    lateinit var mDocPopView: RecomentDoctorPopView

    lateinit var mChooseDepAdapter: ChooseDepAdapter
    /**
     * Last sub-department tapped; while it is null, both confirm handlers skip sending and the
     * screen stays open.
     */
    private var currentSelectDep: DepResult.DepBean? = null

    /**
     * "1" means recommend to a chat target and "2" means pick and return; any other value skips
     * both branches and sets no title.
     */
    var mType = ""
    var mOrgId = ""

    /**
     * Recipient id passed to the IMManager send calls; read only for type "1".
     */
    var mTargetId = ""
    /**
     * Replaced by the caller's extra for type "1"; department and doctor fields are overwritten
     * just before each send.
     */
    var mIMExtraBean = IMExtraBean()

    override fun getLayoutId() = R.layout.activity_choose_dep_or_doc

    override fun afterCreate(savedInstanceState: Bundle?) {
        // The !! throws if the extra is absent; the companion starter always puts both the type
        // and org keys.
        mType = intent.getStringExtra(TYPE_KEY)!!
        mOrgId = intent.getStringExtra(ORG_ID_KEY)!!
        if (mType == "1") {
            initTitleBar("推荐医生")
            mTargetId = intent.getStringExtra(TARGET_ID_KEY)!!
            mIMExtraBean = intent.getSerializableExtra(IM_EXTRA_KEY)as IMExtraBean

            mDocPopView = RecomentDoctorPopView(mActivity)
            mDocPopView.findViewById<TextView>(R.id.tv_select_title).text = "选择医生"
        } else if (mType == "2") {
            initTitleBar("选择科室")
        }
    }

    override fun initEvent() {
        mChooseDepAdapter = ChooseDepAdapter()
        // Highlights row 0 up front to match requestDep, which auto-loads the children of the
        // first top-level department.
        mChooseDepAdapter.selectPosition(0)
        mChooseDepAdapter.isParent(true)
        findViewById<RecyclerView>(R.id.rv_left_view).layoutManager = LinearLayoutManager(mActivity)
        findViewById<RecyclerView>(R.id.rv_left_view).adapter = mChooseDepAdapter

        mChildDepAdapter = ChooseDepAdapter()
        mChildDepAdapter.isParent(false)
        findViewById<RecyclerView>(R.id.rv_right_view).layoutManager = LinearLayoutManager(mActivity)
        findViewById<RecyclerView>(R.id.rv_right_view).adapter = mChildDepAdapter

        mChooseDepAdapter.setOnItemClickListener { adapter, view, position ->
            val bean = adapter.getItem(position) as DepResult.DepBean
            mChooseDepAdapter.selectPosition(position)
            // Clears the child highlight because the right list is about to be replaced by the new
            // request.
            mChildDepAdapter.selectPosition(-1)
            requestDep(bean.DEP_ID.toString())
        }
        mChildDepAdapter.setOnItemClickListener { adapter, view, position ->
            val bean = adapter.getItem(position) as DepResult.DepBean
            currentSelectDep = bean
            if (mType == "1") {
                mChildDepAdapter.selectPosition(position)
                getDepDoctorList(bean.DEP_ID.toString())
            } else if (mType == "2") {
                // Type "2" puts the tapped bean under "data" in this activity's own intent and
                // returns it as the result.
                intent.putExtra("data", mChildDepAdapter.getItem(position))
                setResult(Activity.RESULT_OK, intent)
                back()
            }
        }
        if (mType == "1") {
            mDocPopView.findViewById<View>(R.id.tv_select_confirm).click {
                // This confirm button recommends the selected department as a whole rather than
                // one doctor.
                val dialog = KYDialogUtils.showMessageDialog(
                    this, message = "确定推荐 ${currentSelectDep?.DEP_NAME} 科室吗?", cancelText = "取消"
                )
                dialog.setOnOkButtonClickListener { sweetAlertDialog, s ->
                    currentSelectDep?.let { bean ->
                        mIMExtraBean.depName = bean.DEP_NAME
                        mIMExtraBean.depId = bean.DEP_ID
                        mIMExtraBean.orgId = bean.ORG_ID
                        mIMExtraBean.orgName = bean.ORG_NAME
                        IMManager.getInstance().sendRecommendDepMessage(mTargetId, mIMExtraBean, mIMExtraBean.srcType.toString(), null)
                        mDocPopView.dismiss()
                        back()
                    }
                    false
                }
            }

            mDocPopView.mRecomentAdapter.setOnItemClickListener {
                    adapter, view, position ->
                val bean = adapter.getItem(position) as StaffInfoResult.StaffInfoBean
                KYDialogUtils.showMessageDialog(
                    this, message = "确定推荐 ${bean.STAFF_NAME} 医生吗?", cancelText = "取消"
                ).setOnOkButtonClickListener { sweetAlertDialog, s ->
                    currentSelectDep?.let { item ->
                        mIMExtraBean.depName = item.DEP_NAME
                        mIMExtraBean.depId = item.DEP_ID
                        mIMExtraBean.orgId = item.ORG_ID
                        mIMExtraBean.orgName = item.ORG_NAME

                        // When the icon is empty the field keeps whatever value the extra already
                        // held.
                        if (!bean.STAFF_ICON.isNullOrEmpty()) {
                            mIMExtraBean.staffIconUrl = "https://hospital-online.example/" + bean.STAFF_ICON
                        }
                        mIMExtraBean.jobTitle = bean.STAFF_TYPE_NAME
                        mIMExtraBean.staffName = bean.STAFF_NAME
                        mIMExtraBean.staffId = bean.STAFF_ID

                        IMManager.getInstance().sendRecommendDoctorMessage(mTargetId, mIMExtraBean, mIMExtraBean.srcType.toString(), null)
                        mDocPopView.dismiss()
                        back()
                    }
                    false
                }

            }

        }

        // Starts the chain: the top-level query, whose success then fetches the first entry's
        // children.
        requestDep()
    }

    /**
     * @param parentId 上级科室ID，为空时查询一级科室
     */
    fun requestDep(parentId: String = "") {
        showLoading()
        val map = HashMap<String, String>()
        map.put("method", "getDep")
        map.put("service", "regService")
        map.put("orgId", mOrgId)
        // An empty parentId asks for top-level departments (parentIdIsNull=Y); otherwise the query
        // is N plus the given parentId.
        if (StringUtils.isEmpty(parentId)) {
            map.put("parentIdIsNull", "Y")
        } else {
            map.put("parentIdIsNull", "N")
            map.put("parentId", parentId)
        }
        map.put("status", "C")
        map.put("MIN_ROWS", "0")
        // Fetches rows 0 to 1000 in a single request, so longer lists are cut off at that bound.
        map.put("MAX_ROWS", "1000")
        getData(map, DepResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val result = successResult as DepResult
                val depList = result.depList
                // The same callback serves both lists, so parentId decides the target:
                // requestDep("") fills the left list and then calls requestDep(firstId), whose
                // result fills the right list.
                if (StringUtils.isEmpty(parentId)) {
                    mChooseDepAdapter.setList(depList)
                    // With no top-level departments, no child request is made and the right list
                    // keeps its earlier contents.
                    if (depList.isNotEmpty()) {
                        requestDep(depList[0].DEP_ID.toString())
                    }

                } else {
                    mChildDepAdapter.setList(depList)
                }
            }

            // Failures are not shown to the user; the lists simply keep their earlier contents.
            override fun onError() {
            }

            override fun onError(e: Throwable) {
            }

        })

    }

    /**
     * Called only from right-list taps when mType is "1", so mDocPopView is already built.
     */
    private fun getDepDoctorList(depID: String) {
        showLoading()
        val params = HashMap<String, String>()
        params["service"] = "consultService"
        params["method"] = "getDoctorList"
        params["depId"] = depID
        params["serviceStatus"] = "Y"
        params["status"] = "C"
        getData(
            params, StaffInfoResult::class.java, object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>) {
                    successResult as StaffInfoResult
                    // Each successful fetch replaces the popup's doctor list and opens it again
                    // for the tapped department.
                    mDocPopView.setDocData(successResult.doctors)
                    mDocPopView.showPopupWindow()
                }

                override fun onError() {
                }

                override fun onError(e: Throwable) {
                }

            })
    }

    companion object {
        private const val IM_EXTRA_KEY = "IM_EXTRA_KEY"
        private const val TARGET_ID_KEY = "TARGET_ID_KEY"
        private const val TYPE_KEY = "TYPE_KEY"
        private const val ORG_ID_KEY = "ORG_ID_KEY"
        private const val REQUEST_CHOOSE_DEP_DOC = 100
        /**
         * Builds the launch intent and starts this screen for a result; type and orgId are
         * required, targetID and the IM extra matter only for type "1", and the request code
         * defaults to 100.
         */
        fun startChooseDepOrDocActivity(
            mActivity: BaseActivity,
            targetID: String = "",
            mIMExtraBean: IMExtraBean? = null,
            type: String,
            orgId: String,
            _requestCode: Int = REQUEST_CHOOSE_DEP_DOC
        ) {

            // Extras are keyed by the private constants that afterCreate reads back.
            val pairs = arrayOf(
                TARGET_ID_KEY to targetID, IM_EXTRA_KEY to mIMExtraBean, TYPE_KEY to type, ORG_ID_KEY to orgId
            )
            val intent = Intent(mActivity, ChooseDepOrDocActivity::class.java)
            intent.putExtras(pairs.toBundle())
            mActivity.startActivityForResult(intent, _requestCode)
        }
    }
}
