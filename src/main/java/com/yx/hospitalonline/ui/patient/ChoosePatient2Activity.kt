/*
 * Lets staff pick patients from a tree of group headers with patient rows, then submits the picked
 * ones to a plan. getGroup fetches groups and staff–patient relations together, decodes both
 * through resolving, and fills the tree adapter with an ungrouped header first and then one header
 * per group. Selection lives in each patient's isSelect and each header's headerIsSelect. The
 * select-all box, the header checkboxes and the search fragment all write those flags, keeping
 * headers in line with their children before the adapter is refreshed. rightClick gathers the
 * selected patients and posts them with the plan id.
 */
package com.yx.hospitalonline.ui.patient

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.ResultBody
import com.yx.hospitalonline.bean.info.ChoosePatientListBean
import com.yx.hospitalonline.bean.info.ReleasePlanBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PatientGroupResult
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.ui.patient.adapter.ChoosePatientTree2Adapter
import com.yx.hospitalonline.ui.patient.tree.ChooseHeaderNode
import com.yx.hospitalonline.ui.patient.tree.ChoosePatientItemNode
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.toJson
import com.yx.hospitalonline.utils.http.DESCoder
import com.yx.hospitalonline.utils.http.GsonUtil
import com.yx.hospitalonline.utils.http.GzipUtil
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.log.Logger
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

//选择患者
class ChoosePatient2Activity: BaseActivity(){
    companion object {
        /**
         * Intent extra key for the plan id read in initEvent and sent as PLAN_ID in rightClick.
         */
        const val PLAN_ID="plan_id"
    }
    /**
     * Assigned in afterCreate from the layout's fragment. The cancel button, the search watcher,
     * rightClick and showSearchFragment all read it, so they throw if reached before that
     * assignment.
     */
    lateinit var mChoosePatientSearchFragment:ChoosePatientSearchFragment
    /**
     * Starts as an empty string but is replaced by getStringExtra, which is null when the intent
     * lacks PLAN_ID.
     */
    private var mPlanId: String? =""

    private val mChoosePatientTreeAdapter:ChoosePatientTree2Adapter by lazy { ChoosePatientTree2Adapter() }

