package com.yx.hospitalonline.ui.patient

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.McDzResult
import com.yx.hospitalonline.bean.result.WorkBenchPatientResult
import com.yx.hospitalonline.ui.im.IMManager
import com.yx.hospitalonline.ui.medicineequipment.CreateMEOrderActivity
import com.yx.hospitalonline.ui.patient.adapter.WorkBenchSearchPatientAdapter
import com.yx.hospitalonline.ui.workbench.QuickPrescribingActivity
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.KYDialogUtils
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.entryActivity
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.onEditorListener
import com.yx.hospitalonline.utils.setEditOnEditorActionListener
import com.yx.hospitalonline.view.TJEmptyView
import io.rong.imlib.model.Conversation
import kotlinx.android.synthetic.main.activity_search_patient.*
import java.util.HashMap

/**
 * Patient search screen with two modes: it runs a name or phone search, lists the matches, and on
 * an item click either starts a quick prescription or opens an order form for the chosen patient.
 */
class WorkBenchSearchPatientActivity : BaseRecyclerActivity() {
    /**
     * Recomputed on each search from the typed text, and read by searchPatient to choose between
     * the "phone" and "name" request keys.
     */
    private var isPhone = false
    /**
     * Read from the TYPE extra. "1" leads to the quick-prescription checks, "2" opens
     * CreateMEOrderActivity, and any other value makes item clicks do nothing.
     */
    private var mType = "1"

