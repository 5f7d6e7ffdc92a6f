/*
 * Lets the user search diagnoses and pick up to ten of them, then returns the picks as JSON. Each
 * edit of the search box, each tab switch and each removed tag runs a Solr query through solr().
 * The results fill the base recycler list. Tapping a result or pressing the keyboard's done action
 * adds a tag to mTagAdapter, whose data is the selected set. The type and core fields decide both
 * the Solr core and how duplicates are matched. icStaus on each result marks whether it is already
 * among the tags.
 */
package com.yx.hospitalonline.ui.prescription

import android.app.Activity
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.result.SolrListResult
import com.yx.hospitalonline.ui.prescription.adapter.SearchDiagnosisAdapter
import com.yx.hospitalonline.ui.prescription.adapter.SearchDiagnosisTagAdapter
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.gone
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.setEditOnEditorActionListener
import com.yx.hospitalonline.utils.toJson
import com.yx.hospitalonline.utils.visible
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.onEditorListener
import com.yx.hospitalonline.view.AutoLineFeedLayoutManager
import kotlinx.android.synthetic.main.activity_search_diagnosis.*

class SearchDiagnosisActivity : BaseRecyclerActivity() {
    companion object {
        val SEARCHDIAGNOSISKEY = "SEARCHDIAGNOSISKEY"
        val DIAGNOSIS_CONTENT_KEY = "DIAGNOSIS_CONTENT_KEY"

        const val SEARCH_DIAGNOSIS_REQUEST_CODE = 400
    }
    // Last tapped search result; its icStaus is set to "true" when tapped.
    var mItem: SolrListResult.SolrBean?=null
    // 0: ICD-10 diagnosis search, 1: Chinese medicine illness search
    private var type = 0
    // Caller-supplied JSON array of previously chosen diagnoses; null or empty skips parsing.
    var mInputDiagnosisJsonContent: String? = ""
    private val mTagAdapter by lazy {
        SearchDiagnosisTagAdapter()
    }
    private val mLayoutManager by lazy {
        AutoLineFeedLayoutManager()
    }
    // Parsed caller selections, used here only to seed the tag list.
    var mSearchIcdVal: MutableList<SolrListResult.SolrBean> = mutableListOf()

    override fun getAdapter(): BaseQuickAdapter<*,*> {
        return SearchDiagnosisAdapter()
    }

    // Solr core name, kept in step with type by setType; "icd10" matches the initial type 0.
    private var core = "icd10"

