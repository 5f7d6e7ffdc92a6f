/*
 * Shows the name and description of one service item, passed in under DATA from the service
 * picker's confirm button.
 */
package com.yx.hospitalonline.ui.servicepack

import android.os.Bundle

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.ServiceItemResult
import kotlinx.android.synthetic.main.activity_service_item_detail_layout.*

class ServiceItemDetailActivity : BaseActivity() {

    override fun afterCreate(savedInstanceState: Bundle?) {
    }


    var mData: ServiceItemResult.ServiceItem? = null
    override fun initEvent() {
        // A missing extra makes this non-null cast throw. setData2View still reads mData through
        // safe calls.
        mData = intent.getSerializableExtra(DATA) as ServiceItemResult.ServiceItem
        setData2View()
    }

    private fun setData2View() {
        tv_name.text = mData?.productName
        tv_des.text = mData?.description
    }


    companion object {
        const val DATA = "data"
    }

    override fun getLayoutId(): Int = R.layout.activity_service_item_detail_layout

}
