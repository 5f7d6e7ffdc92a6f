/*
 * Shows the signed-in staff member's patients as a two-level tree: a leading "未分组" header for
 * patients without a group, then one header per patient group, each holding patient item nodes.
 * getGroup sends two service requests and zips their replies. Each reply is decoded through
 * resolving, and the header list built from them goes to ChoosePatientTreeAdapter, after which
 * each header's checked state is derived from its children. Tapping a header's check sets all its
 * children, then copies those states by USER_ID to the same patients under other headers. RxBus
 * registration in initEvent lets a GroupTabRefreshEvent reload the tree until onDestroy
 * unregisters it.
 */
package com.yx.hospitalonline.ui.tab

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.entity.node.BaseNode
import com.luck.picture.lib.rxbus2.RxBus
import com.luck.picture.lib.rxbus2.Subscribe
import com.luck.picture.lib.rxbus2.ThreadMode
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseFragment
import com.yx.hospitalonline.bean.ResultBody
import com.yx.hospitalonline.bean.event.GroupTabRefreshEvent
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PatientGroupResult
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.ui.message.MassMessageActivity
import com.yx.hospitalonline.ui.patient.FocusOnPatientsListActivity
import com.yx.hospitalonline.ui.patient.GroupManagementActivity
import com.yx.hospitalonline.ui.patient.KFPatientsListActivity
import com.yx.hospitalonline.ui.patient.NewPatientListActivity
import com.yx.hospitalonline.ui.patient.SearchPatientActivity
import com.yx.hospitalonline.ui.patient.VisitingPatientsListActivity
import com.yx.hospitalonline.ui.patient.adapter.ChoosePatientTreeAdapter
import com.yx.hospitalonline.ui.patient.tree.ChooseHeaderNode
import com.yx.hospitalonline.ui.patient.tree.ChoosePatientItemNode
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.setEditFocusable
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.utils.startActivityForResult
import com.yx.hospitalonline.utils.http.DESCoder
import com.yx.hospitalonline.utils.http.GsonUtil
import com.yx.hospitalonline.utils.http.GzipUtil
import com.yx.hospitalonline.utils.log.Logger

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_patient_layout2.*

