/*
 * Builds the pharmacist's profile screen: a header with the stored user's avatar, name and
 * organization name, and a menu list whose rows pair the title array with the icon array by index.
 * initEvent sets up the RecyclerView through IRecyclerManager, fills the rows, then wires row taps
 * by position and the settings button.
 */
package com.yx.hospitalonline.pharmacist.tab

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.gyf.immersionbar.ImmersionBar
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseFragment
import com.yx.hospitalonline.bean.info.PersonListBean
import com.yx.hospitalonline.pharmacist.pre.YSPreTabManangerActivity
import com.yx.hospitalonline.ui.SCWebViewActivity
import com.yx.hospitalonline.ui.person.SettingActivity
import com.yx.hospitalonline.ui.person.adapter.PersonListAdapter
import com.yx.hospitalonline.utils.IRecyclerManager
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.load
import com.yx.hospitalonline.utils.start
import com.yx.hospitalonline.view.CircleImageView

class YSPersonFragment: BaseFragment(),IRecyclerManager {

    /**
     * Lazy because requireView throws until the fragment's view exists, so the first access must
     * come after the layout is created.
     */
    override val mRecyclerView:RecyclerView by lazy {
        requireView().findViewById<RecyclerView>(R.id.rv_person_view)
    }
    override val mCommonRecyclerAdapter = PersonListAdapter()

    override fun getLayoutId(): Int = R.layout.ys_fragment_person_layout

    override fun afterCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).titleBar(requireView().findViewById<TextView>(R.id.tv_content1)).init()
    }

    override fun initEvent() {
        initRecycler(mActivity)
        initData()

        // Actions are picked by row position, so they match only while the title array keeps this
        // order; positions above 2 do nothing.
        mCommonRecyclerAdapter.setOnItemClickListener { _, _, i ->
            when(i){
                0 -> {
                    activity?.start<YSPreTabManangerActivity>()
                }
                1 -> {
                    SCWebViewActivity.startWebActivity(mActivity, url = "https://support.example/help-feedback.html")
                }
                2 ->{
                    // ACTION_DIAL opens the dialer with the number filled in but places no call.
                    val intent = Intent(Intent.ACTION_DIAL)
                    val data: Uri = Uri.parse("tel:4001234567")
                    intent.data = data
                    startActivity(intent)
                }
            }
        }

        requireView().findViewById<TextView>(R.id.tv_setting).click {
            //设置
            activity?.start<SettingActivity>()
        }
    }

    private val mTitleArr:Array<String> by lazy {
        resources.getStringArray(R.array.ys_person_title)
    }

    /**
     * Read index by index alongside mTitleArr; getResourceId(index, 0) yields 0 where the icon
     * array has no entry.
     */
    private val mIconArr by lazy {
        resources.obtainTypedArray(R.array.ysperson_icon)
    }
    private val mPersonList = ArrayList<PersonListBean>()
    private fun initData(){
        //填充数据
        for ((index,title) in mTitleArr.withIndex()){
            mPersonList.add(
                PersonListBean(mIconArr.getResourceId(index,0),title)
            )
        }
        mCommonRecyclerAdapter.setNewInstance(mPersonList)

        // With no stored user the header views keep their layout defaults.
        getUser()?.let {
            requireView().findViewById<CircleImageView>(R.id.civ_header).load(it.STAFF_ICON)
            requireView().findViewById<TextView>(R.id.tv_user_name).text = it.STAFF_NAME
            requireView().findViewById<TextView>(R.id.tv_hospital_name).text = it.ORG_NAME
        }
    }
}
