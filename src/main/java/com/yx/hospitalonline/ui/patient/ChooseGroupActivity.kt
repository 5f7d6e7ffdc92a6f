/*
 * Shows the staff user's patient groups in a paged list and works in one of two modes chosen by an
 * intent flag. In edit mode, tapping a group opens EditGroupActivity. In choose mode, tapping a
 * group only marks it as selected. getGroup fetches one page on each refresh or load-more and
 * re-marks the group whose id came in with the intent. Adding or editing a group comes back with
 * request code 200, which triggers a refresh. In choose mode, the title bar's right button moves
 * the patient relation to the selected group and returns that group to the caller.
 */
package com.yx.hospitalonline.ui.patient

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.widget.Button
import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PatientGroupResult
import com.yx.hospitalonline.bean.result.PatientGroupResult.PatientGroupBean
import com.yx.hospitalonline.ui.patient.adapter.ChooseGroupAdapter
import com.yx.hospitalonline.utils.PatientUtil
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.view.TitleBarView
import java.util.HashMap

class ChooseGroupActivity : BaseRecyclerActivity() {
    /**
     * Read from the intent in initEvent; false hides the right button and makes taps open the
     * group editor instead of selecting.
     */
    private var IS_CHOOSE_GROUP = false//是否可以选中
    var mGroupID = ""
    /**
     * Set either by a tap or by getGroup when a loaded group matches mGroupID; rightClick checks
     * isInitialized before reading it.
     */
    lateinit var mCurrentSelectItem: PatientGroupBean
    var mRelId = ""

    companion object {
        /**
         * 是否可以选中
         */
        val IS_CHOOSE_GROUP_KEY = "IS_CHOOSE_GROUP_KEY"

        /**
         * 分组id
         */
        val GROUP_BEAN_KEY = "GROUP_BEAN_KEY"

        /**
         * 关系id
         */
        val REL_KEY = "REL_KEY"
    }

    private val mChooseGroupAdapter: ChooseGroupAdapter by lazy {
        ChooseGroupAdapter()
    }

    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return mChooseGroupAdapter
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_group
    }

    override fun initEvent() {
        // Defaults to false, so a launch without this extra opens in edit mode.
        IS_CHOOSE_GROUP = intent.getBooleanExtra(IS_CHOOSE_GROUP_KEY, false)
        if (!IS_CHOOSE_GROUP) {
            findViewById<TitleBarView>(R.id.titleView).setRightVisibi(false)
            mChooseGroupAdapter.setEdit(false)
            initTitleBar("编辑分组")
        } else {
            initTitleBar("选择分组")
            mChooseGroupAdapter.setEdit(true)
            // The incoming group id lets the list preselect the patient's current group, and the
            // relation id is what rightClick sends to the server.
            mGroupID = intent.getStringExtra(GROUP_BEAN_KEY)
            mRelId = intent.getStringExtra(REL_KEY)
        }
        mBaseQuickAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position)
            mCurrentSelectItem = item as PatientGroupBean
            if (!IS_CHOOSE_GROUP) {
                startActivityForResult(
                    Intent(this, EditGroupActivity::class.java)
                        .putExtras(toBundle("GROUP_KEY" to mCurrentSelectItem)),
                    200
                )
            } else {
                // Only moves the highlight; nothing is sent until the right button is pressed.
                mChooseGroupAdapter.setSelectPosition(position)
            }
        }

        findViewById<Button>(R.id.btn_add).click {
            startActivityForResult(
                Intent(this, PatientInputCommonActivity::class.java).putExtras(
                    toBundle(
                        "type" to R.string.string_add_group
                    )
                ), 200
            )
        }
        // Loads the first page once the mode and listeners are set up.
        onRefresh()
    }

    fun getGroup() {
        val map = HashMap<String, String>()
        map["service"] = "clinicService"
        map["method"] = "getPatientGroup"
        map["staffUserId"] = getUser()?.USER_ID.toString()
        map["ORDER_BY_DESC"] = "ASC"
        // The row window is derived from the page, e.g. mPage 2 with mNormalCount 10 gives
        // MIN_ROWS 20 and MAX_ROWS 30.
        map["MIN_ROWS"] = (mPage * mNormalCount).toString()
        map["MAX_ROWS"] = (mPage * mNormalCount + mNormalCount).toString()
        map["ORDER_BY_MENU"] = "ORDERR_NO"
        getData(map, PatientGroupResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val data = (successResult as PatientGroupResult).patientGroups
                fillData(data)
                // After fillData the adapter can hold earlier pages too, so the offset turns a
                // page index into an adapter position, e.g. 25 rows after appending 5 gives offset
                // 20, and a match at index 3 selects position 23.
                val offset = mChooseGroupAdapter.data.size - data.size
                data.forEachIndexed { index, patientGroupBean ->
                    if (patientGroupBean.GROUP_ID.equals(mGroupID)) {
                        mChooseGroupAdapter.setSelectPosition(offset + index)
                        mCurrentSelectItem = patientGroupBean
                    }
                }
            }

            // Failures are ignored here, so the list keeps whatever it already shows.
            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })

    }

    override fun onRefresh() {
        super.onRefresh()
        getGroup()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        getGroup()
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the editor and the add screen are started with 200, so a successful add or edit
        // reloads the list.
        if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            onRefresh()
        }
    }

    override fun rightClick() {
        super.rightClick()
        // No group has been chosen or preselected yet, e.g. the list never loaded, so the network
        // error message is shown.
        if (!this::mCurrentSelectItem.isInitialized) {
            toast(getString(R.string.msg_error_network))
            return
        }
        // Picking the group the patient is already in returns without a request and leaves the
        // screen open.
        if (mGroupID == mCurrentSelectItem.GROUP_ID) {
            Log.d("选择分组","未改变分组")
            return
        }
        showLoading()
        PatientUtil.movePatientToGroup(
            this,
            mCurrentSelectItem.GROUP_ID,
            mRelId,
            object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>?) {
                    // The chosen bean goes back under GROUP_BEAN_KEY in the launching intent,
                    // replacing the id string that was read from that key at start.
                    intent.putExtra(
                        GROUP_BEAN_KEY,
                        mCurrentSelectItem
                    )
                    setResult(Activity.RESULT_OK, intent)
                    back()
                }

                override fun onError() {
                }

                override fun onError(e: Throwable?) {
                }
            })
    }
}