class PatientFragment2 : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_patient_layout2
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        mImmersionBar.titleBar(titleView).init()
    }

    // Created once per fragment on first use and shared by initEvent, the getGroup subscriber and
    // rightClick, so all of them read and write the same node list.
    private val mChoosePatientTreeAdapter: ChoosePatientTreeAdapter by lazy {
        ChoosePatientTreeAdapter()
    }

    private val mLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(activity)
    }

    // Registration comes before anything else here, so a refresh event can reach eventGroupTabBus
    // as soon as the view is set up.
    override fun initEvent() {
        RxBus.getDefault().register(this)
        recycler_patient.adapter = mChoosePatientTreeAdapter
        recycler_patient.layoutManager = mLayoutManager
        getGroup()
        edit_search.hint = "请输入患者姓名"

        // Child-click callbacks fire only for registered view ids, so without this line the
        // tvHeaderCheck branch below never runs.
        mChoosePatientTreeAdapter.addChildClickViewIds(R.id.tvHeaderCheck)

        // All three role-dependent entries start hidden and the when below reveals only the
        // allowed ones. For example, EXPERT_TYPE "5" with RATES_TYPE "18" shows only tv_kfhz,
        // while any other type, or no user at all, leaves all three hidden.
        tv_kfhz.visibility = View.GONE
        tv_new_patient.visibility = View.GONE
        tv_visiting_patient.visibility = View.GONE

        when (getUser()?.getEXPERT_TYPE()) {
            "1" -> {

                tv_new_patient.visibility = View.VISIBLE
                tv_visiting_patient.visibility = View.VISIBLE
            }
            "2" -> {

                tv_new_patient.visibility = View.VISIBLE
                tv_visiting_patient.visibility = View.VISIBLE
            }
            "3" -> {

                tv_new_patient.visibility = View.VISIBLE
                tv_visiting_patient.visibility = View.VISIBLE
            }
            "5" -> {
                val ratesType = getUser()?.getRATES_TYPE()
                if (ratesType == "16") {

                    tv_visiting_patient.visibility = View.VISIBLE
                } else if (ratesType == "18") {
                    tv_kfhz.visibility = View.VISIBLE
                }
            }
        }


        // Tapping a header flips its flag and writes the new value into each direct child's
        // isSelect. A header whose child list is null changes only its own flag and skips the sync
        // and the refresh.
        mChoosePatientTreeAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tvHeaderCheck -> {
                    val headNode = mChoosePatientTreeAdapter.getItem(position) as ChooseHeaderNode
                    headNode.headerIsSelect = !headNode.headerIsSelect
                    if (headNode.childNode != null) {
                        val childNode = headNode.childNode as MutableList<ChoosePatientItemNode>
                        for (node in childNode) {
                            node.patient.isSelect = headNode.headerIsSelect
                        }
                        // Sync the same patients in every group and recompute each header's state
                        mChoosePatientTreeAdapter.data.forEachIndexed { index, node ->
                            if (node is ChooseHeaderNode) {
                                node.headerIsSelect
                                if (node.childNode != null) {
                                    node.childNode?.forEachIndexed { index, bn ->
                                        if (bn is ChoosePatientItemNode && childNode != null) {
                                            for (i in childNode) {
                                                // USER_IDs are compared as text. If toggling group A
                                                // selects patient X, and X also sits under group B
                                                // as a separate node, that node gets the same
                                                // isSelect, and B's header is then recomputed below.
                                                if ("${i.patient.USER_ID}" == bn.patient.USER_ID) {
                                                    bn.patient.isSelect = i.patient.isSelect
                                                }
                                            }
                                        }
                                    }
                                }
                                // A header counts as selected only if it has at least one patient
                                // item and every item is selected. For children selected true,
                                // true, false, the loop stops at the third and yields false; an
                                // empty or null child list also yields false.
                                node.headerIsSelect = if (node.childNode != null) {
                                    var result = false
                                    for (bn in node.childNode as MutableList) {
                                        if (bn is ChoosePatientItemNode) {
                                            if (!bn.patient.isSelect) {
                                                result = false
                                                break
                                            } else result = true
                                        }
                                    }
                                    result
                                } else false
                            }
                        }
                        // The whole list is refreshed, because the sync can change rows under
                        // headers other than the tapped one.
                        mChoosePatientTreeAdapter.notifyDataSetChanged()
                    }
                }
            }
        }


        tv_new_patient.click {
            activity?.startActivity<NewPatientListActivity<*>>()
        }

        tv_group_manager.click {
            activity?.startActivity<GroupManagementActivity>()
        }

        tv_kfhz.click {
            activity?.startActivity<KFPatientsListActivity<*>>()
        }


        tv_visiting_patient.click {
            // Opens the visiting-patient list with the extra "TYPE" set to "2".
            activity?.startActivity<VisitingPatientsListActivity<*>>("TYPE" to "2")
        }

        tv_focus_on.click {
            activity?.startActivity<FocusOnPatientsListActivity<*>>()
        }

        tv_qf.click {
            activity?.startActivity<MassMessageActivity>()
        }

        edit_search.setEditFocusable()
        edit_search.click {
            // Tapping the search box opens the search screen instead of typing here, passing
            // "SEARCH_KEY" as "3".
            activity?.startActivityForResult<SearchPatientActivity>(-1, "SEARCH_KEY" to "3")
        }
    }

    // Both requests carry the same staffUserId; only the group request adds the ORDER_BY_MENU sort
    // field.
    private fun getGroup() {
        val groupParams = HashMap<String, Any>()
        groupParams["service"] = "clinicService";
        groupParams["method"] = "getPatientGroup";
        // When no user is available, the safe call yields null, and toString turns it into the
        // text "null" rather than failing.
        groupParams["staffUserId"] = getUser()?.getUSER_ID().toString();
        groupParams["ORDER_BY_DESC"] = "ASC";
        groupParams["ORDER_BY_MENU"] = "ORDERR_NO";

        val relParams = HashMap<String, Any>()
        relParams["service"] = "clinicService";
        relParams["method"] = "getStaffPatientRel";
        relParams["staffUserId"] = getUser()?.getUSER_ID().toString();
        relParams["ORDER_BY_DESC"] = "ASC";


        val groupRequest = getDataLayer().userDataSource.Param(groupParams)

        val relRequest = getDataLayer().userDataSource.Param(relParams)

        // zip waits for one reply from each request and pairs them. If either request or the
        // combining function throws, onError runs and the adapter keeps its previous list.
        Observable.zip(groupRequest,
            relRequest,
            BiFunction<ResultBody, ResultBody, List<BaseNode>> { groupBody, relBody ->
                dismissLoading()
                val list = mutableListOf<BaseNode>()
                val groupResult = resolving(PatientGroupResult::class.java, groupBody, groupParams)
                val relResult = resolving(PatientRelResult::class.java, relBody, relParams)
                // resolving can return null. The cast to a non-null type then throws inside the
                // zip function, and the failure ends in onError.
                val patientGroups = (groupResult as PatientGroupResult).patientGroups
                val staffPatientRels = (relResult as PatientRelResult).staffPatientRels
                val ungroupedNodes = mutableListOf<BaseNode>()
                staffPatientRels.forEachIndexed { index, patientRelBean ->
                    if (patientRelBean.GROUP_ID.isNullOrEmpty()) {
                        // Ungrouped patients wrap a copy of their bean, while grouped patients
                        // below wrap the bean from the reply itself.
                        val doctorItemNode = ChoosePatientItemNode(patientRelBean.copy())
                        ungroupedNodes.add(doctorItemNode)
                    }
                }
                // Inserted at index 0 so the ungrouped header always comes first; its group id is
                // empty.
                list.add(0, ChooseHeaderNode(ungroupedNodes, "未分组", ""))
                // Groups keep the order of the reply. A group with no matching patients still gets
                // a header. A relation whose non-empty GROUP_ID matches no group appears under no
                // header.
                patientGroups.forEachIndexed { index, title ->
                    val groupNodes = mutableListOf<BaseNode>()
                    staffPatientRels.forEachIndexed { index, patientRelBean ->
                        if (title.GROUP_ID == patientRelBean.GROUP_ID) {
                            val doctorItemNode = ChoosePatientItemNode(patientRelBean)
                            groupNodes.add(doctorItemNode)
                        }
                    }
                    list.add(ChooseHeaderNode(groupNodes, title.GROUP_NAME, title.GROUP_ID))
                }
                list
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe(object : Observer<List<BaseNode>> {
                override fun onComplete() {
                    dismissLoading()
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(nodes: List<BaseNode>) {
                    // After the new list is set, header flags are derived with the same
                    // all-selected rule as in the click handler. An empty child list stays
                    // unselected.
                    mChoosePatientTreeAdapter.setList(nodes)
                    mChoosePatientTreeAdapter.data.forEachIndexed { index, node ->
                        node as ChooseHeaderNode
                        node.headerIsSelect = if (node.childNode != null) {
                            var result = false
                            for (bn in node.childNode as MutableList) {
                                bn as ChoosePatientItemNode
                                if (!bn.patient.isSelect) {
                                    result = false
                                    break
                                } else result = true
                            }
                            result
                        } else false
                    }
                    mChoosePatientTreeAdapter.notifyDataSetChanged()
                }
                override fun onError(e: Throwable) {
                    // Only the message is logged, and the loading state is cleared so the screen
                    // does not stay busy.
                    Logger.d(e.message)
                    dismissLoading()
                }
            })
    }

    // The payload is Base64-decoded, gunzipped, then parsed as JSON. Any exception on the way is
    // logged and reported with a toast, and the method returns whatever was parsed so far,
    // possibly null.
    private fun resolving(clazz: Class<out BaseResult<*>>, resultBody: ResultBody, param: HashMap<String, Any>): BaseResult<*>? {
        var baseResult: BaseResult<*>? = null
        try {
            val result = DESCoder.decryptBASE64(resultBody.data)
            val response = String(GzipUtil.unCompress(result)!!)
            Logger.e("response==>【${param["method"]}】$response")
            baseResult = GsonUtil.toGson(response, clazz)
            if (baseResult != null && !StringUtils.isEmpty(baseResult.result)) {
                if (baseResult.result.toLowerCase() != "success") {
                    toast(getString(R.string.msg_error_network))
                }
            } else {
                toast(getString(R.string.msg_error_network))
            }
        } catch (e: Exception) {
            Logger.e("resolving==>【${param["method"]}】${e.message}")
            toast(getString(R.string.msg_error_network))
        }

        return baseResult
    }

    override fun rightClick() {
        super.rightClick()
        val list = mutableListOf<BaseNode>()
        mChoosePatientTreeAdapter.data.forEach {
            if (it is ChooseHeaderNode) {
                list.add(it)
            }
        }
        GsonUtil.toGsonString(list)
    }

    // The isRegistered check keeps unregister from running for an instance that is not registered.
    override fun onDestroy() {
        super.onDestroy()
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this)
        }
    }

    // Runs on the main thread and reloads both lists, so the tree is rebuilt from the server's
    // data and current selections are replaced.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventGroupTabBus(event: GroupTabRefreshEvent) {
        getGroup()
    }
}
