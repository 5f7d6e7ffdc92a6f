/*
 * Bottom-anchored popup that lists recommended staff in a vertical RecyclerView and slides in from
 * the bottom when shown. onViewCreated builds the row adapter and attaches it to the list.
 * setDocData later replaces the rows, so data can only be pushed after the content view exists.
 * The cancel text only dismisses the popup, and no row click handling is set up here.
 */
package com.yx.hospitalonline.view.basepop

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.StaffInfoResult
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.load
import com.yx.hospitalonline.view.CircleImageView
import razerdp.basepopup.BasePopupWindow
import razerdp.util.SimpleAnimationUtils

class RecomentDoctorPopView(context: Context) : BasePopupWindow(context) {
    /**
     * Assigned in onViewCreated, so touching it earlier, for example through setDocData, throws
     * because the lateinit is still unset.
     */
    lateinit var mRecomentAdapter: CommonRecyclerAdapter<StaffInfoResult.StaffInfoBean>
    override fun onCreateContentView(): View {
        return createPopupById(R.layout.pop_choose_doc)
    }

    override fun onViewCreated(contentView: View) {
        popupGravity = Gravity.BOTTOM
        showAnimator = SimpleAnimationUtils.getDefaultSlideFromBottomAnimationSet(contentView)
        val tvCancel = contentView.findViewById<TextView>(R.id.tv_select_cancel)
        tvCancel.click { dismiss() }

        mRecomentAdapter = object : CommonRecyclerAdapter<StaffInfoResult.StaffInfoBean>(R.layout.item_recoment_doc) {
            // Binds one row: the header image is loaded from ICON_URL, the title from STAFF_NAME
            // and the subtitle from STAFF_TYPE_NAME.
            override fun easyConvert(holder: BaseViewHolder, item: StaffInfoResult.StaffInfoBean) {
                with(holder.itemView) {
                    val ivHeader = findViewById<CircleImageView>(R.id.iv_header)
                    ivHeader.load(item.ICON_URL)
                    val tvTitle = findViewById<TextView>(R.id.tv_message_title)
                    tvTitle.text = item.STAFF_NAME
                    val tvMessage = findViewById<TextView>(R.id.tv_message_content)
                    tvMessage.text = item.STAFF_TYPE_NAME
                }
            }

        }

        contentView.findViewById<RecyclerView>(R.id.rv_doctor).layoutManager = LinearLayoutManager(contentView.context)
        contentView.findViewById<RecyclerView>(R.id.rv_doctor).adapter = mRecomentAdapter
    }

    fun setDocData(docs: List<StaffInfoResult.StaffInfoBean>) {
        // Replaces every row rather than appending, so an empty list leaves the popup blank.
        mRecomentAdapter.setList(docs)
    }

}
