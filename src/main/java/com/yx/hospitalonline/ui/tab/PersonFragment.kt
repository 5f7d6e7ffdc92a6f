/*
 * Builds the signed-in user's profile page, with a header (avatar, name, department, hospital),
 * fixed shortcut entries for orders, wallet and settings, and a recycler list of menu rows whose
 * content depends on the user's role. The role comes from getUser(), which is read again on each
 * decision, through EXPERT_TYPE and, for type "5", RATES_TYPE. initEvent sets up the recycler, has
 * initData fill it from parallel title/icon resource arrays, and then wires every click handler.
 * The item click listener maps positions back to screens, so its indices must stay in step with
 * the order of those arrays. A switch icon stores a boolean in the "is_gh" preferences file under
 * key "gh" and offers to restart the app so that the value takes effect.
 */
package com.yx.hospitalonline.ui.tab

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.TypedArray
import android.net.Uri
import android.os.Bundle
import android.os.Process
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.gyf.immersionbar.ImmersionBar
import com.kongzue.dialog.v3.CustomDialog
import com.mob.tools.utils.DH
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseFragment
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.info.PersonListBean
import com.yx.hospitalonline.ui.SCWebViewActivity
import com.yx.hospitalonline.ui.inspection.ReceptionListActivity
import com.yx.hospitalonline.ui.inspection.ReceptionListForNurseActivity
import com.yx.hospitalonline.ui.message.MyGroupActivity
import com.yx.hospitalonline.ui.order.HLMyOrderActivity
import com.yx.hospitalonline.ui.order.HLMyOrderForPlatformActivity
import com.yx.hospitalonline.ui.order.MyGroupOrderActivity
import com.yx.hospitalonline.ui.order.MyOrderActivity
import com.yx.hospitalonline.ui.order.MyOrderForPlatformActivity
import com.yx.hospitalonline.ui.person.AuthActivity
import com.yx.hospitalonline.ui.person.DocBaseInfoActivity
import com.yx.hospitalonline.ui.person.MyWalletActivity
import com.yx.hospitalonline.ui.person.ServiceManageActivity
import com.yx.hospitalonline.ui.person.SettingActivity
import com.yx.hospitalonline.ui.person.VisitSetActivity
import com.yx.hospitalonline.ui.person.adapter.PersonListAdapter
import com.yx.hospitalonline.ui.person.evaluation.MyEvaluationActivity
import com.yx.hospitalonline.utils.IRecyclerManager
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.load
import com.yx.hospitalonline.view.CircleImageView

class PersonFragment : BaseFragment(), IRecyclerManager {
    /**
     * Both recycler members are lazy so that nothing is created or looked up before the fragment
     * has a view; requireView() throws IllegalStateException if it is read earlier.
     */
    override val mCommonRecyclerAdapter: CommonRecyclerAdapter<PersonListBean> by lazy {
        PersonListAdapter()
    }
    override val mRecyclerView: RecyclerView by lazy {
        requireView().findViewById<RecyclerView>(R.id.rv_person_view)
    }
    /**
     * Each title array pairs with the icon array of the same prefix by index: row i takes title i
     * and icon i. getResourceId(index, 0) yields 0 when the icon array has no resource at that
     * index.
     */
    private val mTitleArr: Array<String> by lazy {
        resources.getStringArray(R.array.person_title)
    }
    private val mIconArr: TypedArray by lazy {
        resources.obtainTypedArray(R.array.person_icon)
    }

    private val mNurseTitleArr: Array<String> by lazy {
        resources.getStringArray(R.array.nurse_person_title)
    }
    private val mNurseIconArr: TypedArray by lazy {
        resources.obtainTypedArray(R.array.nurse_person_icon)
    }

    private val mPtTitleArr: Array<String> by lazy {
        resources.getStringArray(R.array.pt_person_title)
    }
    private val mPtIconArr: TypedArray by lazy {
        resources.obtainTypedArray(R.array.pt_person_icon)
    }

