/*
 * Builds the work-bench tab as a three-column grid of shortcut tiles, whose titles, icons and
 * click actions depend on the logged-in user's EXPERT_TYPE and, for type "5", RATES_TYPE. Each
 * branch in initEvent fills the shared adapter from a string array plus a matching icon array, and
 * binds a click listener keyed by grid position. For user type "1", the first tile opens a popup,
 * and one popup choice reaches startAc only after a rates request. startAc opens a camera scanner
 * whose result returns through onActivityResult to ScanManager. getUserPatient, getMcDz and
 * jumpOpenPres chain network checks on a patient before opening QuickPrescribingActivity.
 */
package com.yx.hospitalonline.ui.tab

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.TypedArray
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.base.BaseFragment
import com.yx.hospitalonline.base.CommonConfig
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.info.WorkBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.ConsultRatesResult
import com.yx.hospitalonline.bean.result.McDzResult
import com.yx.hospitalonline.bean.result.UserPatientResult
import com.yx.hospitalonline.ui.followup.FollowUpCenterActivity
import com.yx.hospitalonline.ui.humanresource.HumanResourcesActivity
import com.yx.hospitalonline.ui.humanresource.MessageListActivity
import com.yx.hospitalonline.ui.im.IMManager
import com.yx.hospitalonline.ui.im.MedicalEquipActivity
import com.yx.hospitalonline.ui.message.QuickReplyListActivity
import com.yx.hospitalonline.ui.message.ScanActivity
import com.yx.hospitalonline.ui.order.HLVisitOrderActivity
import com.yx.hospitalonline.ui.patient.WorkBenchSearchPatientActivity
import com.yx.hospitalonline.ui.prescription.SearchMedicineActivity
import com.yx.hospitalonline.ui.workbench.QuickPrescribingActivity
import com.yx.hospitalonline.utils.IRecyclerManager
import com.yx.hospitalonline.utils.IdCard
import com.yx.hospitalonline.utils.KYDialogUtils
import com.yx.hospitalonline.utils.PermissionTool
import com.yx.hospitalonline.utils.ScanManager
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.view.TitleBarView
import com.yx.hospitalonline.view.basepop.CommonBtnPopView
import io.rong.imlib.model.Conversation

/**
 * Supplies mRecyclerView and mCommonRecyclerAdapter to IRecyclerManager, so initRecycler in
 * afterCreate can wire the grid without further setup here.
 */
class WorkBenchFragment : BaseFragment(), IRecyclerManager {
    /**
     * Holds the popup entries copied from mList in initEvent; it is handed to mPopView when the
     * first type "1" tile is tapped.
     */
    private val mData: MutableList<String> = mutableListOf()

    /**
     * Popup labels, read on first use, so the fragment must be attached to a context by then.
     */
    private val mList: Array<String> by lazy {
        resources.getStringArray(R.array.quick_pres_pop)
    }
    /**
     * Built lazily with mActivity, so only the first tile tap of a type "1" user creates the
     * popup.
     */
    internal val mPopView: CommonBtnPopView by lazy {
        CommonBtnPopView(mActivity)
    }
    /**
     * Icons matched by index to R.array.WorkList; the same index that names a tile picks its icon.
     */
    private val mIconArr: TypedArray by lazy {
        resources.obtainTypedArray(R.array.work_icon)
    }

    //陪同人icon
    private val mPTIconArr: TypedArray by lazy {
        resources.obtainTypedArray(R.array.pt_icon)
    }

    //护士Icon
    private val mNurseIconArr: TypedArray by lazy {
        resources.obtainTypedArray(R.array.work_icon_nurse)
    }
    /**
     * Icons matched by index to R.array.AccNurseWorkList, used only by initAccNurseWorkList.
     */
    private val mAccNurseIconArr: TypedArray by lazy {
        resources.obtainTypedArray(R.array.work_icon_nurse_acc)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_work_layout
    }

    /**
     * Lazy lookup through requireView, so it must not be touched before the fragment's view exists
     * or it throws.
     */
    override val mRecyclerView: RecyclerView by lazy {
        requireView().findViewById(R.id.recycler_work)
    }
    /**
     * Each WorkBean supplies one tile: its icon resource id goes into the image view and its title
     * into the text view of item_work_bench.
     */
    override val mCommonRecyclerAdapter: CommonRecyclerAdapter<WorkBean> by lazy {
        object : CommonRecyclerAdapter<WorkBean>(R.layout.item_work_bench) {
            override fun easyConvert(holder: BaseViewHolder, item: WorkBean) {
                holder.setImageResource(R.id.rc_ext_plugin_icon, item.icon)
                holder.setText(R.id.rc_ext_plugin_title, item.title)
            }
        }
    }

