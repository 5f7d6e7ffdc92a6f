/*
 * Lets the user pick a staff member, either by browsing a two-level department tree or by
 * searching by name, and returns the choice to the launching screen. initEvent wires up the left
 * (parent) and right (child) department lists and calls requestDep() to load them. Tapping a child
 * department or submitting a search calls getDepDoctorList, which fills and shows the popup.
 * Tapping a staff row checks the pick, asks for confirmation, and finishes with RESULT_OK.
 * initEvent reads mDocPopView, so afterCreate must run first.
 */
package com.yx.hospitalonline.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kongzue.dialog.util.BaseDialog
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.DepResult
import com.yx.hospitalonline.bean.result.StaffInfoResult
import com.yx.hospitalonline.ui.im.adapter.ChooseDepAdapter
import com.yx.hospitalonline.utils.KYDialogUtils
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.onEditorListener
import com.yx.hospitalonline.utils.setEditOnEditorActionListener
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.view.basepop.RecomentDoctorPopView

class ChooseNurseActivity : BaseActivity() {

    companion object {
        private const val ORG_ID_KEY = "ORG_ID_KEY"
        private const val ID_KEY = "ID_KEY"
        private const val TYPE_KEY = "TYPE_KEY"
        /**
         * Every string passed here must be supplied, because afterCreate reads each extra with !!.
         * The caller receives the chosen staff bean under the "data" extra of the result for the
         * given request code.
         */
        fun startChooseNurseActivity(
            mActivity: BaseActivity,
            orgId: String,
            receiveId: String,
            type: String,
            _requestCode: Int = REQUEST_CHOOSE_DEP_DOC,
        ) {
            val intent = Intent(mActivity, ChooseNurseActivity::class.java)
            intent.putExtras(arrayOf(ORG_ID_KEY to orgId, ID_KEY to receiveId, TYPE_KEY to type).toBundle())
            mActivity.startActivityForResult(intent, _requestCode)
        }

        private const val REQUEST_CHOOSE_DEP_DOC = 100
    }

