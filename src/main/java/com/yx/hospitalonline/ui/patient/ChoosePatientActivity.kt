/*
 * Lets the user pick several patients from a two-level tree of group headers and patient items,
 * and returns the choice as JSON. The tree is built from JSON passed in by the caller or, when
 * none is given, from two zipped server requests (patient groups and staff–patient relations)
 * whose replies are decoded in resolving. Typing in the search box shows a fragment holding copies
 * of the matching patients; hiding it copies their isSelect flags back into the tree by
 * PATIENT_ID. After each change the group headers' headerIsSelect and the select-all box are
 * recomputed from the items, and then the adapter is refreshed.
 */
package com.yx.hospitalonline.ui.patient

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.entity.node.BaseNode
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.ResultBody
import com.yx.hospitalonline.bean.info.ChoosePatientListBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PatientGroupResult
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.ui.patient.adapter.ChoosePatientTree2Adapter
import com.yx.hospitalonline.ui.patient.tree.ChooseHeaderNode
import com.yx.hospitalonline.ui.patient.tree.ChoosePatientItemNode
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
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
import kotlinx.android.synthetic.main.activity_choose_patient.*

/**
 * 选择患者，支持多选
 *
 */
class ChoosePatientActivity : BaseActivity() {

    // Intent extra keys: RESULT_KEY carries the JSON result back to the caller, PUT_DATA_USER_ID a
    // comma-separated list of preselected user ids, and PUT_DATA_JSON an earlier tree to restore.
    companion object {
        val RESULT_KEY = "RESULT_KEY"
        val PUT_DATA_USER_ID = "PUT_DATA_USER_ID"
        val PUT_DATA_JSON = "PUT_DATA_JSON"
    }

    // Assigned in afterCreate; it must be set before any call to showSearchFragment, because
    // hiding it reads its data.
    lateinit var mChoosePatientSearchFragment: ChoosePatientSearchFragment
    // Read once, on first use, from the launching intent; it may be null, and then getGroup
    // preselects nobody.
    val mUserIds by lazy {
        intent.getStringExtra(PUT_DATA_USER_ID)
    }

    override fun clearAllFragmentExistBeforeCreate() {}

    override fun afterCreate(savedInstanceState: Bundle?) {
        // The lookup must come before the call below, since hiding the fragment runs
        // checkListStatusByUserIds, which calls getData on this field.
        mChoosePatientSearchFragment = supportFragmentManager.findFragmentById(R.id.choose_search_fragment)
            as ChoosePatientSearchFragment

        showSearchFragment(false)
    }


    //treeView的适配器
    private val mChoosePatientTreeAdapter: ChoosePatientTree2Adapter by lazy {
        // A single shared adapter; every selection handler mutates the nodes in its data list in
        // place and then notifies it.
        ChoosePatientTree2Adapter()
    }