    /**
     * Sets up the grid and the status-bar styling once the view exists; tile data is added later
     * in initEvent.
     */
    override fun afterCreate(savedInstanceState: Bundle?) {
        // A span count of 3 lays the tiles out three per row, so six tiles make two rows.
        initRecycler(mActivity, GridLayoutManager(mActivity, 3))
        // Registers the title bar with the immersion bar so the title view is kept clear of the
        // status bar.
        mImmersionBar.titleBar(requireView().findViewById<TitleBarView>(R.id.titleView)).init()
    }

    override fun initEvent() {
        // mData is appended to, not replaced, each time initEvent runs.
        mList.forEach {
            mData.add(it)
        }
        // A null user or an EXPERT_TYPE other than "1", "2", "3" or "5" matches no branch, so the
        // grid stays empty and only the title-bar action below is wired.
        when (getUser()?.EXPERT_TYPE) {
            "1" -> {
                // Tiles are added in array order, and the click positions below rely on that
                // order: position 0 is the first string of WorkList.
                resources.getStringArray(R.array.WorkList).forEachIndexed { index, s ->
                    mCommonRecyclerAdapter.addData(WorkBean(s, mIconArr.getResourceId(index, 0)))
                }
                // Positions 0 to 5 are handled; a longer WorkList would show extra tiles that do
                // nothing on tap.
                mCommonRecyclerAdapter.setOnItemClickListener { adapter, view, position ->
                    when (position) {
                        0 -> {
                            // The popup receives the whole mData list each time the tile is
                            // tapped.
                            mPopView.addData(mData)
                            mPopView.showPopupWindow()
                            // The popup's own position index chooses between opening patient
                            // search (0) and checking the rates (1).
                            mPopView.setPopItemClick { adapter, view, position ->
                                when (position) {
                                    0 -> {
                                        val extras = arrayOf<Pair<String, Any?>>("TYPE" to "1")
                                        activity?.let {
                                            // Starts from the host activity with request code -1;
                                            // a negative code asks Android for no result, so this
                                            // fragment's onActivityResult is not called for it.
                                            it.startActivityForResult(
                                                Intent(it, WorkBenchSearchPatientActivity::class.java)
                                                    .putExtras(extras.toBundle()), -1
                                            )
                                        }
                                        mPopView.dismiss()
                                    }
                                    // Asks the server for the staff member's rates before the
                                    // camera scanner may be opened; the loading indicator stays
                                    // until onSuccess or the no-argument onError hides it.
                                    1 -> {
                                        showLoading()
                                        getData(requestParam(),
                                            ConsultRatesResult::class.java, object : HttpUtils.onNetworkListener {
                                                override fun onSuccess(
                                                    successResult: BaseResult<*>?
                                                ) {
                                                    dismissLoading()
                                                    mPopView.dismiss()
                                                    // The loop below starts the scanner only for an
                                                    // entry whose RATES_TYPE is "4" and whose STATUS is
                                                    // "C". For example, entries [{"2"}, {"4", "C"}] set
                                                    // isOpenFz and call startAc once, while [{"2"}]
                                                    // leaves isOpenFz false and shows the toast.
                                                    val rates = (successResult as ConsultRatesResult).consultRatesList
                                                    if (rates.isNullOrEmpty()) {
                                                        toast("未开通复诊服务")
                                                    } else {
                                                        var isOpenFz = false
                                                        rates.forEach { item ->
                                                            if ("4" == item.RATES_TYPE) {
                                                                isOpenFz = true
                                                            }
                                                            if (item.RATES_TYPE == "4") {
                                                                if (item.STATUS != "C") {
                                                                    toast("未开通复诊服务")
                                                                } else {
                                                                    startAc()
                                                                }
                                                            }
                                                        }
                                                        // Covers a non-empty list that has no entry of type
                                                        // "4" at all.
                                                        if (!isOpenFz) {
                                                            toast("未开通复诊服务")
                                                        }
                                                    }

                                                }

                                                override fun onError(e: Throwable?) {
                                                }

                                                // Only this overload clears the loading indicator;
                                                // the popup stays open on failure.
                                                override fun onError() {
                                                    dismissLoading()
                                                }

                                            })
                                    }
                                }
                            }
                        }
                        // The tile positions in this when match the order of the strings in
                        // R.array.WorkList, so reordering that array changes which screen each
                        // tile opens.
                        1 -> {
                            activity?.let {
                                it.launchActivity<FollowUpCenterActivity>()
                            }
                        }
                        2 -> {
                            val extras = arrayOf<Pair<String, Any?>>(
                                QuickReplyListActivity.IS_EDIT_KEY to false,
                            )
                            activity?.let {
                                it.launchActivity<QuickReplyListActivity>(*extras)
                            }
                        }
                        3 -> {
                            activity?.let {
                                it.launchActivity<HumanResourcesActivity>()
                            }
                        }
                        // Shows a tip dialog first; MedicalEquipActivity opens only when the
                        // tv_recommed view in that dialog is tapped, and the same tap closes the
                        // dialog.
                        4 -> {
                            CustomDialog.build(
                                mActivity,
                                R.layout.view_dialog_tips_layout
                            ) { dialog, v ->
                                v.findViewById<TextView>(R.id.tv_tips_content).text =
                                    "此服务只能为患者开具第一、二类药械，如需开具三类药械，请与相应患者走复诊流程"
                                val okTextView = v.findViewById<TextView>(R.id.tv_recommed)
                                okTextView.click {
                                    activity?.let {
                                        it.launchActivity<MedicalEquipActivity>()
                                    }
                                    dialog.doDismiss()
                                }
                            }.show()
                        }
                        5 -> {
                            activity?.let {
                                it.launchActivity<SearchMedicineActivity>()
                            }
                        }
                    }
                }
            }
            "2", "3" -> {
                // Types "2" and "3" share one tile set, built in initAccNurseWorkList.
                initAccNurseWorkList()
            }
            "5" -> {
                // Type "5" needs RATES_TYPE "16" or "18" to get tiles; any other value leaves the
                // grid empty.
                if (getUser()?.RATES_TYPE == "16") {
                    // Icons come from mNurseIconArr by the same index, so both arrays must stay in
                    // the same order.
                    resources.getStringArray(R.array.NurseWorkList).forEachIndexed { index, s ->
                        mCommonRecyclerAdapter.addData(
                            WorkBean(
                                s,
                                mNurseIconArr.getResourceId(index, 0)
                            )
                        )
                    }
                    // Only two positions act here; position 0 is follow-up and position 1 is quick
                    // replies, the reverse of the "18" branch below.
                    mCommonRecyclerAdapter.setOnItemClickListener { adapter, view, position ->
                        when (position) {
                            0 -> {
                                activity?.let {
                                    it.launchActivity<FollowUpCenterActivity>()
                                }
                            }
                            1 -> {
                                val extras = arrayOf<Pair<String, Any?>>(
                                    QuickReplyListActivity.IS_EDIT_KEY to false,
                                )
                                activity?.let {
                                    it.launchActivity<QuickReplyListActivity>(*extras)
                                }
                            }
                        }
                    }
                } else if (getUser()?.RATES_TYPE == "18") {
                    // Builds the "18" tile set from PTList with icons from mPTIconArr at matching
                    // indexes.
                    resources.getStringArray(R.array.PTList).forEachIndexed { index, s ->
                        mCommonRecyclerAdapter.addData(
                            WorkBean(
                                s,
                                mPTIconArr.getResourceId(index, 0)
                            )
                        )
                    }
                    // Position 0 opens quick replies in read-only mode, since IS_EDIT_KEY is
                    // false, and position 1 opens FollowUpCenterActivity.
                    mCommonRecyclerAdapter.setOnItemClickListener { adapter, view, position ->
                        when (position) {
                            0 -> {
                                val extras = arrayOf<Pair<String, Any?>>(
                                    QuickReplyListActivity.IS_EDIT_KEY to false,
                                )
                                activity?.let {
                                    it.launchActivity<QuickReplyListActivity>(*extras)
                                }
                            }
                            1 -> {
                                activity?.let {
                                    it.launchActivity<FollowUpCenterActivity>()
                                }
                            }
                        }
                    }
                }
            }
        }
        // Bound for every user type, including those for which the grid stays empty.
        requireView().findViewById<TitleBarView>(R.id.titleView).setRightOnClickListener {
            activity?.let {
                it.launchActivity<MessageListActivity>()
            }
        }
    }

