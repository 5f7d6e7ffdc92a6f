/*
 * Binds usage records, showing product name, user name and operation time, and turns the STATUS
 * code into a colored status label. Code R also checks TRANS_STATUS to choose between closed and
 * completed.
 */
package com.yx.hospitalonline.ui.servicepack.adapter

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.McDzResult

class UsageRecordAdapter :
        CommonRecyclerAdapter<McDzResult.McDzBean>(R.layout.item_service_record_layout) {

    override fun easyConvert(holder: BaseViewHolder, item: McDzResult.McDzBean) {
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tv_p1).text = item.PRODUCT_NAME
        view.findViewById<TextView>(R.id.tv_p3).text = item.USER_NAME
        view.findViewById<TextView>(R.id.tv_p4).text = item.OP_TIME
        // Every branch either calls setStatus, which sets VISIBLE, or sets GONE, so a reused
        // holder never keeps the previous row's label visibility. D alone uses a different
        // background drawable from the rest.
        when(item.STATUS){
            "D"->{//待接诊
                setStatus(view.findViewById(R.id.tv_status), "待接诊", R.drawable.shape_fbbc3a_3_cor)
            }
            "C"->{//已接诊
                setStatus(view.findViewById(R.id.tv_status), "已接诊", R.drawable.shape_green_3_cor)
            }
            "E"->{//服务已取消
                setStatus(view.findViewById(R.id.tv_status), "已取消", R.drawable.shape_green_3_cor)
            }
            "T"->{//会诊已关闭
                setStatus(view.findViewById(R.id.tv_status), "已关闭", R.drawable.shape_green_3_cor)
            }
            "U"->{//已审方
                setStatus(view.findViewById(R.id.tv_status), "已审方", R.drawable.shape_green_3_cor)
            }
                "R"->{//已结案
                    // A TRANS_STATUS other than T or S, including null, compares unequal to both
                    // and leaves the label hidden.
                    if(item.TRANS_STATUS.equals("T")){//驳回状态
                        setStatus(view.findViewById(R.id.tv_status), "已关闭", R.drawable.shape_green_3_cor)
                    }else if(item.TRANS_STATUS.equals("S")){//已通过
                        setStatus(view.findViewById(R.id.tv_status), "已完成", R.drawable.shape_green_3_cor)
                    }else{
                        view.findViewById<TextView>(R.id.tv_status).visibility=View.GONE
                    }
                }
                "J"->{//已结案--自动关闭
                    setStatus(view.findViewById(R.id.tv_status), "已关闭", R.drawable.shape_green_3_cor)
                }
            else->{
                // Any code not listed above hides the label.
                view.findViewById<TextView>(R.id.tv_status).visibility=View.GONE
            }
        }

    }

    /**
     * Loads the background through the adapter's context before it sets the text and makes the
     * view visible.
     */
    private fun setStatus(tv: TextView, status: String, bg: Int) {
        tv.background = ContextCompat.getDrawable(context, bg)
        tv.text = status
        tv.visibility = TextView.VISIBLE
    }
}
