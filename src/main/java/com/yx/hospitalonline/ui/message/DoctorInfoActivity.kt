/*
 * Shows one doctor's profile from a UserInfo passed in the launching Intent under DOC_INFO, then
 * fills three more sections from three separate network requests. initEvent binds the fields it
 * already has, hides labels whose values are empty, and decides whether the description needs an
 * expand button once its text layout exists. It then attaches adapters to the service grid and the
 * evaluation list. Finally it calls getEvaluation, getConsultRates and getDoctorList with the same
 * staffId. Each callback updates only its own views, and the error callbacks do nothing, so a
 * failed request leaves that section unchanged.
 */
package com.yx.hospitalonline.ui.message

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.ConsultRatesResult
import com.yx.hospitalonline.bean.result.EvaluationResult
import com.yx.hospitalonline.bean.result.StaffInfoResult
import com.yx.hospitalonline.bean.result.UserInfo
import com.yx.hospitalonline.ui.message.adapter.DocServiceAdapter
import com.yx.hospitalonline.ui.person.adapter.MyEvaluationForDocAdapter
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.load
import com.yx.hospitalonline.utils.http.HttpUtils
import kotlinx.android.synthetic.main.activity_doctor_info_layout.*

class DoctorInfoActivity : BaseActivity() {

    // Set from the Intent at the start of initEvent; reading it before then throws because it is
    // lateinit.
    lateinit var mUserInfo: UserInfo

    private val mAdapter by lazy {
        DocServiceAdapter()
    }

    private val mLayoutManager by lazy {
        // Lays out service entries four per row.
        GridLayoutManager(mActivity, 4)
    }

    private val mPJAdapter by lazy {
        MyEvaluationForDocAdapter()
    }

    private val mPJLayoutManager by lazy {
        LinearLayoutManager(mActivity)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_doctor_info_layout
    }