    override fun initEvent() {
        // The title's right button returns the chosen diagnoses (rightClick).
        initTitleBar("选择诊断", "确定")
        // Only users whose CHN_FLG is "1" see the tab switcher; others stay on type 0 with core
        // "icd10".
        if (getUser()?.CHN_FLG == "1") {
            include_zx_type.visible()
        } else {
            include_zx_type.gone()
        }
        mInputDiagnosisJsonContent = intent.getStringExtra(DIAGNOSIS_CONTENT_KEY)
        if (mInputDiagnosisJsonContent != null && mInputDiagnosisJsonContent!!.isNotEmpty()) {
            // If parsing fails, it throws before any tag is added, so the error is logged and the
            // tag list starts empty.
            try {
                mSearchIcdVal =
                    Gson().fromJson<MutableList<SolrListResult.SolrBean>>(mInputDiagnosisJsonContent!!,
                        object : TypeToken<MutableList<SolrListResult.SolrBean>>() {}.type)
                for(data in mSearchIcdVal){
                    mTagAdapter.addData(data)
                }
            } catch (e: Exception) {
                Log.e("SearchDiagnosisActivity", "转换诊断json失败" + e.message.toString())
            }
        }
        rv_tag_view.layoutManager = mLayoutManager
        rv_tag_view.adapter = mTagAdapter
        mTagAdapter.addChildClickViewIds(R.id.iv_delete)
        // Removing a tag re-runs the search so the icStaus flags no longer mark the removed
        // diagnosis.
        mTagAdapter.setOnItemChildClickListener { adapter, view, position ->
            mTagAdapter.remove(position)
            onRefresh()
        }

        edit_search.setSingleLine()
        edit_search.inputType = InputType.TYPE_CLASS_TEXT
        edit_search.imeOptions = EditorInfo.IME_ACTION_DONE
        // Done adds a free-text tag that has only illName and no code. The ten-tag limit is
        // checked first, an exact name match is skipped, and blank text is ignored.
        edit_search.setEditOnEditorActionListener(object : onEditorListener{
            override fun onEditor() {
                if(mTagAdapter.data.size>= 10){
                    toast("最多添加10个诊断")
                    return
                }
                var isExist = false
                for(data in mTagAdapter.data){
                    if(data.illName.equals(getEditText(edit_search))){
                        isExist= true
                        break
                    }
                }
                if(!isExist && getEditText(edit_search).isNotBlank()){
                    val item = SolrListResult.SolrBean()
                    item.illName = getEditText(edit_search)
                    mTagAdapter.addData(item)
                }
            }
        })

        // Every text change issues a new query through onRefresh, so results follow each
        // keystroke.
        edit_search.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                onRefresh()
               }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
              }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
               }

        })



        // The limit check comes before icStaus is set, so with ten tags the tapped result stays
        // unmarked. Duplicates are matched on icdCode for type 0, and on both illCode and illName
        // for type 1.
        mBaseQuickAdapter.setOnItemClickListener { adapter, view, position ->
            mItem = adapter.getItem(position) as SolrListResult.SolrBean
            if(mTagAdapter.data.size>= 10){
                toast("最多添加10个诊断")
                return@setOnItemClickListener
            }

            mItem?.let{
                it.icStaus = "true"
                var isExit = false
                for(data in mTagAdapter.data){
                    if(type == 0 && data.icdCode.equals(it.icdCode)){
                        isExit = true
                        break
                    }else if(type == 1 && (data.illCode.equals(it.illCode) && data.illName.equals(it.illName))){
                        isExit = true
                        break
                    }
                }
                if(!isExit){
                    // The new tag copies only the name and the code of the active type, e.g. an
                    // ICD pick gets icdCode but no illCode.
                    val item = SolrListResult.SolrBean()
                    item.illName = it.illName
                    if(type == 0){
                        item.icdCode = it.icdCode
                    }else if(type == 1){
                        item.illCode = it.illCode
                    }

                    mTagAdapter.addData(item)
                }
            }
            // Redraws the list so the tapped row shows its new icStaus, even when it was already a
            // tag.
            mBaseQuickAdapter.notifyDataSetChanged()
        }
        llOne.click {
            type = 0
            setType()
        }
        llTwo.click {
            type = 1
            setType()
        }

    }

    // Refresh and load-more both send the same query; only the base class paging state differs
    // between them.
    override fun onRefresh() {
        super.onRefresh()
        solr()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        solr()
    }
    // Serializes the current tags under "PRE_CONTENT" into the launching intent and returns it
    // with RESULT_OK.
    override fun rightClick() {
        super.rightClick()
        intent.putExtra("PRE_CONTENT",mTagAdapter.data.toJson())
        setResult(Activity.RESULT_OK,intent)
        back()
    }

    private fun solr() {
        val params = HashMap<String, String>()
        params["service"] = "solr"
        params["core"] = core
        params["defType"] = "edismax"
        params["qf"] = "illName^1 text^0.1"
        // The query ORs the raw text with a wildcard contains-match, e.g. "cold" becomes "cold or
        // *cold*". qf weights illName ten times higher than text.
        params["q"] = "${getEditText(edit_search)} or *${getEditText(edit_search)}*"
        // The offset grows with the page, e.g. mPage 2 and mNormalCount 10 give start 20 and rows
        // 10.
        params["start"] = "${mPage * mNormalCount}"
        params["rows"] = "${mNormalCount}"
        HttpUtils.getInstance().httpGetSolr(
            this,
            params,
            object : HttpUtils.onSolrListener {
                // On failure, only the loading state is ended, and the current list is kept.
                override fun onError() {
                    onLoadComplete()
                }

                override fun onResult(successResult: SolrListResult?) {
                    // Each result is first reset to "false", then set to "true" if any tag matches
                    // under the active type's rule, before the list is handed to fillData.
                    successResult?.solrResult?.let {
                        for(data in it){
                            data.icStaus = "false"
                            for(item in mTagAdapter.data){
                                if(type == 0 && item.icdCode.equals(data.icdCode)){
                                    data.icStaus = "true"
                                }else if(type == 1 && (item.illCode.equals(data.illCode) && item.illName.equals(data.illName))){
                                    data.icStaus = "true"
                                }
                            }
                        }
                        fillData(it)
                    }
                }

            })
    }
    // Switches tab styling and the Solr core, then refreshes; existing tags are kept across the
    // switch.
    private fun setType(){
        if(type == 0){
            tvOne.setTextColor(ContextCompat.getColor(this@SearchDiagnosisActivity,R.color.colorGreen))
            tvTwo.setTextColor(ContextCompat.getColor(this@SearchDiagnosisActivity,R.color.ss_setting_item_value))
            viewOne.visible()
            viewTwo.gone()
            core = "icd10"
            onRefresh()
        }else if(type == 1){
            tvTwo.setTextColor(ContextCompat.getColor(this@SearchDiagnosisActivity,R.color.colorGreen))
            tvOne.setTextColor(ContextCompat.getColor(this@SearchDiagnosisActivity,R.color.ss_setting_item_value))
            viewTwo.visible()
            viewOne.gone()
            core = "chnIllness"
            onRefresh()
        }
    }

    // Turns off the base class's empty view for this list.
    override fun recyclerEmptyVisibility(): Boolean {
        return false
    }

    // Turns off the base class's item decoration for the result list.
    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }
    override fun getLayoutId(): Int {
       return R.layout.activity_search_diagnosis
    }

}
