/*
 * Shows the profile of one group member, taken from the GroupUserBean passed in the intent, and
 * loads that member's services and patient evaluations. initEvent reads the extra into
 * mGroupUserBean and fills the header views. It hides the optional fields that are empty and
 * decides whether the description needs a "more" link. It then attaches both lists to their
 * adapters and sends two requests keyed by the staff id. Each success callback pushes its result
 * list into the matching adapter, so the adapters must be attached before the responses arrive.
 */
package com.yx.hospitalonline.ui.message

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.ConsultRatesResult
import com.yx.hospitalonline.bean.result.EvaluationResult
import com.yx.hospitalonline.bean.result.GroupUserBean
import com.yx.hospitalonline.bean.result.StaffInfoResult
import com.yx.hospitalonline.ui.message.adapter.DocServiceAdapter
import com.yx.hospitalonline.ui.person.adapter.MyEvaluationForDocAdapter
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.load
import com.yx.hospitalonline.utils.http.HttpUtils

class DoctorInfoForGroupActivity : BaseActivity() {
    /**
     * Service rates are shown in a grid four columns wide.
     */
    private val mAdapter by lazy { DocServiceAdapter() }
    private val mLayoutManager by lazy {
        GridLayoutManager(mActivity, 4)
    }
    /**
     * Evaluations are shown in a plain vertical list.
     */
    private val mPJAdapter by lazy { MyEvaluationForDocAdapter() }
    private val mPJLayoutManager by lazy {
        LinearLayoutManager(mActivity)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_doctor_info_layout
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
    }