    /**
     * Replaced by the result list after every search, or by an empty list when the request fails.
     */
    var mPatientList: MutableList<WorkBenchPatientResult.PatientBean> = ArrayList()
    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return WorkBenchSearchPatientAdapter()
    }

    override fun initEvent() {

        mType = intent.getStringExtra(TYPE);
        // Pull-to-refresh is disabled, so the list only fills through an explicit search from the
        // keyboard action.
        swipeLayout.isEnabled = false

        edit_search.hint = "请输入患者姓名"


        // 隐藏空白页
        empty_view.visibility = View.GONE

        // isPhone is set before searchPatient runs, because searchPatient reads it to build the
        // request.
        edit_search.setEditOnEditorActionListener(object : onEditorListener {
            override fun onEditor() {
                isPhone = StringUtils.isPhone(edit_search.text.toString())
                searchPatient(edit_search.text.toString())
                closeSoftInput()
            }
        })

        tv_cancel.click {
            back()
        }

        mBaseQuickAdapter.setOnItemClickListener { adapter, view, position ->
            val userInfo = mBaseQuickAdapter.getItem(position) as WorkBenchPatientResult.PatientBean
            if (mType == "1") {
                // Patients under six are blocked. AGE "5" shows the notice, while "6" or an empty
                // AGE goes on to the open-order check.
                if (!userInfo.AGE.isNullOrEmpty() && userInfo.AGE.toInt() < 6) {
                    CustomDialog.show(this, R.layout.view_net_ref_layout){ dialog, v ->
                        run {
                            var tv_btn = v.findViewById<TextView>(R.id.tv_btn)
                            var tv_hint = v.findViewById<TextView>(R.id.tv_hint)
                            tv_hint.text = "6岁以下儿童暂时不能开具处方！"

                            tv_btn.click {
                                dialog.doDismiss()
                            }
                        }
                    }
                } else {
                    // The prescription confirmation only appears after the server check in
                    // getMcDz.
                    getMcDz(this, userInfo!!)
                }

            } else if (mType == "2") {

                // Copies the patient's identity into the extra bean that the order screen
                // receives.
                var extraBean = IMExtraBean()
                extraBean.name = userInfo.NAME
                extraBean.sex = userInfo.SEX
                extraBean.age = userInfo.AGE
                extraBean.patientId = userInfo.PATIENTID
                extraBean.userId = userInfo.USERID

                // The conversation target and diagnostic key are passed as empty strings, so the
                // order screen gets the patient only through EXTRA_BEAN.
                entryActivity<CreateMEOrderActivity>(
                    "IS_HL" to false,
                    "TARGET_ID" to "",
                    "DIAGNOSTIC_KEY" to "",
                    "EXTRA_BEAN" to extraBean
                )
                // Closes this search screen so that going back from the order screen skips it.
                back()
            }
        }

    }

    /**
     * Requests at most one consultation order between the current staff member and this patient.
     * Status C or D opens a dialog that offers to jump to the chat. Any other status, or no order,
     * goes to startAc. Both error callbacks are empty, so a failed request leaves the screen
     * unchanged.
     */
    fun getMcDz(mActivity: BaseActivity, userInfo: WorkBenchPatientResult.PatientBean) {
        mActivity.getData(
            requestMcDzParam(userInfo.USERID),
            McDzResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onError(e: Throwable) {

                }

                override fun onError() {

                }

                override fun onSuccess(successResult: BaseResult<*>?) {
                    var mResult = successResult as McDzResult
                    // No matching order means nothing blocks a quick prescription, so the
                    // confirmation dialog opens directly.
                    if (mResult.dzList.isNotEmpty()) {

                        var item = mResult.dzList[0]
                        // The request also asks for statuses R and J, but only C and D block. An
                        // order in R or J still reaches startAc.
                        if ("C" == item.STATUS || "D" == item.STATUS) {
                            KYDialogUtils.showMessageDialog(
                                mActivity,
                                message = "您与该患者有正在进行中的问诊订单，结束后才能进行快速处方",
                                cancelText = "取消"
                            ).setOnOkButtonClickListener { baseDialog, v ->
                                if (item.RY_GROUP_ID.contains("_")) {
                                    // A group id that contains "_" opens the group conversation
                                    // under that id. Otherwise a private chat opens with the
                                    // patient's user id.
                                    IMManager.instance.startConversationIM(
                                        mActivity,
                                        Conversation.ConversationType.GROUP,
                                        item.RY_GROUP_ID,
                                        userInfo.NAME,
                                        IMExtraBean()
                                    )
                                } else {
                                    IMManager.instance.startConversationIM(
                                        mActivity,
                                        Conversation.ConversationType.PRIVATE,
                                        userInfo.USERID,
                                        userInfo.NAME,
                                        IMExtraBean()
                                    )
                                }
                                false
                            }.setCancelable(false);
                        } else {
                            this@WorkBenchSearchPatientActivity.startAc(userInfo)
                        }


                    } else {
                        this@WorkBenchSearchPatientActivity.startAc(userInfo)
                    }
                }
            })


    }


    /**
     * 查询与该患者进行中的问诊订单参数
     */
    private fun requestMcDzParam(userId: String): HashMap<String, Any> {
        // MIN_ROWS 0 and MAX_ROWS 1 limit the reply to the first row, which is the only one
        // getMcDz inspects.
        val map = HashMap<String, Any>()
        map["service"] = "dzService"
        map["method"] = "getMcDz"
        map["statusList"] = "C,R,J,D"
        map["opUserId"] = userId
        // Only these two consultation types count as an open order.
        map["dzTypeList"] = "DZ_ZX_TXT,DZ_FZ"
        map["staffId"] = getUser()?.STAFF_ID.toString()
        map["MIN_ROWS"] = "0"
        map["MAX_ROWS"] = "1"
        return map
    }

    private fun searchPatient(str: String) {
        val pMap: HashMap<String, Any> = HashMap()
        pMap["service"] = "userService"
        pMap["method"] = "getPatientByNameOrPhone"
        // Exactly one of "phone" or "name" is sent, depending on whether the input matched
        // StringUtils.isPhone.
        if (isPhone) {
            pMap["phone"] = str
        } else {
            pMap["name"] = str
        }

        getData(pMap, WorkBenchPatientResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                mPatientList =
                    (successResult as WorkBenchPatientResult).list

                fillData(mPatientList)

                // Checks the adapter's data after fillData, not the raw result, to decide whether
                // the empty view should show.
                if (mBaseQuickAdapter.data.size > 0) {
                    empty_view.visibility = View.GONE
                } else {
                    empty_view.visibility = View.VISIBLE
                }
                // All three callbacks end with onLoadComplete(true), so the loading state closes
                // whether the search succeeds or fails.
                onLoadComplete(true)
            }

            override fun onError(e: Throwable) {
                // Clearing the list on failure removes the previous search's rows instead of
                // leaving them on screen.
                mPatientList = ArrayList()
                fillData(mPatientList)
                empty_view.visibility = View.VISIBLE
                onLoadComplete(true)
            }

            override fun onError() {
                mPatientList = ArrayList()
                fillData(mPatientList)
                empty_view.visibility = View.VISIBLE
                onLoadComplete(true)
            }
        })
    }

    /**
     * Shows the patient's name, sex, age and account in a confirmation dialog. Confirm opens
     * QuickPrescribingActivity with the patient id, then closes this screen and the dialog. Cancel
     * only dismisses the dialog.
     */
    fun startAc(userInfo: WorkBenchPatientResult.PatientBean) {
        CustomDialog.build(
            mActivity,
            R.layout.view_dialog_sure
        ) { dialog, v ->
            var tv_name = v.findViewById<TextView>(R.id.tv_name)
            var tv_sex = v.findViewById<TextView>(R.id.tv_sex)
            var tv_age = v.findViewById<TextView>(R.id.tv_age)
            var tv_phone = v.findViewById<TextView>(R.id.tv_phone)
            var btn_quick = v.findViewById<TextView>(R.id.tv_ok)
            var btn_cancel = v.findViewById<TextView>(R.id.tv_cancel)


            tv_name.text = userInfo.NAME
            tv_sex.text = CommonUtils.sex2Str(userInfo.SEX)
            // AGE "30" is displayed as "30岁".
            tv_age.text = userInfo.AGE + "岁"
            // The phone field shows the ACCT value.
            tv_phone.text = userInfo.ACCT

            btn_quick.setOnClickListener {
                entryActivity<QuickPrescribingActivity>("QUICK_PATIENT_INFO_KEY" to userInfo.PATIENTID)
                back()
                dialog.doDismiss()
            }

            btn_cancel.setOnClickListener {
                dialog.doDismiss()
            }
        }.setCancelable(false).show()
    }


    companion object {
        /**
         * Intent extra key whose value sets mType.
         */
        const val TYPE = "TYPE"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search_patient
    }

    /**
     * Returns false so the base class leaves the empty view to this screen's search callbacks.
     */
    override fun recyclerEmptyVisibility(): Boolean {
        return false
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }

}
