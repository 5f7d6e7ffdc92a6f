/*
 * Collects a follow-up summary for one chat target and sends it to the server's
 * followUpTaskService createSummary method, either as a plain submit or also as a titled template.
 * initEvent reads the target id and patient bean from the intent, wires every click, and builds
 * the date picker; one picker serves both the single date field and the two-step start/end range,
 * switched by mType. getRecordParam reads the form views and the committed mStartDate/mEndDate at
 * send time, so both save paths send whatever the form currently shows. A template chosen in
 * SummaryTemplateActivity comes back through onActivityResult and prefills the form via fillData.
 */
package com.yx.hospitalonline.ui.followup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.CreateSummaryResult
import com.yx.hospitalonline.bean.result.SummaryByIdResult
import com.yx.hospitalonline.ui.im.CareReminderForChatActivity
import com.yx.hospitalonline.ui.im.IMManager
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.KYDateUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.startActivityForResult
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.switchbutton.SwitchButton
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message
import kotlinx.android.synthetic.main.activity_summary_layout.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap

/**
 * 随访小结
 */
class SummaryActivity : BaseActivity() {
    /**
     * Built once in initPicker; the date-field click handlers only call show() on it.
     */
    lateinit var mTimePickerView: TimePickerView
    /**
     * Title view inside the picker's custom layout; it is only assigned in the layout callback
     * passed to setLayoutRes, so initPicker must have run before any picker click fires.
     */
    lateinit var mTitleTv: TextView
    /**
     * Picker mode: 0 fills tv_date, 1 waits for a range start, 2 waits for a range end.
     */
    var mType = 0
    var mTargetId: String? = ""
    var mIMExtraBean: IMExtraBean = IMExtraBean()
    /**
     * Committed range sent by getRecordParam; it is set only by a finished range pick or by
     * fillData, so it stays empty until one of them runs.
     */
    var mStartDate: String? = ""
    var mEndDate: String? = ""
    /**
     * Holds the chosen start between the two picker steps; it is copied into mStartDate only once
     * the end is accepted.
     */
    private var mPendingStartDate: String? = ""
    override fun afterCreate(savedInstanceState: Bundle?) {
    }

