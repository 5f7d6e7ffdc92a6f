/*
 * Binds evaluation records into item_my_evaluation_layout, covering the user name, star rating,
 * comment text, consultation type label and time. It writes ratings the user drags back into the
 * bound item.
 */
package com.yx.hospitalonline.ui.person.adapter

import android.widget.RatingBar
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.EvaluationResult

class MyEvaluationAdapter : CommonRecyclerAdapter<EvaluationResult.EvaluationsBean>(R.layout.item_my_evaluation_layout) {

    override fun easyConvert(holder: BaseViewHolder, item: EvaluationResult.EvaluationsBean) {
        holder.itemView.findViewById<TextView>(R.id.tv_user_name).text = item.getUSER_NAME().toString()
        // getEVALUATION_NUM feeds RatingBar.rating directly, so the value is used as a float star
        // count.
        holder.itemView.findViewById<RatingBar>(R.id.rating_bar).rating =
            item.getEVALUATION_NUM()
        holder.itemView.findViewById<TextView>(R.id.tv_content).text = item.getMARK().toString()
        holder.itemView.findViewById<TextView>(R.id.tv_consult_type).text = item.srcTypeLabel
        holder.itemView.findViewById<TextView>(R.id.tv_date).text = item.getEVALUATION_TIME()

        // The write-back only happens when the user changed the rating, so programmatic rating
        // changes never alter the item.
        holder.itemView.findViewById<RatingBar>(R.id.rating_bar).setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
            if (fromUser) item.setEVALUATION_NUM(rating)
        }
    }

}
