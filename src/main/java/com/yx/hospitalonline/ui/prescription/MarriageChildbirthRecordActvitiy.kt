/*
 * Lets the user edit a marriage and childbirth record passed in through the intent, then returns
 * it to the caller as the activity result. afterCreate loads the bean, or a fresh one, before
 * initView fills the count and notes fields from it. For the male case ("1" in the sex extra), the
 * screen switches to a single birth-count row. initEvent makes both counts editable. rightClick
 * reads the fields back into the same bean and finishes with RESULT_OK, so the bean is the only
 * state carried from opening to closing.
 */
package com.yx.hospitalonline.ui.prescription

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.MarriageChildbirthBean
import com.yx.hospitalonline.utils.gone
import com.yx.hospitalonline.utils.setEditFocusable

import java.text.SimpleDateFormat
import java.util.Date

class MarriageChildbirthRecordActvitiy : BaseActivity() {

    companion object {
        /**
         * Both the incoming record and the returned result travel under this key, so the caller
         * must read the result with the same constant.
         */
        const val MARRIAGE_KEY = "MENSTRAL_KEY"
        const val MARRIAGE_REQUEST_CODE = 102
        const val WOMAN_MAN_KEY = "WOMEN_MAN_KEY"
    }


    lateinit var manOrWoman: String

    var mSelectDate: String = ""

    lateinit var mMarriageChildbirthBean: MarriageChildbirthBean
    lateinit var mTimePickerView: TimePickerBuilder


    override fun getLayoutId(): Int {
        return R.layout.activity_menstrual_record_layout
    }


    @SuppressLint("SetTextI18n")
    override fun afterCreate(savedInstanceState: Bundle?) {

        // A missing extra gives a default bean, so the screen opens with that bean's default
        // values.
        mMarriageChildbirthBean = if (intent.getSerializableExtra(MARRIAGE_KEY) != null) {
            intent.getSerializableExtra(MARRIAGE_KEY) as MarriageChildbirthBean
        } else {
            MarriageChildbirthBean()
        }


        initView()

    }


    @SuppressLint("SetTextI18n")
    private fun initView() {
        // The sex extra is required: launching without it makes !! throw a NullPointerException
        // and the screen fails to open.
        manOrWoman = intent.getStringExtra(WOMAN_MAN_KEY)!!

        //数据初始化
        mMarriageChildbirthBean.apply {
            findViewById<EditText>(R.id.edit_pregnancy_count_num).setText(pregnancyCount.toString())
            findViewById<EditText>(R.id.edit_yield_count_num).setText(yieldCount.toString())
            findViewById<EditText>(R.id.edit_content).setText(other)

            //男性体检
            if (manOrWoman == "1") {
                // In the male case the pregnancy count is mirrored into giveBirthCount and shown
                // in the relabeled pregnancy field, while the yield and notes rows are hidden; the
                // value "2" changes nothing.
                mMarriageChildbirthBean.giveBirthCount = mMarriageChildbirthBean.pregnancyCount

                findViewById<EditText>(R.id.edit_pregnancy_count_num).setText(giveBirthCount.toString())
                findViewById<TextView>(R.id.tv_pregancy).text = "育"



                // The hidden fields keep the text set above, so rightClick reads back the same
                // notes and yield count.
                findViewById<TextView>(R.id.tv_yield).gone()
                findViewById<ImageView>(R.id.iv_yield_count_subtract).gone()
                findViewById<EditText>(R.id.edit_yield_count_num).gone()
                findViewById<ImageView>(R.id.iv_yield_count_add).gone()
                findViewById<TextView>(R.id.tv_yield_count).gone()
                findViewById<TextView>(R.id.tv_other).gone()
                findViewById<EditText>(R.id.edit_content).gone()

            } else if (manOrWoman == "2") {
            }
        }

    }



    /**
     * Renders a date as a four-digit year and a two-digit month and day with Chinese unit
     * characters, after logging its epoch millis.
     */
    private fun getTime(date: Date): String {
        Log.d("getTime()", "choice date millis: " + date.time)
        val format = SimpleDateFormat("yyyy年MM月dd日")
        return format.format(date)
    }


    override fun initEvent() {
        //输入框可编辑
        setEditFocusable(findViewById(R.id.edit_pregnancy_count_num))
        setEditFocusable(findViewById(R.id.edit_yield_count_num))

    }


    override fun rightClick() {
        super.rightClick()
        // The notes and the counts are read back from their fields; an unreadable count keeps the bean's value.
        mMarriageChildbirthBean.other = getEditText(findViewById<EditText>(R.id.edit_content))
        // For example, "07" is stored back as "7", because the text is parsed to an Int and turned
        // back into a string.
        getEditText(findViewById<EditText>(R.id.edit_pregnancy_count_num)).toIntOrNull()?.let { mMarriageChildbirthBean.pregnancyCount = it.toString() }
        getEditText(findViewById<EditText>(R.id.edit_yield_count_num)).toIntOrNull()?.let { mMarriageChildbirthBean.yieldCount = it.toString() }

        //男性体检
        if ("1" == manOrWoman) {
            // Repeats the mirroring after edits, so the returned giveBirthCount matches the
            // pregnancy count even if the user changed it.
            mMarriageChildbirthBean.giveBirthCount = mMarriageChildbirthBean.pregnancyCount
        }


        // The bean goes back on this activity's own launch intent, under the same key it arrived
        // with.
        intent.putExtra(MARRIAGE_KEY, mMarriageChildbirthBean)

        setResult(RESULT_OK, intent)
        finish()
    }
}