    private val mLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(this@ChoosePatientActivity)
    }

    /**
     * 设置listener,adapter和点击事件
     */
    override fun initEvent() {

        // Cancel first closes the search overlay, merging its selections into the tree, and leaves
        // the screen only when the overlay is already hidden.
        tv_cancel.click {
            if (mChoosePatientSearchFragment.isHidden) {
                back()
            } else {
                showSearchFragment(false)
            }
        }

        // 设置adapter
        recycler_patient.adapter = mChoosePatientTreeAdapter
        recycler_patient.layoutManager = mLayoutManager

        //表示是否是 刚开始进入该页面 历史已选

        val strJson = intent.getStringExtra(PUT_DATA_JSON)

        // When JSON is passed in, the tree is rebuilt from it and no network request is made; an
        // empty JSON list leaves the tree empty.
        if (!StringUtils.isEmpty(strJson)) {

            // The anonymous TypeToken subclass keeps the generic List element type so Gson can
            // build ChoosePatientListBean objects.
            val json: List<ChoosePatientListBean> = Gson().fromJson(strJson, object : TypeToken<List<ChoosePatientListBean>>() {}.type)

            val dataList: MutableList<BaseNode> = arrayListOf()

            if (json.isNotEmpty()) {
                json.forEach {
                    val patientNodeList: MutableList<BaseNode> = arrayListOf()
                    patientNodeList.addAll(it.childNode)
                    // Each bean becomes a header holding its child nodes, with its saved
                    // headerIsSelect restored so the group checkbox shows its earlier state.
                    ChooseHeaderNode(patientNodeList, it.title, it.groupId).run {
                        headerIsSelect = it.headerIsSelect
                        dataList.add(this)
                    }
                }

                mChoosePatientTreeAdapter.setList(dataList)
            }

        } else {
            getGroup()
        }


        edit_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s == null) return
                // Blank text (only spaces, say) hides the search overlay instead of running a
                // search.
                if (s.isNotBlank()) {

                    showSearchFragment(true)

                    val result: ArrayList<PatientRelResult.PatientRelBean> = arrayListOf()

                    // Only items nested under headers are searched; matching is case-sensitive
                    // substring matching on the name, so typing "Li" finds "Li Lei" but not "li
                    // lei".
                    for (node in mChoosePatientTreeAdapter.data) {
                        if (node is ChooseHeaderNode) {

                            val childNode = node.childNode

                            childNode?.let {
                                for (baseNode in it) {
                                    if (baseNode is ChoosePatientItemNode) {
                                        if (baseNode.patient.PATIENT_NAME.toString().contains(s)) {
                                            // Copies go to the search fragment, so ticks made
                                            // there do not touch the tree until
                                            // checkListStatusByUserIds copies them back.
                                            result.add(baseNode.patient.copy())
                                        }
                                    }
                                }
                            }
                        }
                    }
                    mChoosePatientSearchFragment.setData(result)
                } else {
                    showSearchFragment(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        // Select-all pushes the box's new state down to every header and every patient; each child
        // of a header is cast to ChoosePatientItemNode.
        message_check.setOnClickListener {
            for (node in mChoosePatientTreeAdapter.data) {
                if (node is ChooseHeaderNode) {
                    node.headerIsSelect = message_check.isChecked
                    node.childNode?.forEach {
                        (it as ChoosePatientItemNode).patient.isSelect = message_check.isChecked
                    }
                } else if (node is ChoosePatientItemNode) {
                    node.patient.isSelect = message_check.isChecked
                }
            }
            mChoosePatientTreeAdapter.notifyDataSetChanged()
        }


        mChoosePatientTreeAdapter.run {

            //添加点击事件
            addChildClickViewIds(R.id.group_check)
            //设置事件监听
            setOnItemChildClickListener { _, view, position ->
                if (view.id == R.id.group_check) {

                    // Tapping a group checkbox flips the header and sets all its patients to the
                    // header's new state.
                    val header = mChoosePatientTreeAdapter.getItem(position)
                    ((header as ChooseHeaderNode).also {
                        it.headerIsSelect = !it.headerIsSelect
                    }).childNode?.forEach {
                        (it as ChoosePatientItemNode).patient.isSelect = header.headerIsSelect
                    }
                    // 组内没有子节点时不再刷新
                    if (header.childNode == null) return@setOnItemChildClickListener

                    // The same patient may sit under more than one header, so every item in the
                    // whole tree whose PATIENT_ID matches a patient of the tapped group takes that
                    // patient's isSelect.
                    startFor@ for (node in mChoosePatientTreeAdapter.data) {

                        if (node is ChooseHeaderNode) {
                            val headerIsSelect = node.headerIsSelect

                            //遍历整个患者树的集合
                            val childNode = node.childNode
                            childNode?.forEach {
                                if (it is ChoosePatientItemNode) {
                                    //如果当前患者属于当前患者组
                                    header.childNode?.forEach { child ->
                                        if ((child as ChoosePatientItemNode).patient.PATIENT_ID.toString() == it.patient.PATIENT_ID) {
                                            //给它赋值是否是选中状态
                                            //这里判断的Boolean值,是在上一级,使用addChildClickViewIds()的内部实现中改变赋值的.
                                            it.patient.isSelect = child.patient.isSelect
                                        }
                                    }
                                }
                            }

                            //如果遍历完整个组,发现都是选中了,则表示这个组全选中了 ,把组的选择状态值 调整为是选中
                            node.headerIsSelect = run groupFindPatient@{
                                // A header counts as selected only if it has at least one item and
                                // all its items are selected; an empty group becomes unselected,
                                // and one unticked item ends the scan early with false.
                                var isAllSelect = false
                                childNode?.forEach {
                                    if (it is ChoosePatientItemNode) {
                                        if (!it.patient.isSelect) {
                                            //如果发现中间漏了一个,则这个组不全是选中 直接跳出该组综合遍历
                                            return@groupFindPatient false
                                        }
                                        isAllSelect = true
                                    }
                                }
                                return@groupFindPatient isAllSelect
                            }
                        }
                    }
                    // The select-all box is recomputed from the headers after they have been
                    // recomputed.
                    checkAllSelect()
                    mChoosePatientTreeAdapter.notifyDataSetChanged()
                }
            }

        }

    }


    /**
     * 检查是否全选
     */
    private fun checkAllSelect() {
        // Starts true, so the box ends up checked when every header is selected, and also when the
        // tree has no headers at all.
        var isSelectAll = true
        mChoosePatientTreeAdapter.data.forEach {
            if (it is ChooseHeaderNode) {
                if (!it.headerIsSelect) {
                    isSelectAll = false
                }
            }
        }
        message_check.isChecked = isSelectAll
    }

    /**
     * 获取分组好有的病人
     */
    fun getGroup() {

        // Matching dismissLoading calls are made inside the zip function and again in onComplete
        // or onError.
        showLoading()

        val map1 = HashMap<String, Any>()
        // Both requests name the service and method in the parameter map and are scoped to the
        // logged-in user's USER_ID.
        map1["service"] = "clinicService"
        map1["method"] = "getPatientGroup"
        map1["staffUserId"] = "${getUser()?.USER_ID}"
        map1["ORDER_BY_DESC"] = "ASC"
        map1["ORDER_BY_MENU"] = "ORDERR_NO"

        val map2 = HashMap<String, Any>()
        map2["service"] = "clinicService"
        map2["method"] = "getStaffPatientRel"
        map2["staffUserId"] = "${getUser()?.USER_ID}"
        map2["ORDER_BY_DESC"] = "ASC"


        val observable1 = dataLayer.getUserDataSource().Param(map1)


        val observable2 = dataLayer.getUserDataSource().Param(map2)


        // zip waits until both requests have replied and combines their replies into one list of
        // tree nodes; if either request fails, onError runs instead.
        Observable.zip(observable1, observable2,

            BiFunction<ResultBody, ResultBody, List<BaseNode>> { groupBody, relBody ->

                dismissLoading()


                val dataList: ArrayList<BaseNode> = ArrayList()


                val patientGroup = resolving(PatientGroupResult::class.java,
                    groupBody,
                    map1)

                val patientRel = resolving(PatientRelResult::class.java,
                        relBody,
                        map2)

                // If resolving returns null, these casts throw inside the zip function and the
                // error goes to onError, leaving the tree as it was.
                val patientGroupList = (patientGroup as PatientGroupResult).patientGroups
                val patientRelList = (patientRel as PatientRelResult).staffPatientRels


                //加载所有的分组
                //加载未分组病人信息
                val childNodes: ArrayList<BaseNode> = arrayListOf()
                //把没有分组的人把到一个组里,作为一个特殊的组

                patientRelList.forEach {
                    // Patients with a null or empty GROUP_ID go under the "未分组" header; they are
                    // copied and, unlike grouped patients, are not preselected from mUserIds.
                    if (it.GROUP_ID.isNullOrEmpty()) {
                        //把患者转换为treeNode,添加进树的节点集合
                        val itemData = it.copy()
                        childNodes.add(ChoosePatientItemNode(itemData))
                    }

                }
                // The ungrouped header is always first and has an empty groupId.
                dataList.add(0, ChooseHeaderNode(childNodes, "未分组", ""))

                // A patient whose GROUP_ID matches none of the returned groups is placed under no
                // header and does not show up.
                patientGroupList.forEach {grouBean ->
                    val childNode: ArrayList<BaseNode> = arrayListOf()
                    patientRelList.forEach {patientRelBean ->

                        //如果患者的组id 属于当前所在的组id
                        if (grouBean.GROUP_ID == patientRelBean.GROUP_ID) {
                            //把患者转换为treeNode,添加进树的节点集合
                            ChoosePatientItemNode(patientRelBean).run {
                                //让所有选中的患者全选中
                                mUserIds?.split(",")?.forEach { userID ->
                                    if (userID == patientRelBean.USER_ID) {
                                        patientRelBean.isSelect = true
                                    }
                                }
                                childNode.add(this)
                            }
                        }
                    }
                    //把组的所有者和组的名字添加进树的父节点集合
                    dataList.add(ChooseHeaderNode(childNode, grouBean.GROUP_NAME, grouBean.GROUP_ID))
                }

                // Headers come out in this order: the ungrouped header first, then the groups in
                // the order the server returned them.
                dataList
            }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle<List<BaseNode>>())
            .subscribe(object : Observer<List<BaseNode>> {

                override fun onComplete() {
                    dismissLoading()
                }

                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: List<BaseNode>) {


                    // Replacing the list discards any earlier tree, including selections made
                    // before the reply arrived.
                    mChoosePatientTreeAdapter.setList(t)

                    //选择过的病人
                    if (!StringUtils.isEmpty(mUserIds)) {

                        //重新检查一下选中状态是否正确
                        mChoosePatientTreeAdapter.data.forEach {
                            val headerNode = it as? ChooseHeaderNode ?: return@forEach
                            // Recomputes each header from its items after preselection: a group
                            // with items A selected and B unselected gets false, and an empty
                            // group gets false.
                            headerNode.headerIsSelect = headerNode.run {
                                var isAllSelect = false
                                childNode?.forEach { child ->
                                    if (!(child as ChoosePatientItemNode).patient.isSelect) {
                                        return@run false
                                    }
                                    isAllSelect = true
                                }
                                return@run isAllSelect
                            }
                        }

                        mChoosePatientTreeAdapter.notifyDataSetChanged()
                    }
                }

                // On failure the error message is only logged; the tree keeps whatever it held
                // before.
                override fun onError(e: Throwable) {
                    com.yx.hospitalonline.utils.log.Logger.d(e.message)
                    dismissLoading()

                }
            })
    }

    private fun resolving(clazz: Class<out BaseResult<*>>, body: ResultBody, param: HashMap<String, Any>): BaseResult<*>? {
        var parsed: BaseResult<*>? = null
        try {

            // The reply's data field is Base64-decoded and decrypted, then gunzipped, logged, and
            // parsed by Gson into the requested result class.
            val decryptBASE64 = DESCoder.decryptBASE64(body.data)
            val unCompress = GzipUtil.unCompress(decryptBASE64)
            Logger.e("response==>" + "【" + param["method"] + "】" + String(unCompress))
            parsed = GsonUtil.toGson(String(unCompress), clazz)
            // The result field is compared case-insensitively, so "SUCCESS" and "Success" both
            // pass; a missing or empty result counts as failure.
            val success = if (parsed == null) {
                false
            } else {
                if (StringUtils.isEmpty(parsed.result)) {
                    false
                } else {
                    parsed.result.toLowerCase() == "success"
                }
            }
            if (success) {
                return parsed
            } else {
                // On failure a network-error toast is shown, but the parsed object, or null, is
                // still returned at the end.
                toast(getString(R.string.msg_error_network))
            }

        } catch (e: Exception) {
            // Decoding or parsing errors are logged with the method name and swallowed, so the
            // caller gets null or a partly checked object.
            Logger.e("response==>" + "【" + param["method"] + "】" + e.toString())
        }

        return parsed
    }

    fun showSearchFragment(isShow: Boolean) {
        if (isShow) {
            // Showing uses commit and refreshes the tree; hiding uses commitAllowingStateLoss and
            // then pulls selections back from the search results.
            supportFragmentManager.beginTransaction().show(mChoosePatientSearchFragment).commit()
            mChoosePatientTreeAdapter.notifyDataSetChanged()
        } else {
            supportFragmentManager.beginTransaction().hide(mChoosePatientSearchFragment).commitAllowingStateLoss()

            //计算患者组中的人员是否有被选中
            checkListStatusByUserIds()
        }
    }

    /**
     * 计算患者组中的人员是否有被选中
     */
    fun checkListStatusByUserIds() {
        //这里再重新获取一遍是因为 数据还有被搜索页改变的数据,数据源获取到的值,就是被改变过的
        //这里是把所有界面已经选中的患者的数据库获取出来的值,刷新一遍.
        val data = mChoosePatientSearchFragment.getData()
        // Each tree item takes the isSelect of the search entry with the same PATIENT_ID; patients
        // missing from the search results keep their state.
        val t = mChoosePatientTreeAdapter.data
                t.forEach {
                    val node = it
                    if (node is ChooseHeaderNode) {
                        var headerIsSelect = node.headerIsSelect

                        //遍历整个患者树的集合
                        node.childNode?.forEach { child ->
                            startFor@ if (child is ChoosePatientItemNode) {
                                data.forEach {
                                    //如果当前患者属于当前患者组
                                    if (it.PATIENT_ID.toString() == child.patient.PATIENT_ID) {
                                        //给它赋值是否是选中状态
                                        child.patient.isSelect = it.isSelect
                                    }
                                }
                            }
                        }


                        //如果遍历完整个组,发现都是选中了,则表示这个组全选中了 ,把组的选择状态值 调整为是选中
                        node.headerIsSelect = run groupFindPatient@ {
                            node.childNode?.forEach {
                                if (it is ChoosePatientItemNode) {
                                    if (!it.patient.isSelect) {
                                        //如果发现中间漏了一个,则这个组不全是选中 直接跳出该组综合遍历
                                        return@groupFindPatient false
                                    }
                                    // headerIsSelect starts from the header's old value, so a
                                    // group with no item children keeps its previous state, unlike
                                    // the tap handler, which clears it.
                                    headerIsSelect = true
                                }


                            }
                            return@groupFindPatient headerIsSelect
                        }
                    }

            }
        // One refresh after all headers are updated, so the group and item checkboxes redraw
        // together.
        mChoosePatientTreeAdapter.notifyDataSetChanged()

    }

    /**
     * 选中病人
     */
    override fun rightClick() {
        super.rightClick()
        // The confirm button first closes an open search overlay, merging its choices, and the
        // user has to press it again to return the result.
        if (!mChoosePatientSearchFragment.isHidden) {
            showSearchFragment(false)
        } else {
            val arrayList = arrayListOf<BaseNode>()


            // Only header nodes are serialized, and each header carries its child patients.
            mChoosePatientTreeAdapter.data.forEach {
                if (it is ChooseHeaderNode) {
                    arrayList.add(it)
                }
            }

            val json = GsonUtil.toGsonString(arrayList)

            // The result is written into the intent that started this activity, which is then
            // passed to setResult with RESULT_OK.
            intent.putExtra(RESULT_KEY, json)
            setResult(Activity.RESULT_OK, intent)
            back()
        }

    }

    override fun getLayoutId() = R.layout.activity_choose_patient
}
