/*
 * Shared input screen whose mode comes from the "type" extra. Modes "0", "1" and "2" (name,
 * specialty, introduction) edit et_input with a live counter, and modes "3" and "4" (hospital,
 * department) hide it and use et_input_hos. initEvent reads the extras, prefills the text and
 * configures the screen. The title's right text runs rightClick, which validates the input and
 * returns the result under "data" with RESULT_OK.
 */
package com.yx.hospitalonline.ui.login

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.DepResult
import com.yx.hospitalonline.bean.result.HospitalResult
import com.yx.hospitalonline.utils.addTextChangedAndFilter
import com.yx.hospitalonline.utils.click
import kotlinx.android.synthetic.main.activity_input_common_base_info.*

class BaseInfoInputCommonActivity : BaseActivity() {
    companion object {
        const val TYPE = "type"
        const val STR = "str"
    }

    var mType: String? = null
    var mStr: String? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_input_common_base_info
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
    }

    override fun initEvent() {
        mType = intent.getStringExtra(TYPE)
        mStr = intent.getStringExtra(STR)
        // The title's right text (保存) saves through rightClick.
        titleView.setRightOnClickListener { rightClick() }
        et_input.setText(mStr)
        mStr?.let {
            et_input.setSelection(it.length)
        }
        mType?.let { type ->
            when (type) {
                "0" -> {
                    titleView.intiTitleBar("真实姓名")
                    et_input.setHint("请填写您的真实姓名")
                    tv_length.text = "0/10"
                    et_input.addTextChangedAndFilter(tv_length, 10)
                }
                "1" -> {
                    titleView.intiTitleBar("擅长")
                    et_input.setHint("请填写您的擅长（字数 20-300）")
                    // The counter starts from the prefilled length, so 42 prefilled characters
                    // show "42/300".
                    if (mStr.isNullOrEmpty()) {
                        tv_length.text = "0/300"
                    } else {
                        tv_length.text = mStr?.length.toString() + "/300"
                    }
                    et_input.addTextChangedAndFilter(tv_length, 300)
                }
                "2" -> {
                    titleView.intiTitleBar("简介")
                    et_input.setHint("请填写您的简介（字数 20-300）")
                    if (mStr.isNullOrEmpty()) {
                        tv_length.text = "0/300"
                    } else {
                        tv_length.text = mStr?.length.toString() + "/300"
                    }
                    et_input.addTextChangedAndFilter(tv_length, 300)
                }
                "3" -> {
                    titleView.intiTitleBar("填写医院")
                    // Hospital and department modes get no counter or length filter.
                    il_base.visibility = View.GONE
                    rl_add_hos.visibility = View.VISIBLE
                }
                "4" -> {
                    titleView.intiTitleBar("填写科室")
                    il_base.visibility = View.GONE
                    rl_add_hos.visibility = View.VISIBLE
                    et_input_hos.setHint("请输入您的科室名称")
                }
                else -> {
                }
            }
        }

        tv_clear.click {
            et_input.setText("")
        }
    }

    override fun rightClick() {
        super.rightClick()
        // For "1" and "2", input that passes validate is still rejected when its trimmed length is
        // under 20. For example, 19 characters padded with spaces still fail. Type "0" has no
        // minimum.
        if (validate(et_input)) {
            mType?.let {
                if (mType == "1") {
                    if (et_input.getText().toString().trim().length < 20) {
                        toast("请输入不少于20字的擅长")
                        return
                    }
                } else if (mType == "2") {
                    if (et_input.getText().toString().trim().length < 20) {
                        toast("请输入不少于20字的简介")
                        return
                    }
                }

            }
        } else {
            // When et_input fails validate, types "0" to "2" stop with their own message. For "3"
            // the check moves to et_input_hos, and other types continue.
            mType?.let {
                when (mType) {
                    "0" -> {
                        toast("请输入真实姓名")
                        return
                    }
                    "1" -> {
                        toast("请输入擅长")
                        return
                    }
                    "2" -> {
                        toast("请输入简介")
                        return
                    }
                    "3" -> {
                        if (!validate(et_input_hos)) {
                            toast("请输入您的医院名称")
                            return
                        }
                    }
                }
            }
        }
        // Type "4" reaches this point whichever way et_input validated, so its department field is
        // checked only here.
        if ((mType == "3" || mType == "4") && !validate(et_input_hos)) {
            toast(if (mType == "3") "请输入您的医院名称" else "请输入您的科室名称")
            return
        }
        if (mType == "3") {
            // Hospital and department results are built alike: "-1" as the first argument, the
            // typed name as the fourth, and every other field empty.
            val hospital = HospitalResult.Hospital(
                "-1",
                "",
                "",
                getEditText(et_input_hos),
                "",
                "",
                "",
                "",
                "",
                "",
                ""
            )
            intent.putExtra("data", hospital)
        } else if (mType == "4") {
            val depBean = DepResult.DepBean(
                "-1",
                "",
                "",
                getEditText(et_input_hos),
                "",
                "",
                "",
                "",
                "",
                "",
                ""
            )
            intent.putExtra("data", depBean)
        } else {
            // Any other type, including a missing one, returns the text of et_input.
            intent.putExtra("data", getEditText(et_input))

        }
        // The result is added to this activity's own intent, so the incoming "type" and "str"
        // extras go back to the caller alongside "data".
        setResult(Activity.RESULT_OK, intent)
        back()
    }
}