    /**
     * The intent must carry a GroupUserBean under DOC_INFO; the cast to a non-null type throws if
     * the extra is missing or of another type.
     */
    override fun initEvent() {
        val serializableExtra = intent.getSerializableExtra(DOC_INFO)
        mGroupUserBean = serializableExtra as GroupUserBean
        findViewById<TextView>(R.id.tv_name).text = mGroupUserBean.NAME_CN

        // Each optional field follows the same rule: a null or empty value hides its view;
        // otherwise the text is set and the view is made visible.
        if (mGroupUserBean.staffInfo.STAFF_TYPE.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_staff_type_name).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_staff_type_name).text = mGroupUserBean.staffInfo.STAFF_TYPE
            findViewById<TextView>(R.id.tv_staff_type_name).visibility = View.VISIBLE
        }

        if (mGroupUserBean.staffInfo.DEP_NAME.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_dep_name).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_dep_name).text = "科室：" + mGroupUserBean.staffInfo.DEP_NAME
            findViewById<TextView>(R.id.tv_dep_name).visibility = View.VISIBLE
        }

        if (mGroupUserBean.staffInfo.ORG_NAME.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_org_name).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_org_name).text = mGroupUserBean.staffInfo.ORG_NAME
            findViewById<TextView>(R.id.tv_org_name).visibility = View.VISIBLE
        }

        if (mGroupUserBean.staffInfo.ORG_GRADE_NAME.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_org_grade).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_org_grade).text = mGroupUserBean.staffInfo.ORG_GRADE_NAME
            findViewById<TextView>(R.id.tv_org_grade).visibility = View.VISIBLE
        }

        // Unlike the other fields, an empty introduction is not hidden; it shows a placeholder, so
        // the "more" check below always has text to measure.
        if (mGroupUserBean.staffInfo.INTRODUCE.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_desc).text = "描述：暂无"
        } else {
            findViewById<TextView>(R.id.tv_desc).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_desc).text = "描述：" + mGroupUserBean.staffInfo.INTRODUCE
        }
        // The TextView has no layout until it is measured, so the line count can only be read once
        // a layout exists. "More" appears when the text takes over two lines, or when the last
        // line was cut; for example, one line with an ellipsis count of 5 shows it.
        if (findViewById<TextView>(R.id.tv_desc).layout != null) {
            val lineCount: Int = findViewById<TextView>(R.id.tv_desc).layout.lineCount
            if (lineCount > 2) {
                findViewById<TextView>(R.id.tv_more).visibility = View.VISIBLE
            } else {
                val ellipsisCount: Int = findViewById<TextView>(R.id.tv_desc).layout.getEllipsisCount(lineCount - 1)
                if (ellipsisCount > 0) {
                    findViewById<TextView>(R.id.tv_more).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_more).visibility = View.GONE
                }
            }
        } else {
            //布局尚未生成时，等到绘制前再判断是否显示"更多"
            val viewTreeObserver: ViewTreeObserver = findViewById<TextView>(R.id.tv_desc).viewTreeObserver
            // The listener is added only while this observer is still usable.
            if (viewTreeObserver.isAlive()) {
                // This runs just before the next draw, when the layout normally exists, and
                // applies the same two-line and ellipsis rule; if there is still no layout, "more"
                // stays hidden.
                viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        if (findViewById<TextView>(R.id.tv_desc).layout != null) {
                            val lineCount: Int = findViewById<TextView>(R.id.tv_desc).layout.lineCount
                            if (lineCount > 2) {
                                findViewById<TextView>(R.id.tv_more).visibility = View.VISIBLE
                            } else {
                                val ellipsisCount: Int = findViewById<TextView>(R.id.tv_desc).layout.getEllipsisCount(lineCount - 1)
                                if (ellipsisCount > 0) {
                                    findViewById<TextView>(R.id.tv_more).visibility = View.VISIBLE
                                } else {
                                    findViewById<TextView>(R.id.tv_more).visibility = View.GONE
                                }
                            }
                        } else {
                            findViewById<TextView>(R.id.tv_more).visibility = View.GONE
                        }
                        try {
                            // The listener removes itself through the view's current observer, so
                            // the check runs once; returning true lets that draw go ahead.
                            findViewById<TextView>(R.id.tv_desc).viewTreeObserver.removeOnPreDrawListener(this)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        return true
                    }
                })
            }
        }
        // Expanding clears the ellipsis and allows many lines, then hides the link; nothing
        // restores the short form.
        findViewById<TextView>(R.id.tv_more).click {
            findViewById<TextView>(R.id.tv_desc).ellipsize = null
            findViewById<TextView>(R.id.tv_desc).setSingleLine(false)
            findViewById<TextView>(R.id.tv_more).visibility = View.GONE
        }

        // Roles are joined with a trailing slash each: with both flags "1", this builds
        // "团队长/接待员/", which becomes "团队长/接待员" once the last slash is cut; with only the leader
        // flag, it gives "团队长"; with neither flag, the string is empty and the role view is
        // hidden.
        var type = ""
        if (mGroupUserBean.staffInfo.IS_LEADER == "1") {
            type += "团队长/"
        }
        if (mGroupUserBean.staffInfo.IS_RECEIVER == "1") {
            type += "接待员/"
        }
        if (type.contains("/")) {
            val endStr = type.substring(type.length - 1, type.length)
            if (endStr == "/") {
                type = type.substring(0, type.length - 1)
            }
            findViewById<TextView>(R.id.tv_type).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_type).text = "角色：" + type
        } else if (type.isEmpty()) {
            findViewById<TextView>(R.id.tv_type).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_type).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_type).text = "角色：" + type
        }

        //头像
        if (!mGroupUserBean.ICON_URL.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.iv_header).load(mGroupUserBean.ICON_URL, R.drawable.ic_doc_default,
                    R.drawable.ic_doc_default, false, radius = 15)
        }
        findViewById<RecyclerView>(R.id.rv_list_fw).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.rv_list_fw).adapter = mAdapter

        findViewById<RecyclerView>(R.id.rv_list_pj).layoutManager = mPJLayoutManager
        findViewById<RecyclerView>(R.id.rv_list_pj).adapter = mPJAdapter

        // Both requests use the same staff id.
        getEvaluation(mGroupUserBean.staffInfo.STAFF_ID)
        getConsultRates(mGroupUserBean.staffInfo.STAFF_ID)
    }

    /**
     * A null staffId becomes the literal string "null" through toString before it is sent.
     */
    private fun getConsultRates(staffId: String?) {
        val mHttpMap = HashMap<String, String>()
        mHttpMap["service"] = "consultService"
        mHttpMap["method"] = "getConsultRates"//接口方法
        mHttpMap["staffId"] = staffId.toString()
        getData(mHttpMap, ConsultRatesResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onError(e: Throwable?) {

            }

            override fun onError() {

            }

            override fun onSuccess(successResult: BaseResult<*>?) {
                val result = successResult as ConsultRatesResult
                val consultRatesList = result.consultRatesList
                //去掉类型为 11 的服务
                for ((index, item) in consultRatesList.withIndex()) {
                    if (item.RATES_TYPE == "11") {
                        consultRatesList.removeAt(index)
                        break
                    }
                }
                mAdapter.setList(consultRatesList)
            }
        })
    }

    /**
     * Published ("P") evaluations are requested with a row range from 0 to 9999, so all of them
     * come back in one page.
     */
    private fun getEvaluation(staffId: String?) {
        val mHttpMap = HashMap<String, String>()
        mHttpMap["service"] = "evaluateService"
        mHttpMap["method"] = "getEvaluation"//接口方法
        mHttpMap["status"] = "P"
        mHttpMap["staffId"] = staffId.toString()
        mHttpMap["MIN_ROWS"] = "0"
        mHttpMap["MAX_ROWS"] = "9999"
        getData(mHttpMap, EvaluationResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onError(e: Throwable?) {

            }

            override fun onError() {

            }

            override fun onSuccess(successResult: BaseResult<*>?) {
                val result = successResult as EvaluationResult
                val list = result.evaluations
                // The header count is the size of the returned list; three evaluations give
                // "患者评价（3）".
                findViewById<TextView>(R.id.tv_count).text = "患者评价（${list.size}）"
                mPJAdapter.setList(list)
            }
        })
    }

    companion object {
        /**
         * This is the extra key that callers must use to pass the GroupUserBean this screen reads.
         */
        val DOC_INFO = "DOC_INFO"
    }

    /**
     * It is assigned at the start of initEvent; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mGroupUserBean: GroupUserBean
    lateinit var mStaffInfoBean: StaffInfoResult.StaffInfoBean
}