    lateinit var mDocPopView: RecomentDoctorPopView
    lateinit var mChooseDepAdapter: ChooseDepAdapter
    lateinit var mChildDepAdapter: ChooseDepAdapter
    private var currentSelectDep: DepResult.DepBean? = null
    var mOrgId = ""
    var mNurseId = ""
    var mType = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_choose_nurse
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        // Throws if the activity was started without all three extras.
        mOrgId = intent.getStringExtra(ORG_ID_KEY)!!
        mNurseId = intent.getStringExtra(ID_KEY)!!
        mType = intent.getStringExtra(TYPE_KEY)!!
        initTitleBar("选择医护")
        mDocPopView = RecomentDoctorPopView(mActivity)
        mDocPopView.findViewById<TextView>(R.id.tv_select_title).text = "选择医护"
        // An empty submit only shows a toast. Otherwise the search is by name across departments,
        // so an empty depID is passed. The keyboard closes in both cases.
        findViewById<EditText>(R.id.edit_search).setEditOnEditorActionListener(object : onEditorListener {
            override fun onEditor() {
                if (findViewById<EditText>(R.id.edit_search).text.isNullOrEmpty()) {
                    toast("请输入搜索内容")
                } else {
                    getDepDoctorList("", findViewById<EditText>(R.id.edit_search).text.toString())
                }
                closeSoftInput()
            }
        })
        findViewById<EditText>(R.id.edit_search).hint = "搜索医护姓名"
    }

    override fun initEvent() {
        mChooseDepAdapter = ChooseDepAdapter()
        // Row 0 starts highlighted because the first top-level load automatically fetches the
        // children of item 0.
        mChooseDepAdapter.selectPosition(0)
        mChooseDepAdapter.isParent(true)
        findViewById<RecyclerView>(R.id.rv_left_view).layoutManager =
            LinearLayoutManager(mActivity)
        findViewById<RecyclerView>(R.id.rv_left_view).adapter = mChooseDepAdapter

        mChildDepAdapter = ChooseDepAdapter()
        mChildDepAdapter.isParent(false)
        findViewById<RecyclerView>(R.id.rv_right_view).layoutManager =
            LinearLayoutManager(mActivity)
        findViewById<RecyclerView>(R.id.rv_right_view).adapter = mChildDepAdapter

        mChooseDepAdapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            val data = adapter.getItem(position) as DepResult.DepBean
            mChooseDepAdapter.selectPosition(position)
            // Clears the child highlight, since the right list is about to be replaced with the
            // new parent's children.
            mChildDepAdapter.selectPosition(-1)
            requestDep(data.DEP_ID.toString())
        }
        mChildDepAdapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            val data = adapter.getItem(position) as DepResult.DepBean
            currentSelectDep = data
            mChildDepAdapter.selectPosition(position)
            getDepDoctorList(data.DEP_ID.toString(), "")
        }
        mDocPopView.mRecomentAdapter.setOnItemClickListener { adapter, view, position ->
            val staffBean =
                adapter.getItem(position) as StaffInfoResult.StaffInfoBean
            // When mType is "1", the pick must differ from mNurseId, the other staff already
            // chosen. For any other type, it must differ from the logged-in user.
            if (mType == "1") {
                if (mNurseId == staffBean.STAFF_ID.toString()) {
                    toast("上门医护和陪同医护不能是同一人，请重新选择")
                    return@setOnItemClickListener
                }
            } else {
                val user = getUser()
                if (user?.STAFF_ID.toString() == staffBean.STAFF_ID.toString()) {
                    toast("不能转单给自己，请重新选择")
                    return@setOnItemClickListener
                }
            }

            KYDialogUtils.showMessageDialog(
                this,
                message = "确定选择 ${staffBean.STAFF_NAME} 医护吗?",
                cancelText = "取消"
            ).setOnOkButtonClickListener { _: BaseDialog?, _: View? ->
                intent.putExtra("data", staffBean)
                setResult(Activity.RESULT_OK, intent)
                mDocPopView.dismiss()
                back()
                false
            }
        }
        requestDep()
    }

    /**
     * 获取科室
     *
     */
    fun requestDep(parentId: String = "") {
        // An empty parentId loads top-level departments (parentIdIsNull=Y). For example,
        // requestDep("12") sends parentIdIsNull=N and parentId=12 instead.
        showLoading()
        val map = HashMap<String, Any>()
        map["method"] = "getDep"
        map["service"] = "regService"
        map["orgId"] = mOrgId
        if (StringUtils.isEmpty(parentId)) {
            map["parentIdIsNull"] = "Y"
        } else {
            map["parentIdIsNull"] = "N"
            map["parentId"] = parentId
        }
        map["status"] = "C"
        map["MIN_ROWS"] = "0"
        // Requests rows 0 to 1000 in a single call, with no paging.
        map["MAX_ROWS"] = "1000"
        getData(map, DepResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val datas = (successResult as DepResult).depList
                // A top-level result replaces the left list and chains a second request for the
                // children of its first entry. If the list is empty, no child request is made and
                // the right list keeps its old contents.
                if (StringUtils.isEmpty(parentId)) {
                    mChooseDepAdapter.setList(datas)
                    if (datas.isNotEmpty()) {
                        requestDep(datas[0].DEP_ID.toString())
                    }
                } else {
                    mChildDepAdapter.setList(datas)
                }
            }

            // Both error callbacks do nothing, so the lists keep whatever they last showed.
            override fun onError() {}

            override fun onError(e: Throwable) {}
        })
    }

    /**
     * 获取科室下的医护
     *
     */
    private fun getDepDoctorList(depID: String, searchStr: String) {
        showLoading()
        val map = HashMap<String, Any>()
        map["service"] = "consultService"
        map["method"] = "getDoctorList"
        // A non-empty searchStr takes precedence. In that case depId is not sent at all and depID
        // is ignored.
        if (searchStr.isEmpty()) {
            map["depId"] = depID  //根据科室ID
        } else {
            map["staffName"] = searchStr
        }
        // Sent as a list, so only staff whose expert type is "2" or "3" are requested.
        map["expertTypes"] = arrayListOf("2", "3")
        map["status"] = "C"
        val user = getUser()
        // The organisation comes from the logged-in user rather than from mOrgId. If there is no
        // user, this sends the string "null".
        map["orgId"] = user?.ORG_ID.toString()
        map["isActive"] = "1" //只查有效的医护
        getData(map, StaffInfoResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val datas = (successResult as StaffInfoResult).doctors
                // The confirm button is hidden because choosing happens by tapping a row, which is
                // handled by the adapter listener set in initEvent.
                mDocPopView.findViewById<TextView>(R.id.tv_select_confirm).visibility = View.GONE
                // Each successful query replaces the popup's data and shows it again.
                mDocPopView.setDocData(datas)
                mDocPopView.showPopupWindow()
            }

            override fun onError() {}

            override fun onError(e: Throwable) {}
        })
    }

}
