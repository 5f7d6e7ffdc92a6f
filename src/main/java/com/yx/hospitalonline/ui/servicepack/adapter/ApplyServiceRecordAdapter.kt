/*
 * Binds one applied service-pack record per row, showing its name, note and time and a status
 * label chosen from STATUS. The action buttons it registers are handled by the owning fragment's
 * child-click listener, which opens the confirm or cancel popup.
 */
package com.yx.hospitalonline.ui.servicepack.adapter

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.GetUserConsumeByConditionResult
import com.yx.hospitalonline.utils.gone
import com.yx.hospitalonline.utils.visible

/**
 *Description:申请服务包适配器
 */
class ApplyServiceRecordAdapter : CommonRecyclerAdapter<GetUserConsumeByConditionResult>(R.layout.item_service_apply_record_layout) {
    init {
        // Registers these two ids so taps on them reach the adapter's item-child click listener
        // instead of the row click.
        addChildClickViewIds(R.id.tv_select_confirm,R.id.tv_cance)
    }

    override fun easyConvert(holder: BaseViewHolder, item: GetUserConsumeByConditionResult) {
        holder.setText(R.id.tv_p1,"服务名称："+item.CPNAME)
        holder.setText(R.id.tv_p3,"申请说明："+item.REMARK)
        holder.setText(R.id.tv_p4,"申请时间："+item.CREATE_TIME)

        // Holders are reused, so the button bar and the reason line both go through gone() before
        // the switch; only the W and 2 branches bring them back with visible().
        val ll_botton_status= holder.getView<View>(R.id.ll_botton_status)
        ll_botton_status.gone()
        val tv_bz= holder.getView<TextView>(R.id.tv_bz)
        tv_bz.gone()
        val tvStatus = holder.getView<TextView>(R.id.tv_status)
        when (item.STATUS) {
            "W" ->{//未审核
                ll_botton_status.visible()
                setStatus(tvStatus, "进行中", R.drawable.shape_green_3_cor)
            }
            "1"->{//审核通过
                setStatus(tvStatus, "已完成", R.drawable.shape_cdcdcd_3_cor)
            }
            "2"->{// 被驳回
                tv_bz.visible()
                tv_bz.text = "关闭原因："+item.BACK_REASON
                setStatus(tvStatus, "已关闭", R.drawable.shape_cdcdcd_3_cor)
            }
        }
    }

    /**
     * 审核状态
     */
    private fun setStatus(tv: TextView, status: String, bg: Int) {
        tv.background = ContextCompat.getDrawable(context, bg)
        tv.text = status
        tv.visibility = TextView.VISIBLE
    }
}