    /**
     * initData only appends to this list and never clears it, so it holds a single set of rows
     * only while initData runs once per fragment instance.
     */
    private val mPersonList: MutableList<PersonListBean> = mutableListOf()
    override fun isImmersionBarEnabled(): Boolean
        = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_person_layout
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        // titleBar() offsets tv_content1 by the status bar height, so the header is not drawn
        // under the bar.
        ImmersionBar.with(this)
            .navigationBarColor(R.color.colorTransparent)
            .keyboardEnable(true)
            .titleBar(requireView().findViewById<TextView>(R.id.tv_content1))
            .init()
    }

    /**
     * Chooses which resource pair fills mPersonList and which of the doctor or nurse shortcut
     * blocks is visible, then hands the list to the adapter.
     */
    private fun initData() {
        val user = getUser()
        // Only the exact string "1" counts as verified. A null user or any other status shows the
        // unverified label.
        if (user?.ID_AUTH_STATUS == "1") {
            requireView().findViewById<TextView>(R.id.tv_authentication).text = "已认证"
        } else {
            requireView().findViewById<TextView>(R.id.tv_authentication).text = "未认证"
        }
        // For example, EXPERT_TYPE "2" adds the nurse rows, hides ll_doctor_layout, shows
        // ll_nurse_layout and falls through to setNewInstance at the end. Types "1" and "4" do the
        // same with the doctor arrays and the opposite visibility.
        when (getUser()?.EXPERT_TYPE) {
            "1", "4" -> {
                mTitleArr.forEachIndexed { index, title ->
                    mPersonList.add(
                        PersonListBean(mIconArr.getResourceId(index, 0), title)
                    )
                }
                requireView().findViewById<LinearLayout>(R.id.ll_doctor_layout).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ll_nurse_layout).visibility = View.GONE
            }
            "2", "3" -> {
                mNurseTitleArr.forEachIndexed { index, title ->
                    mPersonList.add(
                        PersonListBean(mNurseIconArr.getResourceId(index, 0), title)
                    )
                }
                requireView().findViewById<LinearLayout>(R.id.ll_doctor_layout).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_nurse_layout).visibility = View.VISIBLE
            }
            "5" -> {
                // RATES_TYPE "16" and "18" build identical rows. Any other rates type adds nothing
                // and leaves both blocks as the layout defines them, so the list stays empty.
                if (getUser()?.RATES_TYPE == "16") {
                    mPtTitleArr.forEachIndexed { index, title ->
                        mPersonList.add(
                            PersonListBean(mPtIconArr.getResourceId(index, 0), title)
                        )
                    }
                    requireView().findViewById<LinearLayout>(R.id.ll_doctor_layout).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ll_nurse_layout).visibility = View.GONE
                } else if (getUser()?.RATES_TYPE == "18") {
                    mPtTitleArr.forEachIndexed { index, title ->
                        mPersonList.add(
                            PersonListBean(mPtIconArr.getResourceId(index, 0), title)
                        )
                    }
                    requireView().findViewById<LinearLayout>(R.id.ll_doctor_layout).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ll_nurse_layout).visibility = View.GONE
                }
                // The "5" and else branches set the adapter data and return themselves, so the
                // final setNewInstance runs only for types "1" to "4". A null user or an unknown
                // type gives an empty list.
                mCommonRecyclerAdapter.setNewInstance(mPersonList)
                return
            }
            else -> {
                mCommonRecyclerAdapter.setNewInstance(mPersonList)
                return
            }
        }
        mCommonRecyclerAdapter.setNewInstance(mPersonList)
    }

    override fun initEvent() {
        // The recycler is set up before initData passes rows to the adapter.
        initRecycler(mActivity)
        initData()

        requireView().findViewById<LinearLayout>(R.id.ll_doc_info).click {
            activity?.jumpToPage<DocBaseInfoActivity>()
        }

        requireView().findViewById<TextView>(R.id.tv_setting).click {
            activity?.jumpToPage<SettingActivity>()
        }

        // Nurse types hide the prescription-order entry. Its click handler is still attached below
        // but cannot be reached while the view is gone.
        if (getUser()?.EXPERT_TYPE == "2" || getUser()?.EXPERT_TYPE == "3") {
            requireView().findViewById<TextView>(R.id.tv_prescription_order).visibility = View.GONE
        }

        // Platform users (type "5") open the platform order list, and all other types open the
        // reception list.
        requireView().findViewById<TextView>(R.id.tv_prescription_order).click {
            if (getUser()?.EXPERT_TYPE == "5") {
                activity?.jumpToPage<HLMyOrderForPlatformActivity>()
            } else {
                activity?.jumpToPage<ReceptionListActivity>()
            }

        }

        requireView().findViewById<TextView>(R.id.tv_yzgl).click {
            activity?.jumpToPage<ReceptionListForNurseActivity>()
        }

        requireView().findViewById<TextView>(R.id.tv_physician_order).click {
            if (getUser()?.EXPERT_TYPE == "5") {
                activity?.jumpToPage<MyOrderForPlatformActivity>()
            } else {
                activity?.jumpToPage<MyOrderActivity>()
            }
        }

        requireView().findViewById<TextView>(R.id.tv_tddd).click {
            activity?.jumpToPage<MyGroupOrderActivity>()
        }

        requireView().findViewById<TextView>(R.id.tv_nurse_tddd).click {
            activity?.jumpToPage<MyGroupOrderActivity>()
        }

        requireView().findViewById<TextView>(R.id.tv_service_wallet).click {
            activity?.jumpToPage<MyWalletActivity>()
        }

        // The position here is the row index in mPersonList, so it follows the order of the
        // resource array used by initData. For types "1" and "4", position 4 opens the help page
        // and 5 dials. For "2" and "3", position 4 dials. Positions without a branch, and users
        // whose type matches no branch, get no action.
        mCommonRecyclerAdapter.setOnItemClickListener { _, _, position ->
            when (getUser()?.EXPERT_TYPE) {
                "1", "4" -> {
                    when (position) {
                        0 -> {
                            activity?.jumpToPage<ServiceManageActivity>()
                        }
                        1 -> {
                            activity?.jumpToPage<MyGroupActivity>()
                        }
                        2 -> {
                            activity?.jumpToPage<VisitSetActivity>()
                        }
                        3 -> {
                            activity?.jumpToPage<MyEvaluationActivity>()
                        }
                        4 -> {
                            SCWebViewActivity.startWebActivity(
                                context = mActivity,
                                url = "https://help-feedback.example/help-feedback.html"
                            )
                        }
                        5 -> {
                            // ACTION_DIAL only opens the dialer with the number filled in and does
                            // not place the call, so no call permission is required.
                            val intent = Intent(Intent.ACTION_DIAL)
                            val data = Uri.parse("tel:" + "4000000000")
                            intent.data = data
                            startActivity(intent)
                        }
                    }
                }
                "2", "3" -> {
                    when (position) {
                        0 -> {
                            activity?.jumpToPage<ServiceManageActivity>()
                        }
                        1 -> {
                            activity?.jumpToPage<MyGroupActivity>()
                        }
                        2 -> {
                            activity?.jumpToPage<VisitSetActivity>()
                        }
                        3 -> {
                            activity?.jumpToPage<MyEvaluationActivity>()
                        }
                        4 -> {
                            val intent = Intent(Intent.ACTION_DIAL)
                            val data = Uri.parse("tel:" + "4000000000")
                            intent.data = data
                            startActivity(intent)
                        }
                    }
                }
                "5" -> {
                    // The "16" and "18" rates types share one three-row mapping: 0 opens groups, 1
                    // opens evaluations and 2 dials. Other rates types have no rows, so nothing is
                    // handled.
                    if (getUser()?.RATES_TYPE == "16") {
                        when (position) {
                            0 -> {
                                activity?.jumpToPage<MyGroupActivity>()
                            }
                            1 -> {
                                activity?.jumpToPage<MyEvaluationActivity>()
                            }
                            2 -> {
                                val intent = Intent(Intent.ACTION_DIAL)
                                val data = Uri.parse("tel:" + "4000000000")
                                intent.data = data
                                startActivity(intent)
                            }
                        }
                    } else if (getUser()?.RATES_TYPE == "18") {
                        when (position) {
                            0 -> {
                                activity?.jumpToPage<MyGroupActivity>()
                            }
                            1 -> {
                                activity?.jumpToPage<MyEvaluationActivity>()
                            }
                            2 -> {
                                val intent = Intent(Intent.ACTION_DIAL)
                                val data = Uri.parse("tel:" + "4000000000")
                                intent.data = data
                                startActivity(intent)
                            }
                        }
                    }

                }
            }
        }
        requireView().findViewById<TextView>(R.id.tv_authentication).click {
            activity?.jumpToPage<AuthActivity>()
        }

        requireView().findViewById<TextView>(R.id.tv_hldd).click {
            activity?.jumpToPage<HLMyOrderActivity>()
        }

        requireView().findViewById<TextView>(R.id.tv_zxdd).click {
            activity?.jumpToPage<MyOrderActivity>()
        }

        requireView().findViewById<TextView>(R.id.tv_wdqb).click {
            activity?.jumpToPage<MyWalletActivity>()
        }

        requireView().findViewById<ImageView>(R.id.iv_gh).click {
            // The flag defaults to false when it has never been stored. It is flipped, saved and
            // shown on the icon before the dialog opens, so confirming only has to restart the
            // app, while cancelling must write the old value back.
            var gh = SPUtils.getInstance("is_gh").getBoolean("gh", false)
            gh = !gh
            SPUtils.getInstance("is_gh").put("gh", gh)
            setGh(gh)
            CustomDialog.show(
                mActivity,
                R.layout.view_dialog_search_patient_layout
            ) { dialog, view ->
                view.findViewById<TextView>(R.id.tv_patient).text = "新设置需要重启App才能生效"
                view.findViewById<TextView>(R.id.tv_zwsts).text = "提示"
                view.findViewById<TextView>(R.id.tv_recommed).text = "确定"
                view.findViewById<TextView>(R.id.tv_not_recommed).text = "取消"
                view.findViewById<TextView>(R.id.tv_recommed).click {
                    // The dialog is dismissed before the restart starts the launcher activity with
                    // CLEAR_TOP and kills the current process. The fresh process then reads the
                    // saved flag from the start. If no launch intent is found, the process is
                    // still killed without a relaunch.
                    dialog.doDismiss()
                    // Relaunch the app so the new setting takes effect
                    val intent =
                        mActivity.packageManager.getLaunchIntentForPackage(DH.SyncMtd.getApplication().packageName)
                    intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent?.let { startActivity(it) }
                    Process.killProcess(Process.myPid())
                }
                // Cancelling leaves the app running with the stored flag and the icon both back at
                // their state from before the tap.
                view.findViewById<TextView>(R.id.tv_not_recommed).click {
                    // gh holds the new value here, so saving !gh puts back the value from
                    // before the tap.
                    SPUtils.getInstance("is_gh").put("gh", !gh)
                    setGh(!gh)
                    dialog.doDismiss()
                }
            }

        }
        // On setup the icon shows the stored value, so it matches the preference before any tap.
        setGh(SPUtils.getInstance("is_gh").getBoolean("gh", false))
    }

    /**
     * Fills the header from the current user. With a null user the run block is skipped and the
     * header keeps its layout defaults.
     */
    override fun lazyLoad(startLoad: Boolean) {
        super.lazyLoad(startLoad)
        getUser()?.run {
            requireView().findViewById<CircleImageView>(R.id.civ_header).load(STAFF_ICON)
            requireView().findViewById<TextView>(R.id.tv_user_name).text = STAFF_NAME
            // Platform users (type "5") see no department or verification label. Every other type
            // gets both labels made visible, and the department line joins two fields with a bar,
            // for example DEP_NAME "Surgery" and STAFF_TYPE_NAME "Nurse" give "Surgery|Nurse".
            if (getUser()?.EXPERT_TYPE == "5") {
                requireView().findViewById<TextView>(R.id.tv_dep_name).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_authentication).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tv_dep_name).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_authentication).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_dep_name).text = "$DEP_NAME|$STAFF_TYPE_NAME"
            }
            requireView().findViewById<TextView>(R.id.tv_hospital_name).text = ORG_NAME
        }
    }

    /**
     * Only swaps the switch image. Reading and saving the flag is left to the callers.
     */
    private fun setGh(isGh: Boolean) {
        if (isGh) {
            requireView().findViewById<ImageView>(R.id.iv_gh).setImageResource(R.drawable.ic_switch_on)
        } else {
            requireView().findViewById<ImageView>(R.id.iv_gh).setImageResource(R.drawable.ic_switch_off)
        }
    }
}

// Starts the given activity, adding a new task when not started from an activity
private inline fun <reified T : Activity> Context.jumpToPage() {
    // Every call in this fragment goes through activity?, so while the fragment is detached and
    // activity is null, the tap does nothing.
    val intent = Intent(this, T::class.java)
    // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws an
    // exception, which is why the flag is added only in that case.
    if (this !is Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    startActivity(intent)
}