    override fun initEvent() {
        // The cast throws if the extra is missing or is not a UserInfo, so callers must put a
        // UserInfo under DOC_INFO.
        mUserInfo = intent.getSerializableExtra(DOC_INFO) as UserInfo
        tv_name.text = mUserInfo.staffName

        if (mUserInfo.staffTypeName.isNullOrEmpty()) {
            tv_staff_type_name.visibility = View.GONE
        } else {
            tv_staff_type_name.text = mUserInfo.staffTypeName
            tv_staff_type_name.visibility = View.VISIBLE
        }

        if (mUserInfo.staffDepName.isNullOrEmpty()) {
            tv_dep_name.visibility = View.GONE
        } else {
            tv_dep_name.text = "科室：${mUserInfo.staffDepName}"
            tv_dep_name.visibility = View.VISIBLE
        }

        if (mUserInfo.introduce.isNullOrEmpty()) {
            tv_desc.text = "描述：暂无"
        } else {
            tv_desc.visibility = View.VISIBLE
            tv_desc.text = "描述：${mUserInfo.introduce}"
        }

        // Before the first layout pass the TextView has no Layout, so line and ellipsis counts can
        // be read here only if one already exists; otherwise the same check is deferred to a
        // pre-draw listener.
        if (tv_desc.layout != null) {
            val lineCount = tv_desc.layout.lineCount
            // The more button appears when the text takes more than two lines, or when it fits in
            // two or fewer but the last line was cut short with an ellipsis.
            if (lineCount > 2) { //已经大于两行，展示更多按钮
                tv_more.visibility = View.VISIBLE
            } else {
                val ellipsisCount = tv_desc.layout.getEllipsisCount(lineCount - 1)
                if (ellipsisCount > 0) {
                    //没有大于两行但有省略，展示更多按钮
                    tv_more.visibility = View.VISIBLE
                } else {
                    tv_more.visibility = View.GONE
                }
            }
        } else {
            val vto = tv_desc.viewTreeObserver
            if (vto.isAlive) {
                // Runs just before drawing, when the Layout is normally available, and applies the
                // same rule; if there is still no Layout, the button is hidden.
                vto.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        if (tv_desc.layout != null) {
                            val lineCount = tv_desc.layout.lineCount
                            if (lineCount > 2) { //已经大于两行，展示更多按钮
                                tv_more.visibility = View.VISIBLE
                            } else {
                                val ellipsisCount = tv_desc.layout.getEllipsisCount(lineCount - 1)
                                if (ellipsisCount > 0) {
                                    //没有大于两行但有省略，展示更多按钮
                                    tv_more.visibility = View.VISIBLE
                                } else {
                                    tv_more.visibility = View.GONE
                                }
                            }
                        } else {
                            tv_more.visibility = View.GONE
                        }
                        // The listener removes itself after the first pass so the check runs only
                        // once; returning true lets that frame draw.
                        try {
                            tv_desc.viewTreeObserver.removeOnPreDrawListener(this)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        return true
                    }
                })
            }
        }

        // Removes ellipsis and single-line mode so the full description shows, then hides the
        // button, since there is no collapse action.
        tv_more.click {
            tv_desc.ellipsize = null
            tv_desc.setSingleLine(false)
            tv_more.visibility = View.GONE

        }

        // Each role flag equal to "1" appends a role followed by a slash. With both flags set, the
        // text holds two roles and a trailing slash, which is trimmed below so that one slash
        // separates the roles.
        var roleStr = ""
        if (mUserInfo.isLeader == "1") {
            roleStr += "团队长/"
        }
        if (mUserInfo.isReceiver == "1") {
            roleStr += "接待员/"
        }

        // Every appended role ends in a slash, so any non-empty roleStr takes this branch; the
        // else branch only ever sees an empty string and hides the label.
        if (roleStr.contains("/")) {
            val substring = roleStr.substring(roleStr.length - 1, roleStr.length)
            if (substring == "/") {
                roleStr = roleStr.substring(0, roleStr.length - 1)
            }
            tv_type.visibility = View.VISIBLE
            tv_type.text = "角色：$roleStr"
        } else {
            if (roleStr.isEmpty()) {
                tv_type.visibility = View.GONE
            } else {
                tv_type.visibility = View.VISIBLE
                tv_type.text = "角色：$roleStr"
            }
        }

        // Without an icon URL, the header keeps the image the layout gives it.
        if (!mUserInfo.iconUrl.isNullOrEmpty()) {
            iv_header.load(
                mUserInfo.iconUrl, R.drawable.ic_doc_default,
                R.drawable.ic_doc_default, isBlur = false, radius = 15
            )
        }

        rv_list_fw.layoutManager = mLayoutManager
        rv_list_fw.adapter = mAdapter

        rv_list_pj.layoutManager = mPJLayoutManager
        rv_list_pj.adapter = mPJAdapter

        // The three requests complete in any order; each one writes to separate views.
        getEvaluation(mUserInfo.staffId)
        getConsultRates(mUserInfo.staffId)

        //调取staffInfo接口，查询出该医生所在医院以及等级
        getDoctorList(mUserInfo.staffId)
    }

    private fun getConsultRates(staffId: String?) {
        val json = HashMap<String, String>()
        json["service"] = "consultService"
        json["method"] = "getConsultRates"
        // On a null staffId, Kotlin's toString yields the text "null", which is then sent as the
        // parameter.
        json["staffId"] = staffId.toString()

        getData(json, ConsultRatesResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onError() {

            }

            override fun onError(e: Throwable) {

            }

            override fun onSuccess(successResult: BaseResult<*>) {
                // Only the first entry whose RATES_TYPE is "11" is removed; later ones stay. The
                // loop removes by its counted index and breaks at once, so the iterator is not
                // used after the list changes. For types [10, 11, 12, 11] the result is [10, 12,
                // 11].
                val rentsList = (successResult as ConsultRatesResult).consultRatesList
                //去除第一个类型为11的服务
                val iter = rentsList.iterator()
                var index = 0
                while (iter.hasNext()) {
                    if (iter.next().RATES_TYPE == "11") {
                        rentsList.removeAt(index)
                        break
                    }
                    index++
                }
                mAdapter.setList(rentsList)
            }
        })
    }

    private fun getEvaluation(staffId: String?) {
        val json = HashMap<String, String>()
        json["service"] = "evaluateService"
        json["method"] = "getEvaluation"
        json["status"] = "P"
        json["staffId"] = staffId.toString()
        // Asks for rows 0 to 9999, and the heading count below is the size of the returned list.
        json["MIN_ROWS"] = "0"
        json["MAX_ROWS"] = "9999"

        getData(json, EvaluationResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onError() {

            }

            override fun onError(e: Throwable) {

            }

            override fun onSuccess(successResult: BaseResult<*>) {
                val list = (successResult as EvaluationResult).evaluations
                tv_count.text = "患者评价（${list.size}）"
                mPJAdapter.setList(list)
            }
        })
    }

    private fun getDoctorList(staffId: String?) {
        val json = HashMap<String, String>()
        json["service"] = "consultService"
        json["method"] = "getDoctorList"
        json["staffId"] = staffId.toString()

        getData(json, StaffInfoResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onError() {

            }

            override fun onError(e: Throwable) {

            }

            override fun onSuccess(successResult: BaseResult<*>) {
                val list = (successResult as StaffInfoResult).doctors
                // Only the first doctor in the result is read; an empty list leaves the hospital
                // name and grade views as the layout set them.
                if (list.isNotEmpty()) {
                    if (list[0].ORG_NAME.isNullOrEmpty()) {
                        tv_org_name.visibility = View.GONE
                    } else {
                        tv_org_name.text = list[0].ORG_NAME
                        tv_org_name.visibility = View.VISIBLE
                    }

                    if (list[0].ORG_GRADE_NAME.isNullOrEmpty()) {
                        tv_org_grade.visibility = View.GONE
                    } else {
                        tv_org_grade.text = list[0].ORG_GRADE_NAME
                        tv_org_grade.visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    // Left empty; all setup is done in initEvent.
    override fun afterCreate(savedInstanceState: Bundle?) {
    }

    companion object {
        /**
         * Intent extra key under which the launcher must put the serialized UserInfo that
         * initEvent reads.
         */
        val DOC_INFO = "DOC_INFO"
    }
}