    /**
     * 初始化事件
     */
    override fun initEvent() {
        mTargetId = intent.getStringExtra(CareReminderForChatActivity.TARGET_ID)
        mIMExtraBean = intent.getSerializableExtra(CareReminderForChatActivity.IM_EXTRA_KEY) as IMExtraBean

        // Shows the patient's name, the sex text from CommonUtils.sex2Str and the age, taken from
        // the intent bean.
        findViewById<TextView>(R.id.tv_patient_info).text =
            "${mIMExtraBean.name}   ${CommonUtils.sex2Str(mIMExtraBean.sex)}   ${mIMExtraBean.age}岁"

        click(tv_add_often_r) {
            val dateStr = tv_date.text
            // The same five required fields are checked here and in the submit handler, so a
            // change to the required set must be made in both places.
            if (dateStr.isNullOrEmpty() || tv_dis.text.isNullOrEmpty()
                || tv_date_during.text.isNullOrEmpty() || tv_kfqk.text.isNullOrEmpty()
                || tv_kfjy.text.isNullOrEmpty()
            ) {
                toast("请将必填项填写完成")
                return@click
            }
            CustomDialog.show(
                this@SummaryActivity, R.layout.view_record_template_layout
            ) { dialog, view ->
                val tvTitle = view.findViewById<TextView>(R.id.tv_content)
                val tvContent = view.findViewById<TextView>(R.id.tv_child_content)
                val tvCommit = view.findViewById<View>(R.id.tv_commit)
                click(tvCommit) {
                    if (tvTitle.text.isNullOrEmpty()) {
                        toast("标题必填")
                        return@click
                    }
                    // A non-empty title makes getRecordParam add TITLE and MEMO and set MOULD_FLG
                    // to "1", so this save also stores the form as a template.
                    val hashMap = getRecordParam(tvTitle.text.toString(), tvContent.text.toString())
                    // The dialog is dismissed on either error and on success; only success shows a
                    // toast and hides the keyboard.
                    getData(hashMap, BaseResult::class.java, object : HttpUtils.onNetworkListener {
                        override fun onError(e: Throwable?) {
                            dialog.doDismiss()
                        }

                        override fun onError() {
                            dialog.doDismiss()
                        }

                        override fun onSuccess(successResult: BaseResult<*>?) {
                            toast("保存成功");
                            hideSoftKeyBoard();
                            dialog.doDismiss()
                        }

                    })
                }

                val tvCancel = view.findViewById<View>(R.id.tv_cancel)
                click(tvCancel) {
                    dialog.doDismiss()
                }
            }
        }

        // Runs after the click handlers are registered but before any of them can be tapped, so
        // mTimePickerView and mTitleTv exist when they are used.
        initPicker()

        click(rl_cy_date) {
            mType = 0
            mTitleTv.text = "请选择日期"
            mTimePickerView.show()
        }
        click(rl_sfqj) {
            // Starting in mode 1 makes the next confirm only store a start date and keep the
            // picker open for the end date.
            mType = 1
            mTitleTv.text = "请选择开始日期"
            mTimePickerView.show()
        }

        click(tv_choose_mr) {
            // Request code 100 must match the branch in onActivityResult that calls fillData.
            startActivityForResult<SummaryTemplateActivity>(
                100, SummaryTemplateActivity.USER_ID_KEY to mIMExtraBean.patientId,
                SummaryTemplateActivity.USER_ID_CARD_KEY to mIMExtraBean.idCard,
                SummaryTemplateActivity.USER_NAME_KEY to mIMExtraBean.name
            )
        }

        click(tv_submit) {
            val dateStr = tv_date.text
            if (dateStr.isNullOrEmpty() || tv_dis.text.isNullOrEmpty()
                || tv_date_during.text.isNullOrEmpty() || tv_kfqk.text.isNullOrEmpty()
                || tv_kfjy.text.isNullOrEmpty()
            ) {
                toast("请将必填项填写完成")
                return@click
            }
            // Empty title and content give MOULD_FLG "0", so a plain submit is not saved as a
            // template.
            val hashMap = getRecordParam("", "")
            getData(hashMap, CreateSummaryResult::class.java, object : HttpUtils.onNetworkListener {
                override fun onError(e: Throwable?) {
                }

                override fun onError() {
                }

                override fun onSuccess(successResult: BaseResult<*>?) {
                    toast("提交成功成功")
                    // The cast depends on getData having parsed the response as
                    // CreateSummaryResult, the class passed just above.
                    val result = successResult as CreateSummaryResult
                    val id = result.id
                    val cardBean = IMExtraBean()
                    cardBean.msgTitle = "随访小结"
                    cardBean.msgContent = findViewById<EditText>(R.id.tv_dis).text.toString()
                    cardBean.msgTime = findViewById<TextView>(R.id.tv_date_during).text.toString()
                    cardBean.name = mIMExtraBean.name.toString()
                    cardBean.srcType = mIMExtraBean.srcType.toString()
                    cardBean.srcId = mIMExtraBean.dzId.toString()
                    cardBean.sfId = id.toString()
                    // The chat card is sent only when the switch is on; the same switch sets
                    // SENT_USER_FLG in the request.
                    if (findViewById<SwitchButton>(R.id.sb_switch).isChecked)
                        IMManager.getInstance().sendFollowUpSummaryMessage(
                            mTargetId ?: "", cardBean,
                            mIMExtraBean.srcType.toString(), object : IRongCallback.ISendMessageCallback {
                                override fun onAttached(p0: Message?) {

                                }

                                override fun onSuccess(p0: Message?) {
                                }

                                override fun onError(p0: Message?, p1: RongIMClient.ErrorCode?) {
                                }

                            }
                        )
                    // back() runs right after the send call starts, without waiting for its
                    // callbacks, which are all empty.
                    back()
                }
            })
        }
    }

    /**
     * 组装创建小结的请求参数，标题为空时不保存为模板
     */
    fun getRecordParam(title: String?, content: String): HashMap<String, Any> {
        val hashMap = HashMap<String, Any>()
        // Every call targets createSummary; the title argument only toggles the template fields.
        hashMap["service"] = "followUpTaskService"
        hashMap["method"] = "createSummary"
        if (title.isNullOrEmpty()) {
            hashMap["MOULD_FLG"] = "0"
        } else {
            hashMap["TITLE"] = title
            hashMap["MEMO"] = content
            hashMap["MOULD_FLG"] = "1"
        }
        // mTargetId is the chat target read in initEvent.
        hashMap["DZ_ID"] = mTargetId.toString()
        val user = getUser()
        hashMap["CREATE_USER_ID"] = user?.USER_ID.toString()
        hashMap["CYJZ_DATE"] = findViewById<TextView>(R.id.tv_date).text
        // Date-only strings are widened to a full-day range; for example a start and end of
        // yyyy-MM-dd become yyyy-MM-dd 00:00:00 and yyyy-MM-dd 23:59:59.
        hashMap["SF_DATE_START"] = "${mStartDate} 00:00:00"
        hashMap["SF_DATE_END"] = "${mEndDate} 23:59:59"

        hashMap["CYZD"] = findViewById<EditText>(R.id.tv_dis).text.toString()
        hashMap["KFQK"] = findViewById<EditText>(R.id.tv_kfqk).text.toString()
        hashMap["KFJY"] = findViewById<EditText>(R.id.tv_kfjy).text.toString()
        // Encodes the switch as "1" or "0".
        hashMap["SENT_USER_FLG"] = if (findViewById<SwitchButton>(R.id.sb_switch).isChecked) "1" else "0"

        return hashMap
    }

