/*
 * Turns each ConsultRatesBean into a service tile by mapping its RATES_TYPE code to a fixed icon
 * and a Chinese service name. Eleven codes are listed, and no other field of the bean is read, so
 * the whole tile depends on that one code.
 */
package com.yx.hospitalonline.ui.message.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.ConsultRatesBean
import kotlinx.android.synthetic.main.item_doc_service.view.*

class DocServiceAdapter : CommonRecyclerAdapter<ConsultRatesBean>(R.layout.item_doc_service) {
    override fun easyConvert(holder: BaseViewHolder, item: ConsultRatesBean) {
        holder.itemView.apply {
                // RATES_TYPE is compared as text, so "4" matches and "04" does not. A code missing
                // from this list clears the icon and the name during this binding.
                when(item.RATES_TYPE){
                    "2"->{
                        // Each known code sets the icon and the name together, so the two always
                        // describe the same service within one row.
                        iv_icon.setImageResource(R.drawable.ic_jkzx)
                        tv_name.text="健康咨询"
                    }
                    "4"->{
                        iv_icon.setImageResource(R.drawable.ic_hlwfz_2)
                        tv_name.text="互联网复诊"
                    }
                    "11"->{
                        iv_icon.setImageResource(R.drawable.ic_patient_manager)
                        tv_name.text="出诊设置"
                    }
                    "13"->{
                        iv_icon.setImageResource(R.drawable.ic_dhzx)
                        tv_name.text="电话咨询"
                    }
                    "14"->{
                        iv_icon.setImageResource(R.drawable.ic_fwb_doc)
                        tv_name.text="定制服务包"
                    }
                    "15"->{
                        iv_icon.setImageResource(R.drawable.ic_hzbd)
                        tv_name.text="患者报道"
                    }
                    "16"->{
                        iv_icon.setImageResource(R.drawable.ic_hlsmzx)
                        tv_name.text="护理上门"
                    }
                    "17"->{
                        iv_icon.setImageResource(R.drawable.ic_yyzx)
                        tv_name.text="分诊导诊"
                    }
                    "18"->{
                        iv_icon.setImageResource(R.drawable.ic_kfglzx)
                        tv_name.text="康复管理咨询"
                    }
                    "19"->{
                        iv_icon.setImageResource(R.drawable.ic_xgfyzx)
                        tv_name.text="新冠肺炎咨询"
                    }
                    "20"->{
                        iv_icon.setImageResource(R.drawable.ic_ixyz)
                        tv_name.text="爱心义诊"
                    }
                    else->{
                        // RecyclerView reuses rows, so both views are reset here. Without this, a
                        // row bound to an unlisted code would keep the icon and name of the item
                        // it showed before.
                        iv_icon.setImageDrawable(null)
                        tv_name.text=""
                    }
                }
        }
    }
}
