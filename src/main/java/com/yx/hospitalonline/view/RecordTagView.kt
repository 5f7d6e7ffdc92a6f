/*
 * A row of three record tags, one each for test, inspection and prescription entries. init
 * inflates the layout before attaching the click handlers, because those views are found among the
 * inflated children. setTags then shows each tag only when its id is non-empty.
 */
package com.yx.hospitalonline.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.yx.hospitalonline.R
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.click

/**
 * @Name：RecordTagView
 */
class RecordTagView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet?) :
    LinearLayout(context, attributeSet) {

    init {
        View.inflate(context, R.layout.view_record_tag_layout, this)
        initClickListener()
    }

    /**
     * Each id controls its own tag independently; for example, an empty jyId with a non-empty
     * presID hides the test tag and shows the prescription tag. Hidden tags use GONE, so they take
     * no space in the row.
     */
    fun setTags(jyId: String?, jcId: String?, presID: String?) {
        if (StringUtils.isEmpty(jyId)) findViewById<TextView>(R.id.tv_test).visibility = GONE
        else findViewById<TextView>(R.id.tv_test).visibility = VISIBLE
        if (StringUtils.isEmpty(jcId)) findViewById<TextView>(R.id.tv_inspect).visibility = GONE
        else findViewById<TextView>(R.id.tv_inspect).visibility = VISIBLE
        if (StringUtils.isEmpty(presID)) findViewById<TextView>(R.id.tv_prescription).visibility = GONE
        else findViewById<TextView>(R.id.tv_prescription).visibility = VISIBLE
    }

    private fun initClickListener() {
        val tvTest = findViewById<TextView>(R.id.tv_test)
        tvTest.click {

        }
        val tvInspect = findViewById<TextView>(R.id.tv_inspect)
        tvInspect.click {

        }
        val tvPrescription = findViewById<TextView>(R.id.tv_prescription)
        tvPrescription.click {

        }
    }
}
