/*
 * Lets the user pick a start date and an end date, each through a date-only wheel picker, then
 * opens a web page with the device's blood glucose trend or report for that range. Tapping either
 * row sets mType to 1 or 2, rebuilds the picker and shows it. The picker's callbacks read mType to
 * title the dialog and to choose which TextView gets the formatted date. The two buttons then read
 * those TextViews back as yyyy-MM-dd strings and add them, with the device number from the intent,
 * to a page address.
 */
package com.yx.hospitalonline.ui.im

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.ui.SCWebView2Activity
import com.yx.hospitalonline.utils.KYDateUtils
import com.yx.hospitalonline.utils.click

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 *穿戴设备报告
 */
class WearableDeviceReportActivity:BaseActivity(){

    /**
     * Rebuilt by every initPicker call, so the callbacks below always act on the picker most
     * recently built; reading it before the first row tap throws because it is lateinit.
     */
    lateinit var mTimePickerView: TimePickerView
    /**
     * Starts at 0 and becomes 1 for the start date or 2 for the end date; any other value makes
     * both when blocks below do nothing.
     */
    private var mType = 0
    private var mCDSBNo = ""

    override fun initEvent() {
        // Device number passed by the caller under the key cdsbNo; it goes into both page
        // addresses.
        mCDSBNo = intent.getStringExtra("cdsbNo")
        findViewById<LinearLayout>(R.id.ll_1).click {
            // Set before initPicker because the layout callback reads it at build time to title
            // the dialog.
            mType = 1
            initPicker()
            mTimePickerView.show()
        }
        findViewById<LinearLayout>(R.id.ll_2).click {
            mType = 2
            initPicker()
            mTimePickerView.show()
        }
        findViewById<Button>(R.id.b_qs).click {
            // The empty checks run first, so the comparison and the address never get a blank
            // date.
            if (findViewById<TextView>(R.id.tv_start).text.isNullOrEmpty()){
                toast("请选择开始时间")
                return@click
            }
            if (findViewById<TextView>(R.id.tv_end).text.isNullOrEmpty()){
                toast("请选择结束时间")
                return@click
            }
            // Each date gets a midnight time so compareDate receives full date-time strings, e.g.
            // yyyy-MM-dd becomes yyyy-MM-dd 00:00:00; if it returns true the trend page opens,
            // otherwise a toast says the end date must not be earlier than the start date.
            if (KYDateUtils.compareDate(findViewById<TextView>(R.id.tv_start).text.toString()+" 00:00:00",findViewById<TextView>(R.id.tv_end).text.toString()+" 00:00:00")){
                SCWebView2Activity.startWebActivity(mActivity,"血糖趋势","http://apiweb.device-report.example/?device=$mCDSBNo"+"&start="+findViewById<TextView>(R.id.tv_start).text.toString()+"&end="+findViewById<TextView>(R.id.tv_end).text.toString())
            }else{
                toast("结束日期不得早于开始日期")
            }
        }
        findViewById<Button>(R.id.b_bg).click {
            if (findViewById<TextView>(R.id.tv_start).text.isNullOrEmpty()){
                toast("请选择开始时间")
                return@click
            }
            if (findViewById<TextView>(R.id.tv_end).text.isNullOrEmpty()){
                toast("请选择结束时间")
                return@click
            }
            // No date-order check runs here; the report page receives the two strings as startTime
            // and endTime.
            SCWebView2Activity.startWebActivity(mActivity,"血糖报告","http://apiweb.device-report.example/agpService/pdf?deviceSn=$mCDSBNo"+"&startTime="+findViewById<TextView>(R.id.tv_start).text.toString()+"&endTime="+findViewById<TextView>(R.id.tv_end).text.toString())
        }
    }

    /**
     * 初始化日期选择器
     */
    private fun initPicker() {
        // selectedDate is today, so the wheels open on the current date for either field; the
        // range runs from 1 January five years before the current year to 31 December five years
        // after it.
        val selectedDate: Calendar = Calendar.getInstance()
        val startDate: Calendar = Calendar.getInstance()
        val endDate: Calendar = Calendar.getInstance()
        //起始时间
        startDate.set(startDate.get(Calendar.YEAR)-5, Calendar.JANUARY, 1)
        //结束时间
        endDate.set(Calendar.getInstance().get(Calendar.YEAR)+5, Calendar.DECEMBER, 31)

        // The select callback fires when returnData is called from the custom submit view; it
        // writes the date into the field chosen by mType and then closes the dialog.
        mTimePickerView = TimePickerBuilder(
            this
        ) { date: Date, view: View? ->
            when (mType) {
                1 -> {
                    //选择开始时间
                    findViewById<TextView>(R.id.tv_start).text =
                        getTime(date)

                }
                2 -> {
                    //结束时间
                    findViewById<TextView>(R.id.tv_end).text =
                        getTime(date)
                }
            }
            mTimePickerView.dismiss()
        }
            .setDate(selectedDate)
            .setRangDate(startDate, endDate) //起始终止时间
            .setLayoutRes(
                R.layout.pop_select_usage_dose_time_n
            ) { view: View ->
                //标题
                val tvTitle =
                    view.findViewById<TextView>(R.id.tv_select_title)
                val tvSumit =
                    view.findViewById<TextView>(R.id.rtv_vcr_submit)
                val tvCancel =
                    view.findViewById<TextView>(R.id.rtv_vcr_cancel)
                // The title follows mType at build time, which is why each tap sets mType before
                // calling initPicker.
                when (mType) {
                    1 -> {
                        tvTitle.text = "请选择开始时间"
                    }
                    2 -> {
                        tvTitle.text = "请选择结束时间"
                    }
                }
                tvSumit.setOnClickListener {
                    // returnData hands the wheel date to the select callback above, which also
                    // dismisses the dialog.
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

    /**
     * The buttons rely on this pattern for both the comparison and the query values, e.g. the 3rd
     * day of the fifth month becomes yyyy-05-03.
     */
    private fun getTime(date: Date): String {
        //可根据需要自行截取数据显示
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }

    /**
     * Nothing is done here; all view wiring happens in initEvent.
     */
    override fun afterCreate(savedInstanceState: Bundle?) {
    }

    override fun getLayoutId() = R.layout.activity_wearable_report
}
