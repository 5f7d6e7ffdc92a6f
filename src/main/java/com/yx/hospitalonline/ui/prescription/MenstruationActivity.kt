/*
 * Lets the user edit a menstrual-history record and returns it to the caller. The record arrives
 * as a serializable intent extra, or is created empty if absent. A radio group chooses between
 * menopause and not. The value field is then filled either from a MenstruationPopView list
 * (menopause) or from a year/month/day picker. On the right-hand action the choice is validated,
 * written into the same bean and sent back through setResult. afterCreate must build the picker
 * before initView runs.
 */
package com.yx.hospitalonline.ui.prescription

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.MenstrualHistoryBean
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.view.GreenIndicatorBar
import com.yx.hospitalonline.view.basepop.MenstruationPopView

import kotlinx.android.synthetic.main.activity_menstrual_layout.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

//月经史
class MenstruationActivity : BaseActivity() {

    /**
     * Set in initView and mutated only in rightClick, so the returned bean keeps every field the
     * caller sent except the ones updated here.
     */
    lateinit var mMenstrualHistoryBean: MenstrualHistoryBean

    lateinit var mTimePickerView: TimePickerBuilder
    /**
     * Text of the loaded or last picked date. Only the date picker and initView write it; the
     * popup list bypasses it.
     */
    var mSelectDate = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_menstrual_layout
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        initPicker()
        initRadioButton()
        initView()
    }

    private fun initRadioButton() {
        // Switching between the two options clears the value, because a menopause duration and a
        // last-period date cannot be reused for each other.
        radio_group.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_isMenopause -> {
                    gi_menstrual_date.setGBarTitle("绝经几年")
                    gi_menstrual_date.setGbarValue("")
                }
                R.id.rb_no_Menopause -> {
                    gi_menstrual_date.setGBarTitle("末次月经")
                    gi_menstrual_date.setGbarValue("")
                }
            }
        }
    }


    private fun initView() {

        // A missing extra yields a fresh bean. If isMenopause is neither "1" nor "2", no radio
        // button is checked and the shown value stays empty.
        mMenstrualHistoryBean = if (intent.getSerializableExtra(MENSTRUATION_KEY) != null) {
            intent.getSerializableExtra(MENSTRUATION_KEY) as MenstrualHistoryBean
        } else {
            MenstrualHistoryBean()
        }

        mMenstrualHistoryBean.run {

            if ("1" == isMenopause) {
                // Checking the button fires the listener above, which blanks the value. That is
                // why setGbarValue must come after this branch to restore the stored text.
                rb_isMenopause.isChecked = true
                mSelectDate = "$menopauseDate"
            } else if ("2" == isMenopause) {
                rb_no_Menopause.isChecked = true
                mSelectDate = "$monthliesDate"
            }
            gi_menstrual_date.setGbarValue(mSelectDate)
        }

    }

    private fun getTime(date: Date): String {
        Log.d("getTime()", "choice date millis: " + date.time)
        val format = SimpleDateFormat("yyyy年MM月dd日")
        return format.format(date)
    }


    /**
     * The picker allows dates from the start of 1970 up to the current moment and opens on the
     * current moment.
     */
    private fun initPicker() {
        val endDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        startDate.set(1970, Calendar.JANUARY, 1)

        // The callback formats the chosen date with getTime and shows it in the value bar.
        mTimePickerView = TimePickerBuilder(this
        ) { date, _ ->
            mSelectDate = getTime(date)
            gi_menstrual_date.setGbarValue(mSelectDate)
        }
            .isDialog(true)
            .setTitleText("请选择日期")

        // 只显示年月日
        mTimePickerView.setType(
            booleanArrayOf(
                true,
                true,
                true,
                false,
                false,
                false
            )
        )

        mTimePickerView.setDate(endDate)
        mTimePickerView.setRangDate(startDate, endDate)
    }

    val popView: MenstruationPopView by lazy {
        MenstruationPopView(this)
    }

    override fun initEvent() {


        gi_menstrual_date.click {
            if (rb_isMenopause.isChecked) {
                popView.showPopupWindow()
                val btnAffirm: TextView = popView.findViewById(R.id.tv_select_confirm)
                // This handler is attached again every time the popup opens. On confirm it copies
                // the popup's selected value into the bar and closes the popup.
                btnAffirm.click {
                    //获取选中的value
                    val selectValue = popView.selectItemValue
                    gi_menstrual_date.setGbarValue(selectValue)

                    //关闭底部弹出框
                    popView.dismiss()
                }
            } else {

                // build() makes a new picker view from the shared builder on each click.
                val pvCustomTime = mTimePickerView.build()
                //获取dialog
                val mDialog = pvCustomTime.dialog
                if (mDialog != null) {
                    // Full width with zero side margins and bottom gravity, so the picker docks
                    // along the bottom edge.
                    val params = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM
                    )
                    params.leftMargin = 0
                    params.rightMargin = 0

                    pvCustomTime.dialogContainerLayout.layoutParams = params
                    val dialogWindow = mDialog.window
                    dialogWindow?.run {
                        setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
                        setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
                        setDimAmount(0.3f)
                    }
                }
                mDialog.show() //弹出时间选择器
            }
        }

    }

    override fun rightClick() {
        super.rightClick()
        // Only the bar text is checked; the toast names which value is missing for the current
        // option.
        if (gi_menstrual_date.gBarValue.isNullOrEmpty()) {
            if (rb_isMenopause.isChecked) {
                toast("请选择绝经时间")
            } else {
                toast("请选择末次月经时间")
            }
            return
        }

        // Only the date field matching the chosen option is overwritten; the other one keeps its
        // previous content.
        if (rb_isMenopause.isChecked) {
            mMenstrualHistoryBean.isMenopause = "1"
            mMenstrualHistoryBean.menopauseDate = gi_menstrual_date.gBarValue
        } else {
            mMenstrualHistoryBean.isMenopause = "2"
            mMenstrualHistoryBean.monthliesDate = gi_menstrual_date.gBarValue
        }

        // The activity's own launch intent carries the result, so any other extras the caller put
        // in come back too.
        intent.putExtra(MENSTRUATION_KEY, mMenstrualHistoryBean)
        setResult(RESULT_OK, intent)
        finish()
    }

    companion object {

        const val MENSTRUATION_KEY = "MENSTRAL_KEY"
        const val MENSTRAL_REQUEST_CODE = 103
    }

}
