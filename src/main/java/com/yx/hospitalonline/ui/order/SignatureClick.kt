/*
 * Opens HLSignatureActivity for a result with request code 500, passing the activity's mTjId as
 * TJID and the first item's NEWS_TEXT as CONTENT.
 */
package com.yx.hospitalonline.ui.order

import android.content.Intent
import android.view.View
import com.yx.hospitalonline.bean.result.NewsResult
import com.yx.hospitalonline.utils.toBundle

/**
 * 服务签名按钮点击
 * @property activity HLOrderDetailActivity
 * @property newsList List 签名内容
 */
class SignatureClick(
    private val activity: HLOrderDetailActivity,
    private val newsList: List<NewsResult.New>
) : (View) -> Unit {
    override fun invoke(view: View) {
        // newsList.get(0) throws IndexOutOfBoundsException on an empty list, so the list must hold
        // at least one item when this runs.
        val pairs = arrayOf<Pair<String, Any?>>(
            ("TJID" to activity.mTjId),
            ("CONTENT" to newsList.get(0).NEWS_TEXT)
        )
        val intent = Intent(activity, HLSignatureActivity::class.java)
        intent.putExtras(pairs.toBundle())
        activity.startActivityForResult(intent, 500)
    }
}