    /**
     * Fills the grid for types "2" and "3" from AccNurseWorkList, taking each tile's icon from the
     * same index in mAccNurseIconArr.
     */
    private fun initAccNurseWorkList() {
        resources.getStringArray(R.array.AccNurseWorkList).forEachIndexed { index, s ->
            mCommonRecyclerAdapter.addData(WorkBean(s, mAccNurseIconArr.getResourceId(index, 0)))
        }
        // Positions 0 to 4 are handled; position 0 opens HLVisitOrderActivity and positions 1 to 4
        // open the same screens as positions 1 to 4 of the type "1" grid.
        mCommonRecyclerAdapter.setOnItemClickListener { adapter, view, position ->
            when (position) {
                0 -> {
                    activity?.let {
                        it.launchActivity<HLVisitOrderActivity>()
                    }
                }
                1 -> {
                    activity?.let {
                        it.launchActivity<FollowUpCenterActivity>()
                    }
                }
                2 -> {
                    val extras = arrayOf<Pair<String, Any?>>(
                        QuickReplyListActivity.IS_EDIT_KEY to false,
                    )
                    activity?.let {
                        it.launchActivity<QuickReplyListActivity>(*extras)
                    }
                }
                3 -> {
                    activity?.let {
                        it.launchActivity<HumanResourcesActivity>()
                    }
                }
                // Same tip dialog as the type "1" grid; the equipment screen opens only from the
                // dialog's tv_recommed view.
                4 -> {
                    CustomDialog.build(
                        mActivity,
                        R.layout.view_dialog_tips_layout
                    ) { dialog, v ->
                        v.findViewById<TextView>(R.id.tv_tips_content).text =
                            "此服务只能为患者开具第一、二类药械，如需开具三类药械，请与相应患者走复诊流程"
                        val okTextView = v.findViewById<TextView>(R.id.tv_recommed)
                        okTextView.click {
                            activity?.let {
                                it.launchActivity<MedicalEquipActivity>()
                            }
                            dialog.doDismiss()
                        }
                    }.show()
                }
            }
        }
    }

