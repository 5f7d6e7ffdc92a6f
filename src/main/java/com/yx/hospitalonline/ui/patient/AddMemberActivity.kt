/*
 * Lets the user pick patients to add as members, showing them in an alphabetic list with letter
 * headers and a name search box. The patients already chosen arrive in the launching intent. The
 * full list is loaded from the network, converted to pinyin and sorted, then split under letter
 * headers. Patients who are already members are shown selected and locked. Tapping rows toggles
 * selection, and the right button returns only the newly selected patients as the result.
 */
package com.yx.hospitalonline.ui.patient

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseBinderAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.IndexTitleBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.bean.result.PatientRelResult.PatientRelBean
import com.yx.hospitalonline.utils.PatientUtil
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.log.Logger
import kotlinx.android.synthetic.main.activity_add_member_layout.*
import java.io.Serializable
import java.util.Locale

/**
 *  添加联系人
 **/
class AddMemberActivity : BaseActivity() {
    /**
     * Holds a mix of IndexTitleBean header rows and PatientRelBean rows, each drawn by its own
     * registered binder.
     */
    private val mIndexAdapter:BaseBinderAdapter =  BaseBinderAdapter()
    /**
     * The full header-plus-patient list; it is restored whenever the search text is empty.
     */
    var mIndexDataList: MutableList<Any> = mutableListOf()
    var memberList = mutableListOf<PatientRelResult.PatientRelBean>()
    /**
     * Reused on every keystroke to collect the patients whose name matches the search text.
     */
    var memberTempList = mutableListOf<PatientRelResult.PatientRelBean>()

    companion object {
        val MEMBER_DATA = "MEMBER_DATA"
        val ADDMEMBER_RESULT_KKEY = "ADDMEMBER_RESULT_KKEY"
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        // The caller must put an ArrayList of PatientRelBean under MEMBER_DATA, or this cast
        // fails.
        memberList = intent.getSerializableExtra(MEMBER_DATA) as ArrayList<PatientRelResult.PatientRelBean>
        Logger.d("memberList $memberList")
        edit_search.hint = "请输入患者姓名"
        tv_cancel.click {
            edit_search.setText("")
        }
        edit_search.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // The filter walks the adapter's current data. beforeTextChanged has just
                    // reset that data to the full list, so each search starts from every patient
                    // rather than narrowing the last result. The substring match is
                    // case-sensitive, and header rows are left out of the results.
                    if (it.isNotEmpty()) {
                        memberTempList.clear()
                        mIndexAdapter.data.forEach { bean ->
                           if (bean is PatientRelResult.PatientRelBean){
                               if ("${bean.PATIENT_NAME}".contains(it)){
                                   memberTempList.add(bean)
                               }
                           }
                        }
                        mIndexAdapter.setList(memberTempList)
                    } else {
                        mIndexAdapter.setList(mIndexDataList)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Resets the adapter to the full list before each edit so that afterTextChanged
                // filters from scratch.
                mIndexAdapter.setList(mIndexDataList)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    override fun initEvent() {
        recycler_index.adapter = mIndexAdapter
        recycler_index.layoutManager = LinearLayoutManager(this)
        mIndexAdapter.addItemBinder(IndexTitleBean::class.java, IndexTitleBinder())
            .addItemBinder(PatientRelBean::class.java, IndexItemBinder())
        mIndexAdapter.setOnItemClickListener { adapter, view, position ->
            val data = adapter.getItem(position)
            if (data is PatientRelBean){
                // Existing members have itemClickable set to false, so their selection cannot be
                // toggled.
                if (data.itemClickable){
                    data.isSelect = !data.isSelect
                    mIndexAdapter.notifyItemChanged(position)
                }
            }
        }
        getMemberData()
    }

    private fun getMemberData() {
        showLoading()
        PatientUtil.getStaffPatientRel(this,"", object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                dismissLoading()
                val infoList = (successResult as PatientRelResult).staffPatientRels
                infoList.forEach {
                    it.convertPinYin()
                }
                // The beans' own ordering must keep equal first letters next to each other for the
                // header placement below to work.
                infoList.sort()
                infoList.forEachIndexed { index, bean ->
                    val catalog = bean.firstLetter
                    // A header is added only at the first index of each letter. For example, with
                    // sorted letters A, A, B: index 0 finds position 0 and gets header A, index 1
                    // also finds 0 and gets no header, and index 2 finds 2 and gets header B.
                    val position = getPositionForSection(catalog, infoList)
                    if (index == position) {
                        mIndexDataList.add(IndexTitleBean(catalog.toUpperCase(Locale.getDefault())))
                    }
                    // Any patient already passed in is marked selected and locked so it stays
                    // checked.
                    memberList.forEach {
                        if (bean.PATIENT_ID == it.PATIENT_ID){
                            bean.isSelect = true
                            bean.itemClickable = false
                        }
                    }
                    mIndexDataList.add(bean)
                }
                mIndexAdapter.setList(mIndexDataList)
            }

            override fun onError(error: Throwable) {
                dismissLoading()
            }

            override fun onError() {
                dismissLoading()
            }

        })
    }

    /**
     * Returns the first index whose first letter equals catalog, ignoring case, or -1 when there
     * is none.
     */
    fun getPositionForSection(catalog: String, mList: List<PatientRelBean>): Int {
        for (i in mList.indices) {
            //得到子项的首字母
            val firstLetter = mList[i].firstLetter
            //首字母相同时返回第一个匹配的角标
            if (catalog.equals(firstLetter, ignoreCase = true)) {
                return i
            }
        }
        return -1
    }

    override fun rightClick() {
        super.rightClick()
        val selectList = mutableListOf<PatientRelBean>()
        // Reads only the rows the adapter currently shows, so during an active search only the
        // matching patients can be returned. Locked existing members are excluded.
        mIndexAdapter.data.forEach {
            if (it is PatientRelBean){
                if (it.isSelect && it.itemClickable) selectList.add(it)
            }
        }
        intent.putExtra(ADDMEMBER_RESULT_KKEY,selectList as Serializable)
        setResult(RESULT_OK,intent)
        back()
    }

    override fun getLayoutId(): Int = R.layout.activity_add_member_layout
}
