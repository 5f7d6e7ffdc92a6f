/*
 * Lets a doctor find a patient and open an order screen for them, either by typing a name or phone
 * number or by scanning a patient QR code. A typed query goes through searchPatient to the
 * userService lookup, and the returned list fills the recycler; tapping a row opens
 * CreateMEOrderActivity with that patient's details. The scan path asks for camera permission,
 * starts ScanPatientActivity for a result, then onActivityResult repeats the lookup by patient id
 * and opens the same order screen. getMcDz checks for an open consultation order and either goes
 * on to startAc(userInfo), which opens QuickPrescribingActivity after a confirm dialog, or offers
 * to jump to the chat. mType starts as "2" and picks both the prompt text and the TYPE extra
 * passed on.
 */
package com.yx.hospitalonline.ui.patient

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.base.BaseRecyclerFragment
import com.yx.hospitalonline.base.CommonConfig
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.McDzResult
import com.yx.hospitalonline.bean.result.WorkBenchPatientResult
import com.yx.hospitalonline.bean.result.WorkBenchPatientResult.PatientBean
import com.yx.hospitalonline.ui.im.IMManager
import com.yx.hospitalonline.ui.medicineequipment.CreateMEOrderActivity
import com.yx.hospitalonline.ui.message.ScanPatientActivity
import com.yx.hospitalonline.ui.patient.adapter.WorkBenchSearchAdapter
import com.yx.hospitalonline.ui.workbench.QuickPrescribingActivity
import com.yx.hospitalonline.utils.KYDialogUtils
import com.yx.hospitalonline.utils.PermissionTool
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.onEditorListener
import com.yx.hospitalonline.utils.setEditOnEditorActionListener
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.http.HttpUtils
import io.rong.imlib.model.Conversation

class WorkBenchSearchFragment : BaseRecyclerFragment() {