    private val mLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(this)
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        // The !! and the cast make startup fail at once if the layout lacks this fragment or holds
        // another type.
        mChoosePatientSearchFragment= supportFragmentManager.findFragmentById(R.id.choose_search_fragment)!! as ChoosePatientSearchFragment
        // Search results start hidden. This also runs checkListStatusByUserIds over the
        // still-empty tree.
        showSearchFragment(false)
    }

    override fun initEvent() {
        mPlanId= intent.getStringExtra(PLAN_ID)

        // Cancel first closes the search fragment if it is showing, which also pushes its
        // selections back into the tree. It only leaves the screen when the fragment is already
        // hidden.
        findViewById<TextView>(R.id.tv_cancel).click {
            if (mChoosePatientSearchFragment.isHidden){
                back()
            }else{
                showSearchFragment(false)
            }
        }

        findViewById<RecyclerView>(R.id.recycler_patient).adapter=mChoosePatientTreeAdapter
        findViewById<RecyclerView>(R.id.recycler_patient).layoutManager=mLayoutManager

        // Loading starts only after the adapter and layout manager are attached, so the list
        // arrives into a RecyclerView that can display it.
        getGroup()

        findViewById<EditText>(R.id.edit_search).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                s?.run {
                    val sequence: CharSequence = this
                    // Blank text, such as only spaces, closes the search and merges selections
                    // instead of matching every name.
                    if (!this.isNullOrBlank()){
                        showSearchFragment(true)
                        val patients=ArrayList<PatientRelResult.PatientRelBean>()
                        for (item in mChoosePatientTreeAdapter.data){
                            // Every header is searched, the "未分组" node built in getGroup and
                            // each group.
                            if (item is ChooseHeaderNode){
                                item.childNode?.run {
                                    for (child in this){
                                        if (child is ChoosePatientItemNode){
                                            // Matching is a case-sensitive substring test on the
                                            // name. For example, typing "张" keeps every patient
                                            // whose name contains it. A patient listed under two
                                            // headers is collected twice.
                                            if (child.patient.PATIENT_NAME.toString().contains(sequence))
                                                patients.add(child.patient.copy())
                                        }
                                    }
                                }
                            }
                        }
                        // The fragment's list is read back by USER_ID in checkListStatusByUserIds
                        // when the fragment hides.
                        mChoosePatientSearchFragment.setData(patients)
                    }else{
                        showSearchFragment(false)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        //全选
        findViewById<CheckBox>(R.id.message_check).setOnClickListener {
            // Every node in the adapter is set. Header children are also set through childNode, so
            // rows not listed at the top level still change.
            for (data in mChoosePatientTreeAdapter.data){
                if (data is ChooseHeaderNode){//组
                    data.headerIsSelect=findViewById<CheckBox>(R.id.message_check).isChecked
                    data.childNode?.run {
                        for (child in this){
                            (child as ChoosePatientItemNode).patient.isSelect=findViewById<CheckBox>(R.id.message_check).isChecked
                        }
                    }
                }else if (data is ChoosePatientItemNode){//患者
                    data.patient.isSelect=findViewById<CheckBox>(R.id.message_check).isChecked
                }
            }
            mChoosePatientTreeAdapter.notifyDataSetChanged()
        }

        // Registers the header checkbox so that its clicks reach the child-click listener below.
        mChoosePatientTreeAdapter.addChildClickViewIds(R.id.check_item)

        mChoosePatientTreeAdapter.setOnItemChildClickListener{adapter, view, position ->
            if (view.id==R.id.check_item){
                // The cast assumes check_item sits only in header rows.
                val item=mChoosePatientTreeAdapter.getItem(position) as ChooseHeaderNode
                item.headerIsSelect=!item.headerIsSelect//改变组状态
                item.childNode?.run clicked@{
                    for (child in this as List<ChoosePatientItemNode>){
                        child.patient.isSelect=item.headerIsSelect
                    }
                    // A patient can sit under more than one header when several relations share a
                    // USER_ID. So every header first copies the new flags for matching USER_IDs,
                    // then its own state is recomputed.
                    for (item in mChoosePatientTreeAdapter.data){
                        if (item is ChooseHeaderNode){
                            //刷新组状态
                            var isSelect=false
                            item.childNode?.run {
                                for (data in this){
                                    if (data is ChoosePatientItemNode){
                                        // sync with the patients of the clicked group
                                        for (child in this@clicked as List<ChoosePatientItemNode>){
                                            if (child.patient.USER_ID.toString()==data.patient.USER_ID){
                                                data.patient.isSelect = child.patient.isSelect
                                            }
                                        }
                                    }
                                }
                            }

                            // A header counts as selected only when all its patients are. For
                            // example, [true, true, false] sets true, true, then false and breaks,
                            // so the header ends false. A header with no patients ends false here.
                            item.childNode?.run {
                                for (data in this){
                                    if (data is ChoosePatientItemNode){
                                        if (data.patient.isSelect){
                                            isSelect=true
                                        }else{
                                            isSelect=false
                                            break
                                        }
                                    }
                                }
                            }
                            item.headerIsSelect=isSelect
                        }
                    }
                    // Runs after every header is recomputed, so the select-all box reflects the
                    // new states.
                    checkAllSelect()

                    mChoosePatientTreeAdapter.notifyDataSetChanged()
                }

            }
        }

    }

    /**
     * Checks the select-all box only when every header is selected. With no headers at all, the
     * box is checked.
     */
    private fun checkAllSelect(){
        var isAllSelect=true
        for (data in mChoosePatientTreeAdapter.data){
            if (data is ChooseHeaderNode){
                if (!data.headerIsSelect) isAllSelect=false
            }
        }
        findViewById<CheckBox>(R.id.message_check).isChecked=isAllSelect
    }


    /**
     * Builds two requests for the logged-in staff user: one for patient groups and one for
     * staff–patient relations. zip waits for both responses and merges them into one list of tree
     * nodes on the io scheduler. The result is delivered on the main thread. If either request
     * fails, or either body cannot be parsed, onError logs the error, hides the loader and shows
     * the network error.
     */
    fun getGroup() {
        showLoading()
        val param = HashMap<String, Any>()
        param.put("service", "clinicService")
        param.put("method", "getPatientGroup")
        param.put("staffUserId", getUser()?.USER_ID.toString())
        param.put("ORDER_BY_DESC", "ASC")
        param.put("ORDER_BY_MENU", "ORDERR_NO")

        val relParam = HashMap<String, Any>()
        relParam.put("service", "clinicService")
        relParam.put("method", "getStaffPatientRel")
        relParam.put("staffUserId", getUser()?.USER_ID.toString())
        relParam.put("ORDER_BY_DESC", "ASC")

        Observable.zip(
            dataLayer.userDataSource.Param(param),
            dataLayer.userDataSource.Param(relParam),
            BiFunction { groupBody: ResultBody, relBody: ResultBody ->
                dismissLoading()
                val beans = java.util.ArrayList<BaseNode>()
                val groupResult = resolving(PatientGroupResult::class.java,groupBody,param)
                val relResult = resolving(PatientRelResult::class.java,relBody,relParam)

               // resolving returns null when decoding or parsing fails. These casts then throw,
               // which ends the stream in onError.
               val  groups = (groupResult as PatientGroupResult).patientGroups
                val  patients = (relResult as PatientRelResult).staffPatientRels

                val unGroupedBeans = java.util.ArrayList<BaseNode>()
                for (patientsBean in patients) {
                    // A null GROUP_ID and an empty GROUP_ID both count as ungrouped.
                    if (patientsBean.GROUP_ID.isNullOrEmpty()) {
                        unGroupedBeans.add(ChoosePatientItemNode(patientsBean.copy()))
                    }
                }
                val unGroupedItem = ChooseHeaderNode(unGroupedBeans, "未分组","")
                // Index 0 keeps the ungrouped header first, with an empty header id. It is added
                // even when no patient is ungrouped.
                beans.add(0, unGroupedItem)
                for (group in groups) {
                    val patientBeans = java.util.ArrayList<BaseNode>()
                    for (patientsBean in patients) {
                        // Patients whose GROUP_ID matches no returned group appear under no header
                        // and cannot be selected.
                        if (group.GROUP_ID == patientsBean.GROUP_ID) {
                            patientBeans.add(ChoosePatientItemNode(patientsBean))
                        }
                    }
                    val item = ChooseHeaderNode(patientBeans, group.GROUP_NAME,group.GROUP_ID)
                    beans.add(item)
                }
                // The last expression of the lambda, emitted as the zip result.
                beans
            }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle<List<BaseNode>>()).subscribe(object :Observer<List<BaseNode>>{
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: List<BaseNode>) {
                    // Replaces the whole tree, so earlier selection flags are lost on reload.
                    mChoosePatientTreeAdapter.setList(t)
                }

                override fun onError(e: Throwable) {
                    Logger.d(e.message)
                    dismissLoading()
                    toast(getString(R.string.msg_error_network))
                }

                override fun onComplete() {
                    dismissLoading()
                }
            })

    }

    /**
     * Decodes a response body in three steps: decryptBASE64 on the data field, gzip decompression,
     * then Gson into the requested result class. A result that is empty or not "success" (compared
     * in lower case) shows the network-error toast but still returns the parsed object. Any
     * exception is swallowed, and the method returns whatever was parsed so far, which is null if
     * the failure came before parsing finished.
     */
    private fun resolving(
        result: Class<out BaseResult<*>>,
        responseBody: ResultBody,
        param: java.util.HashMap<String, Any>
    ): BaseResult<*>? {
        var parsed: BaseResult<*>? = null
        try {
            val unCompress =
                GzipUtil.unCompress(DESCoder.decryptBASE64(responseBody.data))
            val json = String(unCompress)
            // Logs the decoded JSON, tagged with the request's method name.
            Logger.e("response==>【" + param.get("method").toString() + "】" + json)
            parsed =
                GsonUtil.toGson(String(unCompress), result)
            if (parsed != null && !StringUtils.isEmpty(parsed.result)) {
                if (parsed.result.toLowerCase() == "success") {

                } else {
                    toast(getString(R.string.msg_error_network))
                    return parsed
                }
            } else {
                toast(getString(R.string.msg_error_network))
                return parsed
            }

        } catch (e: Exception) {
        }
        return parsed
    }

    /**
     * Showing commits normally and refreshes the tree. Hiding uses commitAllowingStateLoss, so it
     * does not throw after state is saved, and then merges the fragment's selections back into the
     * tree.
     */
    fun showSearchFragment(show:Boolean){
        if (show){
            supportFragmentManager.beginTransaction().show(mChoosePatientSearchFragment).commit()
            mChoosePatientTreeAdapter.notifyDataSetChanged()
        }else{
            supportFragmentManager.beginTransaction().hide(mChoosePatientSearchFragment).commitAllowingStateLoss()
            checkListStatusByUserIds()
        }
    }

    /**
     * For each header, copies isSelect from the fragment's patients onto tree patients with the
     * same USER_ID. It then recomputes the header with the same all-selected rule as the click
     * listener. Unlike there, a header with no patients keeps its previous flag, because
     * isHeaderSelect starts from it.
     */
    fun checkListStatusByUserIds(){
        //刷新树状列表选择状态
        val oldData=mChoosePatientSearchFragment.getData()
        for (data in mChoosePatientTreeAdapter.data){
            if (data is ChooseHeaderNode){
               var isHeaderSelect=data.headerIsSelect
                //选择组下的各个子选项
                data.childNode?.run {
                    for (child in this){
                        if (child is ChoosePatientItemNode){
                            for (searched in oldData){
                                // Matches on the string form of USER_ID. A tree patient absent
                                // from the results keeps its flag.
                                if (searched.USER_ID.toString()==child.patient.USER_ID){
                                    child.patient.isSelect = searched.isSelect
                                }
                            }
                        }
                    }
                  this.run {
                      for (data in this){
                          if (data is ChoosePatientItemNode){
                              if (data.patient.isSelect){
                                  isHeaderSelect=true
                              }else{
                                  isHeaderSelect=false
                                  break
                              }
                          }
                      }
                  }
                }
                data.headerIsSelect=isHeaderSelect
            }
        }
        mChoosePatientTreeAdapter.notifyDataSetChanged()
    }

    /**
     * While search is visible, the right button only closes it, merging selections. Otherwise it
     * submits.
     */
    override fun rightClick() {
        super.rightClick()
        if (!mChoosePatientSearchFragment.isHidden){
            showSearchFragment(false)
            return
        }

        val datas=ArrayList<BaseNode>()
        for (data in mChoosePatientTreeAdapter.data){
            if (data is ChooseHeaderNode){
                datas.add(data)
            }
        }
        // The header nodes are serialized and parsed back as ChoosePatientListBean so their
        // children can be read as typed patient items. Only header children are read, so the same
        // USER_ID under two selected headers gives two entries.
        val json=GsonUtil.toGsonString(datas)

        val listBean=Gson().fromJson<List<ChoosePatientListBean>>(json, object : TypeToken<List<ChoosePatientListBean>>(){}.type)

        val list=ArrayList<ReleasePlanBean>()
        for (data in listBean){
            data.childNode?.run {
                for (item in this){
                    // For example, a header whose patient 1 is selected and patient 2 is not adds
                    // one ReleasePlanBean with USER_ID "1" and that patient's id card.
                    if (item.patient.isSelect){
                        var subBean=ReleasePlanBean()
                        subBean.USER_ID=item.patient.USER_ID.toString()
                        subBean.ID_CARD=item.patient.PATIENT_IDCARD.toString()
                        list.add(subBean)
                    }
                }
            }
        }

        val param=HashMap<String,Any>()
        param.put("method","releasePlan")
        param.put("service","followUpTaskService")
        param.put("STAFF_ID",getUser()?.STAFF_ID.toString())
        // If the extra was missing, mPlanId is null and toString sends the text "null".
        param.put("PLAN_ID",mPlanId.toString())
        param.put("PATIENT_INFOS",list.toJson())
        getData(param,BaseResult::class.java,object :HttpUtils.onNetworkListener{
            // Both error callbacks do nothing, so a failed submit leaves the screen open with no
            // message.
            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }

            override fun onSuccess(successResult: BaseResult<*>?) {
                // Only success closes the screen.
                toast("操作成功")
                back()
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_patient
    }

    /**
     * Left empty, so this screen does nothing in this hook.
     */
    override fun clearAllFragmentExistBeforeCreate() {
    }


}
