/*
 * Binds evaluation records into item_my_evaluation_for_doc_layout using the reviewer's NICK_NAME.
 * The star rating is set and then listened to, so that any later change is stored back in the
 * bound item.
 */
package com.yx.hospitalonline.ui.person.adapter

import android.widget.RatingBar
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.EvaluationResult

class MyEvaluationForDocAdapter : CommonRecyclerAdapter<EvaluationResult.EvaluationsBean>(R.layout.item_my_evaluation_for_doc_layout) {

    override fun easyConvert(holder: BaseViewHolder, item: EvaluationResult.EvaluationsBean) {
        holder.itemView.findViewById<TextView>(R.id.tv_user_name).text = item.getNICK_NAME().toString()
        // The listener is cleared before the rating is set. Otherwise the listener left from this
        // recycled view's previous item would receive the new value and write it into that other
        // item.
        holder.itemView.findViewById<RatingBar>(R.id.rating_bar).setOnRatingBarChangeListener(null)
        holder.itemView.findViewById<RatingBar>(R.id.rating_bar).rating =
            item.getEVALUATION_NUM()
        holder.itemView.findViewById<TextView>(R.id.tv_content).text = item.getMARK().toString()
        holder.itemView.findViewById<TextView>(R.id.tv_consult_type).text = item.srcTypeLabel
        holder.itemView.findViewById<TextView>(R.id.tv_date).text = item.getEVALUATION_TIME()

        // This listener is installed after the rating is set, so binding does not trigger it. It
        // has no fromUser check, so it stores every later change.
        holder.itemView.findViewById<RatingBar>(R.id.rating_bar).setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
            item.setEVALUATION_NUM(rating)
        }
    }

}