    /**
     * Requests only the CAMERA permission through PermissionTool; the scanner opens only once it
     * is granted.
     */
    fun startAc() {
        val perms = arrayOf(Manifest.permission.CAMERA)
        PermissionTool.requestPermission(mActivity as AppCompatActivity, object : PermissionTool.PermissionQuestListener {
            override fun onGranted() {
                // Started from the fragment, not the activity, so the result is delivered to this
                // fragment's onActivityResult with SCAN_REQUEST_CODE.
                startActivityForResult(Intent().apply {
                    setClass(mActivity, ScanActivity::class.java)
                }, CommonConfig.SCAN_REQUEST_CODE)
            }

            // This text is what PermissionTool gets when the permission has been denied
            // permanently.
            override fun onAlwaysDeniedData(): String {
                return "扫描二维码需要打开相机和散光灯的权限"
            }

            // A plain denial does nothing, and the scanner stays closed.
            override fun onDenied(data: MutableList<String>?) {}
        }, *perms)
    }

    /**
     * Calls super first so the base class still sees every result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A scan that was cancelled, or a result with any other request code, is ignored here.
        if (resultCode == Activity.RESULT_OK && requestCode == CommonConfig.SCAN_REQUEST_CODE) {
            // Tags the result with "WORK_BENCH" and casts the host to BaseActivity, so the
            // fragment must sit in a BaseActivity or this cast throws.
            ScanManager.scanResult("WORK_BENCH", activity as BaseActivity, data)
        }
    }

    /**
     * Looks up one patient by id and, if the patient passes the age check, continues to getMcDz,
     * which in turn may open quick prescribing.
     */
    private fun getUserPatient(pid: String) {
        showLoading()
        val param: HashMap<String, Any> = HashMap()
        param["service"] = "userService"
        param["method"] = "getUserPatient"
        param["patientId"] = pid
        // The loading indicator is hidden in onSuccess and in the no-argument onError only.
        getData(param, UserPatientResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                dismissLoading()
                (successResult as UserPatientResult).list.let {
                    // Only the first patient in the list is checked; an empty list shows the
                    // not-found toast instead.
                    if (it.size > 0) {
                        // A null first entry skips both the age dialog and getMcDz.
                        it[0]?.let { bean ->
                            if (IdCard.getAgeByIdCard(bean.ID_CARD) < 6) {
                                KYDialogUtils.showMessageDialog(
                                    mActivity,
                                    message = "6岁以下患者不支持在线复诊开方！"
                                ).show()
                            } else {
                                getMcDz(bean)
                            }
                        }
                    } else {
                        // Reached when the server returns zero patients for the id.
                        toast("没有查询到患者")
                    }
                }
            }

            override fun onError(e: Throwable?) {
            }

            override fun onError() {
                dismissLoading()
            }

        })
    }

    /**
     * Builds the getMcDz query for one patient user and the current staff member.
     */
    private fun requestMcDzParam(userId: String): HashMap<String, Any> {
        val param: HashMap<String, Any> = HashMap()
        param["service"] = "dzService"
        param["method"] = "getMcDz"
        // Multiple statuses and types are sent as one comma-separated string.
        param["statusList"] = "C,R,J,D"
        param["opUserId"] = userId
        param["dzTypeList"] = "DZ_ZX_TXT,DZ_FZ"
        // Calling toString on a null STAFF_ID, or on a missing user, sends the text "null".
        param["staffId"] = getUser()?.STAFF_ID.toString()
        // MIN_ROWS 0 and MAX_ROWS 1 ask for at most one row, which is the only one getMcDz reads.
        param["MIN_ROWS"] = "0"
        param["MAX_ROWS"] = "1"
        return param
    }

    /**
     * Decides between opening quick prescribing at once and sending the doctor to the existing
     * conversation with this patient.
     */
    fun getMcDz(userInfo: UserPatientResult.UserPatientBean) {
        getData(requestMcDzParam(userInfo.USER_ID), McDzResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val dzList = (successResult as McDzResult).dzList
                // An empty list means no matching record, so prescribing opens directly.
                if(dzList.isNotEmpty()){
                   val bean = dzList[0]
                    // STATUS "C" or "D" on the first record blocks prescribing; for example "R" or
                    // "J" goes straight to jumpOpenPres.
                    if (bean.STATUS != "C" && bean.STATUS != "D") {
                        jumpOpenPres(userInfo)
                    } else {
                        // The dialog's ok button opens an IM chat: a RY_GROUP_ID containing "_"
                        // opens that group, otherwise a private chat with the patient's USER_ID.
                        // setCancelable(false) keeps back presses and outside taps from closing
                        // the dialog.
                        KYDialogUtils.showMessageDialog(
                            mActivity,
                            message = "您与该患者有正在进行中的问诊订单，结束后才能进行快速处方",
                            okText = "取消"
                        ).setOnOkButtonClickListener { dialog, v ->
                            IMManager.getInstance().startConversationIM(
                                mActivity,
                                if (bean.RY_GROUP_ID.contains("_")) Conversation.ConversationType.GROUP else Conversation.ConversationType.PRIVATE,
                                if (bean.RY_GROUP_ID.contains("_")) bean.RY_GROUP_ID else userInfo.USER_ID,
                                userInfo.NAME,
                                IMExtraBean()
                            )
                            false
                        }.setCancelable(false)
                    }
                }else jumpOpenPres(userInfo)
            }

            override fun onError(e: Throwable?) {
            }

            override fun onError() {

            }
        })
    }

    /**
     * Passes only the PATIENT_ID, under "QUICK_PATIENT_INFO_KEY", so QuickPrescribingActivity must
     * reload any other patient data itself.
     */
    private fun jumpOpenPres(userInfo: UserPatientResult.UserPatientBean) {
        val extras = arrayOf<Pair<String, Any?>>(
            "QUICK_PATIENT_INFO_KEY" to userInfo.PATIENT_ID
        )
        activity?.let {
            it.launchActivity<QuickPrescribingActivity>(*extras)
        }
    }

    // Starts the given activity in a new task, passing the pairs as extras
    private inline fun <reified T : Activity> Context.launchActivity(vararg pairs: Pair<String, Any?>) {
        // T is reified, so each call such as launchActivity<FollowUpCenterActivity>() names the
        // target class without passing it in.
        val intent = Intent(this, T::class.java)
        // The flag lets startActivity work from any Context, not only from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // With no pairs, the intent carries no extras bundle at all.
        if (pairs.isNotEmpty()) {
            intent.putExtras(pairs.toBundle())
        }
        this.startActivity(intent)
    }

    //复诊状态
    private fun requestParam(): HashMap<String, Any> {
        // Request map for getConsultRates; the staffId turns into "null" text when no user is
        // stored, the same as in requestMcDzParam.
        val param: HashMap<String, Any> = HashMap()
        param["service"] = "consultService"
        param["method"] = "getConsultRates"
        param["staffId"] = getUser()?.STAFF_ID.toString()
        return param
    }
}
