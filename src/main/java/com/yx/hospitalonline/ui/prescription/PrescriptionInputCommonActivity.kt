/*
 * Edits one text field of a prescription, chosen by the "type" extra, and hands the text back to
 * the caller as the activity result. initEvent maps the type label to comType and sets hints, then
 * fills a wrapping list of saved quick phrases from the server, except for the diagnosis type.
 * Tapping a phrase adds it to et_input, the search box's editor action saves a new phrase, and the
 * delete icon removes one. In diagnosis mode the search box opens SearchDiagnosisActivity, and
 * onActivityResult collects each pick. The save button runs checkValue against the shared comType,
 * then writes the result extras.
 */
package com.yx.hospitalonline.ui.prescription

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.base.CommonConfig
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.QuickReplyBean
import com.yx.hospitalonline.bean.result.QuickReplyResult
import com.yx.hospitalonline.bean.result.SolrListResult
import com.yx.hospitalonline.ui.prescription.adapter.CommonLanguageAdapter
import com.yx.hospitalonline.utils.addTextChangedAndFilter
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.GsonUtil
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.moveSelection
import com.yx.hospitalonline.utils.onEditorListener
import com.yx.hospitalonline.utils.setEditFocusable
import com.yx.hospitalonline.utils.setEditOnEditorActionListener
import com.yx.hospitalonline.view.AutoLineFeedLayoutManager
import com.yx.hospitalonline.view.basepop.UsageDoseVisitPopView
import kotlinx.android.synthetic.main.activity_input_common_prescript.*

class PrescriptionInputCommonActivity : BaseActivity() {
    // Extra keys shared with the caller. TYPE, INPUT_VALUE_KEY and PRE_VISIT_DATE_KEY are read on
    // start. PRE_CONTENT and PRE_VISIT_DATE_KEY are written into the returned intent.
    companion object {
        const val TYPE = "type"
        const val INPUT_VALUE_KEY = "INPUT_VALUE_KEY"
        const val PRE_VISIT_DATE_KEY = "PRE_VISIT_DATE_KEY"
        const val PRE_CONTENT = "PRE_CONTENT"
    }

    /**
     * type类型说明
     * 0：主诉
     * 1：现病史
     * 2：既往史
     * 3：过敏史
     * 5：建议
     * 6：体格检查
     * 20：诊断
     */


    var mInputValue: String? = ""

    // This is null when the caller sent no next-visit extra, and then tv_next_visit_value keeps
    // its layout text.
    var pre_visit_date_value: String? = ""
    private val mAdapter: CommonLanguageAdapter by lazy { CommonLanguageAdapter() }
    private val mLayoutManager: AutoLineFeedLayoutManager by lazy { AutoLineFeedLayoutManager() }
    // Stays -1 when the type label matches no branch in initEvent. In that case findCommonLng
    // sends no comType and checkValue accepts any text.
    private var comType = -1
    // Same code as the diagnosis entry in the type list above. rightClick uses it to return the
    // picked diagnoses instead of the plain text.
    private val DIAGNOSE = 20
    // Diagnoses picked in SearchDiagnosisActivity, in the order they were picked. For the
    // diagnosis type, rightClick returns this list as a Gson string.
    var mSearchIcdVal = mutableListOf<SolrListResult.SolrBean>()

    override fun getLayoutId(): Int {
        return R.layout.activity_input_common_prescript
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        pre_visit_date_value = intent.getStringExtra(PRE_VISIT_DATE_KEY)
    }

    override fun initEvent() {

        var type = intent.getStringExtra(TYPE)
        // The title starts as the raw type label, and "建议" replaces it with "处理意见". The
        // save-button call below reads back whichever title is then shown.
        titleView.intiTitleBar(type)
        if (type.equals("建议")) {
            titleView.intiTitleBar("处理意见")
        }
        // The title's right button saves the text (rightClick).
        titleView.intiTitleBar(titleView.findViewById<TextView>(R.id.tv_title).text.toString(), "保存") { rightClick() }

        mInputValue = intent.getStringExtra(INPUT_VALUE_KEY)
        et_input.setText(mInputValue)
        et_input.moveSelection()
        if (pre_visit_date_value != null) {
            tv_next_visit_value.setText(pre_visit_date_value)
        }
        rv_common_language.layoutManager = mLayoutManager
        rv_common_language.adapter = mAdapter
        // Clearing also empties the picked diagnoses, so the returned list matches the emptied
        // field.
        tv_clear.click {
            et_input.setText("")
            mSearchIcdVal?.clear()
        }

        // Defaults for the phrase box. The diagnosis branch below switches the action to search.
        edit_search.inputType = InputType.TYPE_CLASS_TEXT
        edit_search.imeOptions = EditorInfo.IME_ACTION_DONE
        edit_search.setImeActionLabel("完成", EditorInfo.IME_ACTION_DONE)

        // Toggles the adapter's edit mode, which shows the delete icons. The label names the mode
        // that the next tap switches to.
        tv_edit.click {
            mAdapter.setItemEdit(!mAdapter.isEditItem)
            if (!mAdapter.isEditItem!!) {
                tv_edit.setText("编辑")
            } else {
                tv_edit.setText("取消编辑")
            }
        }

        addTextChangedAndFilter(et_input, tv_length, 1000)
        // In edit mode a tap does nothing here. Otherwise the phrase replaces the text when
        // validate(et_input) fails, or is appended after a comma, e.g. "头痛" plus "发热" gives
        // "头痛,发热".
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (!mAdapter.isEditItem!!) {
                val item = mAdapter.getItem(position)
                if (!validate(et_input)) {
                    et_input.setText(item.COM_VAL)
                } else {
                    et_input.setText(getEditText(et_input) + "," + item.COM_VAL)
                }
                et_input.moveSelection()
            }
        }

