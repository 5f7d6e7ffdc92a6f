/*
 * Opens HLSignatureActivity for a result under request code 500, passing IS_HL false, mTjId and a
 * text.
 */
package com.yx.hospitalonline.ui.order

import android.view.View
import com.yx.hospitalonline.bean.result.NewsResult
import com.yx.hospitalonline.utils.startActivityForResult

class HLMyOrderDetailShowSignatureClickListener(
    private val activity: HLMyOrderDetailActivity,
    private val newsList: List<NewsResult.New>
) : (View) -> Unit {

    override fun invoke(view: View) {
        // The text is newsList[0].NEWS_TEXT, so newsList must be non-empty, or the click throws
        // IndexOutOfBoundsException.
        activity.startActivityForResult<HLSignatureActivity>(
            requestCode = 500,
            "IS_HL" to false,
            "TJID" to activity.mTjId,
            "CONTENT" to newsList[0].NEWS_TEXT
        )
    }

}