    override fun getLayoutId(): Int = R.layout.activity_summary_layout

    private fun initPicker() {
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        val year: Int = Calendar.getInstance()[Calendar.YEAR]
        // Kotlin's indexed set calls Calendar.set(year, month, day), so the selectable range runs
        // from 1 January five years back to 31 December five years ahead.
        startDate[year - 5, Calendar.JANUARY] = 1
        endDate[year + 5, Calendar.DECEMBER] = 31
        // The select callback runs when returnData is called from the custom confirm button; it
        // dismisses the picker in modes 0 and 2 only, so mode 1 leaves it open for the end date.
        mTimePickerView = TimePickerBuilder(this, OnTimeSelectListener { data, _ ->
            when (mType) {
                0 -> {
                    findViewById<TextView>(R.id.tv_date).text = getTime(data)
                    mTimePickerView.dismiss()
                }
                1 -> {
                    mPendingStartDate = getTime(data)
                    mType = 2
                    mTitleTv.text = "请选择结束日期"
                }
                2 -> {
                    // Identical start and end skip KYDateUtils.compareDate and are accepted as a
                    // one-day range; otherwise the range is stored only when compareDate returns
                    // true, and a toast is shown and the picker stays open when it returns false.
                    if (mPendingStartDate != getTime(data)) {
                        if (KYDateUtils.compareDate(
                                "${mPendingStartDate} 00:00:00",
                                "${getTime(data)} 00:00:00")
                        ) {
                            mStartDate = mPendingStartDate
                            mEndDate = getTime(data)
                            findViewById<TextView>(R.id.tv_date_during).text =
                                "${mStartDate}至${mEndDate}"
                            mTimePickerView.dismiss()
                        } else {
                            toast("结束日期不得早于开始日期")
                        }

                    } else {
                        mStartDate = mPendingStartDate
                        mEndDate = getTime(data)
                        findViewById<TextView>(R.id.tv_date_during).text =
                            "${mStartDate}至${mEndDate}"
                        mTimePickerView.dismiss()
                    }
                }
            }
        })
            .setDate(Calendar.getInstance())
            .setRangDate(startDate, endDate)
            .setLayoutRes(R.layout.pop_select_usage_dose_time_n) { v ->
                val tvConfirm = v.findViewById<TextView>(R.id.tv_confirm)
                val tvCancel = v.findViewById<TextView>(R.id.tv_cancel)
                // Dates are labelled only through this view; its text is reset before each show
                // and changed at the switch to mode 2.
                mTitleTv = v.findViewById<TextView>(R.id.tv_select_title)
                tvConfirm.setOnClickListener {
                    // Hands the wheel's current date to the OnTimeSelectListener above instead of
                    // dismissing directly.
                    mTimePickerView.returnData()
                }
                tvCancel.setOnClickListener {
                    mTimePickerView.dismiss()
                }
            }
            .setContentTextSize(16)
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setLabel("", "", "", "", "", "")
            .build()
    }

    private fun getTime(date: Date): String {
        // Produces yyyy-MM-dd, the form that the range strings, the equality check and
        // getRecordParam's suffixes expect.
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed returns leave the form untouched.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                100 -> {
                    // Request 100 is the template picker started from tv_choose_mr; its bean
                    // arrives under the "data" extra.
                    fillData(data?.getSerializableExtra("data") as SummaryByIdResult.SummaryByIdBean)
                }
                else -> null
            }
        }
    }

    /**
     * Only non-empty template fields overwrite the form, so fields the template lacks keep what
     * the user typed.
     */
    private fun fillData(bn: SummaryByIdResult.SummaryByIdBean) {
        if (!bn.CYJZ_DATE.isNullOrEmpty())
            findViewById<TextView>(R.id.tv_date).text = bn.CYJZ_DATE
        if (!bn.CYZD.isNullOrEmpty())
            findViewById<EditText>(R.id.tv_dis).setText(bn.CYZD)
        if (!bn.SF_DATE_START.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_date_during).text =
                "${bn.SF_DATE_START}至${bn.SF_DATE_END}"
            // Also commits the range to mStartDate and mEndDate so getRecordParam sends the
            // template's range rather than the one shown before.
            mStartDate = bn.SF_DATE_START
            mEndDate = bn.SF_DATE_END
        }
        if (!bn.CYJZ_DATE.isNullOrEmpty())
            findViewById<TextView>(R.id.tv_date).text = bn.CYJZ_DATE
        if (!bn.KFQK.isNullOrEmpty())
            findViewById<EditText>(R.id.tv_kfqk).setText(bn.KFQK)
        if (!bn.KFJY.isNullOrEmpty())
            findViewById<EditText>(R.id.tv_kfjy).setText(bn.KFJY)
    }

    companion object {
        val TARGET_ID = "TARGET_ID"
        val IM_EXTRA_KEY = "IM_EXTRA_KEY"

    }
}