        mAdapter.addChildClickViewIds(R.id.iv_delete)
        // Sends the phrase id to the server. The row at the tapped position leaves the list only
        // after the call succeeds.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item: QuickReplyBean = adapter.getItem(position) as QuickReplyBean
            delCommonLng(item.id.toString(), position)
        }

        // Hidden by default; only the diagnosis branch shows it again.
        data_query_servicemain_iv_search.visibility = View.GONE
        // Each label sets comType and the hints. The third hint argument is extra text for the
        // input hint, e.g. the three-character minimum for "主诉" and "现病史".
        when (intent.getStringExtra(TYPE)) {
            "主诉" -> {
                comType = 0
                setHint("输入常用语", "输入主诉", "不少于3个字")
            }

            "现病史" -> {
                comType = 1
                setHint("输入常用语", "输入现病史", "不少于3个字")
            }

            "既往史" -> {
                comType = 2
                setHint("输入常用语", "输入既往史", "")
            }

            "过敏史" -> {
                comType = 3
                setHint("输入常用语", "输入过敏史", "")
            }

            "体格检查" -> {
                comType = 6
                setHint("输入常用语", "输入体格检查", "")
            }

            "建议" -> {
                // "建议" also shows the next-visit row. Confirming the popup writes the picked value
                // plus "后" into tv_next_visit_value, and rightClick returns that text under
                // PRE_VISIT_DATE_KEY.
                comType = 5
                cl_visit_layout.visibility = View.VISIBLE
                cl_visit_layout.click {
                    closeSoftInput()
                    val usageDosePopView = UsageDoseVisitPopView(this)
                    usageDosePopView.showPopupWindow()
                    usageDosePopView.findViewById<TextView>(R.id.tv_select_confirm).click {
                        val selectItemValue = usageDosePopView.getSelectItemValue()
                        tv_next_visit_value.text = selectItemValue + "后"
                        usageDosePopView.dismiss()
                    }
                }

                setHint("输入常用语", "请输入建议", "")
            }

            "诊断" -> {
                // Diagnosis mode hides the phrase list. Tapping the search box opens
                // SearchDiagnosisActivity, and the pick comes back through onActivityResult with
                // REQUESTS_EARCHDIAGNOSIS_CODE.
                edit_search.imeOptions = EditorInfo.IME_ACTION_SEARCH
                comType = DIAGNOSE
                language_layout.visibility = View.GONE
                et_input.setEditFocusable()
                edit_search.setEditFocusable()
                setHint("搜索诊断", "诊断信息", "")
                data_query_servicemain_iv_search.visibility = View.VISIBLE
                edit_search.click {
                    startActivityForResult(Intent(this, SearchDiagnosisActivity::class.java), CommonConfig.REQUESTS_EARCHDIAGNOSIS_CODE)
                }
            }

            else -> {

            }
        }
        // Diagnosis mode has no phrase list, so no request is sent for it.
        if (!intent.getStringExtra(TYPE).equals("诊断")) {
            findCommonLng()
        }

        // For the diagnosis type the editor action does nothing. For any other type the search box
        // text is saved as a new phrase for the current comType, and a toast is shown instead when
        // validate fails.
        edit_search.setEditOnEditorActionListener(object : onEditorListener {
            override fun onEditor() {
                if (comType == DIAGNOSE) {

                } else {
                    if (!validate(edit_search)) {
                        toast("请输入常用语")
                        return
                    }
                    val content = getEditText(edit_search)
                    addCommonLng(content!!)
                }
            }

        })


    }

    /**
     * 设置hint
     */
    private fun setHint(hsearch: String, hcontent: String, hadd: String) {
        edit_search.hint = hsearch
        // Builds the input hint from the string_prescription_hint format, with hcontent and hadd
        // as its two arguments.
        et_input.hint =
            java.lang.String.format(resources.getString(R.string.string_prescription_hint), hcontent, hadd)
    }


    override fun rightClick() {
        super.rightClick()

        // The extras go into this activity's own launching intent, which is returned with
        // RESULT_OK. The caller therefore also gets back the TYPE and INPUT_VALUE_KEY it sent. If
        // checkValue fails, nothing is returned and the screen stays open.
        if (checkValue()) {
            when (comType) {
                5 -> {
                    intent.putExtra(PRE_VISIT_DATE_KEY, tv_next_visit_value.text.toString())
                    intent.putExtra(PRE_CONTENT, getEditText(et_input))
                }

                DIAGNOSE -> {
                    // Diagnosis returns the JSON of mSearchIcdVal rather than the text shown in
                    // et_input.
                    intent.putExtra(PRE_CONTENT, GsonUtil.toGsonString(mSearchIcdVal))
                }

                else -> {
                    intent.putExtra(PRE_CONTENT, getEditText(et_input))
                }
            }
            setResult(Activity.RESULT_OK, intent)
            back()
        }
    }

    // Only comType 0, 1 and 5 are checked, and every other type passes. Types 0 and 1 also need at
    // least three characters, so "头痛" (length 2) is rejected with a toast.
    private fun checkValue(): Boolean {
        when (comType) {
            0 -> {
                if (!validate(et_input)) {
                    toast("请输入主诉内容")
                    return false
                } else if (et_input.length() < 3) {
                    toast("主诉内容不能少于3个字")
                    return false
                }
            }

            1 -> {
                if (!validate(et_input)) {
                    toast("请输入现病史")
                    return false
                } else if (et_input.length() < 3) {
                    toast("现病史内容不能少于3个字")
                    return false
                }
            }

            5 -> {
                if (!validate(et_input)) {
                    toast("请输入处理意见")
                    return false
                }
            }
        }
        return true
    }

    /**
     * 获取常用语
     */
    private fun findCommonLng() {
        val params = hashMapOf<String, String>()
        params["service"] = "presService"
        params["method"] = "findCommonLng"
        // While comType is -1 the key is left out of the request.
        if (comType != -1) {
            params["comType"] = comType.toString()
        }
        params["docUserId"] = getUser()?.USER_ID.toString()

        getData(params, QuickReplyResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(baseBean: BaseResult<*>) {
                // The server list replaces the whole adapter content. Both error callbacks do
                // nothing, so the list stays as it was.
                val list = (baseBean as QuickReplyResult).list
                mAdapter.setList(list)
            }

            override fun onError() {

            }

            override fun onError(msg: Throwable) {

            }
        })
    }

    /**
     * 删除常用语
     */
    private fun delCommonLng(cId: String, position: Int) {
        showLoading()
        val params = hashMapOf<String, String>()
        params["service"] = "presService"
        params["method"] = "delCommonLng"
        params["clId"] = cId
        params["docUserId"] = getUser()?.USER_ID.toString()

        getData(params, BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(baseBean: BaseResult<*>) {
                toast("删除成功")
                // Removes by the position captured at tap time, not by id.
                mAdapter.remove(position)
            }

            override fun onError() {

            }

            override fun onError(msg: Throwable) {

            }
        })
    }

    /**
     * 添加常用语
     */
    private fun addCommonLng(content: String) {
        showLoading()
        val params = hashMapOf<String, String>()
        params["service"] = "presService"
        params["method"] = "addCommonLng"
        params["comType"] = comType.toString()
        params["comVal"] = content
        params["docUserId"] = getUser()?.USER_ID.toString()
        getData(params, BaseResult::class.java, object : HttpUtils.onNetworkListener {
            // After a successful add the list is reloaded from the server, so the new phrase
            // appears, and the search box is emptied for the next entry.
            override fun onSuccess(baseBean: BaseResult<*>) {
                toast("添加成功")
                findCommonLng()
                edit_search.setText("")
            }

            override fun onError() {

            }

            override fun onError(msg: Throwable) {

            }

        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on an OK result from the diagnosis search. Each pick is appended both to
        // mSearchIcdVal and to the text, so picking "感冒" then "咳嗽" gives "感冒,咳嗽" and a two-item
        // list.
        if (resultCode == Activity.RESULT_OK && requestCode == CommonConfig.REQUESTS_EARCHDIAGNOSIS_CODE) {
            var mSearchIcd = data?.getSerializableExtra(SearchDiagnosisActivity.SEARCHDIAGNOSISKEY) as SolrListResult.SolrBean
            mSearchIcdVal.add(mSearchIcd)
            if (!validate(et_input)) {
                et_input.setText(mSearchIcd.illName)
            } else {
                et_input.setText(getEditText(et_input) + "," + mSearchIcd.illName)
            }
        }
    }
}