    /**
     * Mode flag compared with "1" and "2" in getMcDz and startAc(userInfo); it starts at "2" and
     * this class never reassigns it.
     */
    private var mType: String = "2"
    /**
     * Set from StringUtils.isPhone on each editor action, and read by searchPatient to decide
     * whether the query is sent as a phone number or as a name.
     */
    private var isPhone: Boolean = false
    /**
     * Holds the latest search result; each successful search replaces the whole list rather than
     * appending to it.
     */
    var mPatientList: MutableList<PatientBean> = mutableListOf()
    /**
     * Returns a new fragment with no arguments set.
     */
    fun newInstance(): WorkBenchSearchFragment {
        return WorkBenchSearchFragment()
    }

    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return WorkBenchSearchAdapter()
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }

    override fun initEvent() {
        // Pull-to-refresh is disabled; in this class the list is filled only by searchPatient's
        // callback.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isEnabled = false
        mEmptyView.setEmptyContent("请搜索患者或扫描\n患者二维码")
        mEmptyView.setEmptyImage(R.drawable.ic_empty_yx)
        // The IME action runs the search. The text is checked for phone format first, so isPhone
        // is set before searchPatient reads it, and the soft keyboard is closed afterwards.
        requireView().findViewById<EditText>(R.id.edit_search).setEditOnEditorActionListener(object : onEditorListener {
            override fun onEditor() {
                isPhone = StringUtils.isPhone(
                    requireView().findViewById<EditText>(R.id.edit_search).text.toString()
                )
                searchPatient(
                    requireView().findViewById<EditText>(R.id.edit_search).text.toString()
                )
                closeSoftInput()
            }
        })

        // Tapping a result opens the order screen directly, without the getMcDz check. The
        // patient's name, sex, age and ids are copied into an IMExtraBean passed as EXTRA_BEAN,
        // and PATIENT_USER_ID carries USERID.
        mBaseQuickAdapter.setOnItemClickListener { adapter, view, i ->
            val bean = mBaseQuickAdapter.getItem(i) as PatientBean
            var bean1 = IMExtraBean()
            bean1.name = bean.NAME
            bean1.sex = bean.SEX
            bean1.age = bean.AGE
            bean1.patientId = bean.PATIENTID
            bean1.userId = bean.USERID
            activity?.let {
                val intent = Intent(it, CreateMEOrderActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtras(arrayOf<Pair<String, Any?>>("IS_HL" to false,"TARGET_ID" to "","PATIENT_USER_ID" to bean.USERID,
                    "DIAGNOSTIC_KEY" to "","EXTRA_BEAN" to bean1).toBundle())
                it.startActivity(intent)
            }
        }
        // The scan icon goes through the camera-permission path in startAc().
        requireView().findViewById<ImageView>(R.id.iv_scan).click {
            startAc()
        }

    }

    /**
     * 获取复诊问诊订单
     */
    fun getMcDz(userInfo: PatientBean) {
        // Copies the activity reference into a local, so the callbacks and dialogs below use the
        // value held when the request was made.
        val mActivity = mActivity
        getData(requestMcDzParam(userInfo.USERID),
            McDzResult::class.java,object : HttpUtils.onNetworkListener{


            override fun onSuccess(successResult: BaseResult<*>?) {
                val list = (successResult as McDzResult).dzList
                // Only the first order is checked, because requestMcDzParam asks for at most one
                // row. An empty list means there is no order, so the patient goes straight to the
                // confirm dialog.
                if (list.isNotEmpty()) {
                    val bean = list[0]
                    // Any status other than C or D lets prescribing go on. For example, STATUS R
                    // calls startAc(userInfo), while C or D shows the blocking prompt instead.
                    if (bean.STATUS != "C" && bean.STATUS != "D") {
                        startAc(userInfo)
                    } else {
                        // The prompt text depends on mType; any value other than "1" or "2" shows
                        // nothing.
                        if(mType == "1"){
                            val dialog = KYDialogUtils.showMessageDialog(mActivity, message = "您与该患者有正在进行中的问诊订单，结束后才能进行快速处方", cancelText = "取消")
                            // OK opens the chat for that order. It uses a group conversation when
                            // RY_GROUP_ID contains an underscore, and otherwise a private one with
                            // the patient's USERID.
                            dialog.setOnOkButtonClickListener { baseDialog, v ->
                                if (bean.RY_GROUP_ID.contains("_")) {
                                    IMManager.getInstance().startConversationIM(mActivity,
                                        Conversation.ConversationType.GROUP, bean.RY_GROUP_ID, userInfo.NAME, IMExtraBean())
                                } else {
                                    IMManager.getInstance().startConversationIM(mActivity,
                                        Conversation.ConversationType.PRIVATE, userInfo.USERID, userInfo.NAME, IMExtraBean())
                                }
                                return@setOnOkButtonClickListener false
                            }.setCancelable(false)
                        }else if(mType == "2"){

                            val dialog = KYDialogUtils.showMessageDialog(mActivity, message = "您与该患者有正在进行中的问诊订单，结束后才能进行药械开单", cancelText = "取消")
                            dialog.setOnOkButtonClickListener { baseDialog, v ->
                                if (bean.RY_GROUP_ID.contains("_")) {
                                    IMManager.getInstance().startConversationIM(mActivity,
                                        Conversation.ConversationType.GROUP, bean.RY_GROUP_ID, userInfo.NAME, IMExtraBean())
                                } else {
                                    IMManager.getInstance().startConversationIM(mActivity,
                                        Conversation.ConversationType.PRIVATE, userInfo.USERID, userInfo.NAME, IMExtraBean())
                                }
                                return@setOnOkButtonClickListener false
                            }.setCancelable(false)
                        }

                    }
                } else {//无订单信息
                    startAc(userInfo)
                }
            }

            // Both error callbacks are empty, so a failed request leaves the screen unchanged and
            // shows no message.
            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }
        })
    }

    /**
     * Selects orders for this patient (opUserId) and the logged-in staff member, filtered by the
     * listed statuses and order types, with rows 0 to 1. If getUser() returns null, the ?. call
     * yields null and toString() sends the text "null" as staffId.
     */
    private fun requestMcDzParam(userId: String): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        map["service"] = "dzService"
        map["method"] = "getMcDz"
        map["statusList"] = "C,R,J,D"
        map["opUserId"] = userId
        map["dzTypeList"] = "DZ_ZX_TXT,DZ_FZ"
        map["staffId"] = getUser()?.STAFF_ID.toString()
        map["MIN_ROWS"] = "0"
        map["MAX_ROWS"] = "1"
        return map
    }

    /**
     * 搜索患者
     */
    private fun searchPatient(name: String) {
        val map = HashMap<String, Any>()
        map["service"] = "userService"
        map["method"] = "getPatientByNameOrPhone"
        // Exactly one of phone or name is sent, chosen by isPhone from the last editor action.
        if (isPhone) {
            map["phone"] = name
        } else {
            map["name"] = name
        }

        getData(map,
            WorkBenchPatientResult::class.java,object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>?) {
                    val result = successResult as WorkBenchPatientResult
                    // Replaces the stored list and hands it to the base class's fillData for
                    // display.
                    mPatientList = result.list
                    fillData(mPatientList)
                }

                override fun onError() {

                }

                override fun onError(e: Throwable?) {

                }
            })
    }

    /**
     * This asks the doctor to confirm a follow-up patient before opening QuickPrescribingActivity.
     * Cancelling does nothing.
     */
    private fun startAc(userInfo: PatientBean) {

        KYDialogUtils.showKYDialog(mActivity, "请确认患者为复诊患者？",R.layout.view_dialog_search_patient_layout,
            "取消","已确认",object : KYDialogUtils.IDialogClickListener{
                override fun onOkClickListener() {
                    // The TYPE extra mirrors mType, and both branches pass PATIENTID as
                    // QUICK_PATIENT_INFO_KEY. For any other mType, confirming starts nothing.
                    if(mType == "1"){
                        activity?.let {
                            val intent = Intent(it, QuickPrescribingActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.putExtras(arrayOf<Pair<String, Any?>>("QUICK_PATIENT_INFO_KEY" to userInfo.PATIENTID,"TYPE" to "1").toBundle())
                            it.startActivity(intent)
                        }
                    }else if(mType == "2"){
                        activity?.let {
                            val intent = Intent(it, QuickPrescribingActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.putExtras(arrayOf<Pair<String, Any?>>("QUICK_PATIENT_INFO_KEY" to userInfo.PATIENTID,"TYPE" to "2").toBundle())
                            it.startActivity(intent)
                        }
                    }
                }

                override fun onCancelkListener() {

                }

            })
    }

    /**
     * 申请相机权限后打开扫码页
     */
    fun startAc() {
        val permissions = arrayOf(
            Manifest.permission.CAMERA,
        )
        // mActivity must be an AppCompatActivity for this cast; any other type throws
        // ClassCastException.
        PermissionTool.requestPermission(mActivity as AppCompatActivity,
            object : PermissionTool.PermissionQuestListener {
                override fun onGranted() {
                    val intent = Intent()
                    intent.setClass(mActivity, ScanPatientActivity::class.java)
                    // SCAN_REQUEST_CODE must match the request code checked in onActivityResult,
                    // or the scan result is ignored.
                    startActivityForResult(intent,CommonConfig.SCAN_REQUEST_CODE)
                }

                // Text handed to PermissionTool for the case where the camera permission is
                // permanently denied.
                override fun onAlwaysDeniedData(): String {
                    return "扫描二维码需要打开相机权限"
                }

                // A plain denial does nothing, so the scanner is not opened.
                override fun onDenied(data: List<String>) {}
            },
            *permissions
        )
    }


    override fun getLayoutId(): Int
        = R.layout.fragment_search_patient

    override fun isImmersionBarEnabled(): Boolean {
        return false
    }

    /**
     * 返回二维码
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful scan with request code SCAN_REQUEST_CODE is handled. A cancelled scan
        // or a missing result string does nothing.
        if(resultCode== Activity.RESULT_OK && requestCode== CommonConfig.SCAN_REQUEST_CODE){
            // The scanned text is used as a patient id, not as a name or phone, in the same
            // getPatientByNameOrPhone lookup.
            val s = data?.getStringExtra(ScanPatientActivity.RESULT_SCAN_KEY)
            if(s != null){
                val map = HashMap<String, Any>()
                map["service"] = "userService"
                map["method"] = "getPatientByNameOrPhone"
                map["patientId"] = s
                getData(map,
                    WorkBenchPatientResult::class.java,object : HttpUtils.onNetworkListener {
                        override fun onSuccess(successResult: BaseResult<*>?) {
                            val list = (successResult as WorkBenchPatientResult).list
                            // The first match gets the same extras as a tapped search row. An
                            // empty list shows a not-found message through the host activity,
                            // which the cast requires to be a BaseActivity.
                            if (list.size>0){
                                var bean = IMExtraBean()
                                bean.name = list[0].NAME
                                bean.sex =list[0].SEX
                                bean.age = list[0].AGE
                                bean.patientId = list[0].PATIENTID
                                bean.userId = list[0].USERID
                                activity?.let {
                                    val intent = Intent(it, CreateMEOrderActivity::class.java)
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    intent.putExtras(arrayOf<Pair<String, Any?>>("IS_HL" to false,"TARGET_ID" to "","PATIENT_USER_ID" to list[0].USERID,
                                        "DIAGNOSTIC_KEY" to "","EXTRA_BEAN" to bean).toBundle())
                                    it.startActivity(intent)
                                }
                            }else{
                                (mActivity as BaseActivity).showNetMessageDialog("未查询到就诊人")
                            }
                        }

                        // Lookup failures are silent here as well.
                        override fun onError() {
                        }

                        override fun onError(e: Throwable?) {
                        }
                    })
            }
        }
    }
}
