/*
 * Shows the pharmacist's prescription list for a chosen date range and reloads it on
 * pull-to-refresh, load-more, date-tab taps and every resume after the first. The four date tabs
 * call setControl, which rewrites startDate and endDate, restyles the tabs and calls onRefresh.
 * onRefresh and onLoadMore both go through getPresInfoListByHlwyy, which builds the request from
 * the stored user, the two dates and the paging counters, then hands the returned list to
 * fillData. Tapping a row opens the prescription detail screen for that row.
 */
package com.yx.hospitalonline.pharmacist.tab

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerFragment
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PresResult
import com.yx.hospitalonline.pharmacist.adapter.YSHomeAdapter
import com.yx.hospitalonline.ui.order.PrescriptionOrderDetailActivity
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.start
import com.yx.hospitalonline.utils.http.HttpUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class YSHomeFragment:BaseRecyclerFragment() {

    override fun getAdapter(): BaseQuickAdapter<*, *> = YSHomeAdapter()

    override fun initEvent() {
        mImmersionBar.fitsSystemWindows(true)
            .init()
        // Loads the first page with the default range, where both dates are today.
        onRefresh()
        mBaseQuickAdapter.setOnItemClickListener { adapter, _, i ->
            val bean = adapter.getItem(i) as PresResult.PresBean
            // The row item is cast to PresBean, so the adapter must only hold that type; the
            // detail screen receives type "3" and the bean itself.
            activity?.start<PrescriptionOrderDetailActivity>(Pair("type", "3"), Pair("data", bean))
        }

        // Tab 1 is today, 2 is yesterday to today, 3 is two days ago to today, and 4 sends both
        // dates empty.
        requireView().findViewById<LinearLayout>(R.id.llOne).click { setControl(1) }
        requireView().findViewById<LinearLayout>(R.id.llTwo).click { setControl(2) }
        requireView().findViewById<LinearLayout>(R.id.llThree).click { setControl(3) }
        requireView().findViewById<LinearLayout>(R.id.llFour).click { setControl(4) }
    }

    private var isFirst = true
    override fun onResume() {
        // The first resume only clears the flag; every later resume reloads, so the list is
        // fetched again when the user returns to this screen.
        if (isFirst){
            isFirst = false
        }else{
            onRefresh()
        }
        super.onResume()
    }

    /**
     * 获取处方信息列表（处方消息列表）
     */
    fun getPresInfoListByHlwyy(){
        // With no stored user nothing is requested and the list keeps what it shows.
        getUser()?.let {
            val map = HashMap<String,String>()
            map.put("service","presService")
            map.put("method","getPresInfoListByHlwyy")
            map.put("orgId",it.ORG_ID.toString())
            map.put("auditDocId",getUser()?.USER_ID.toString())
            map.put("presStatus","2")
            // CHECK_FLG "2" or "3" is passed through unchanged, and any other value, including
            // null, sends "1".
            map.put("presType",
                when (getUser()?.CHECK_FLG) {
                    "2" -> "2"
                    "3" -> "3"
                    else -> "1"
                }
            )
            map.put("startDate",startDate)
            map.put("endDate",endDate)
            map.put("isYuanNei",it.TEMPORARY.toString())
            map.put("ORDER_BY_MENU","a.CREATE_TIME")
            map.put("ORDER_BY_DESC","DESC")
            // The row window is derived from the page counters, so mPage 2 with mNormalCount 10
            // asks for MIN_ROWS 20 and MAX_ROWS 30.
            map.put("MIN_ROWS",(mPage * mNormalCount).toString())
            map.put("MAX_ROWS",(mPage * mNormalCount + mNormalCount).toString())

            // On success the result is cast to PresResult and its presList goes to fillData; both
            // error callbacks leave the list as it is.
            getData(map,PresResult::class.java,object : HttpUtils.onNetworkListener{
                override fun onSuccess(successResult: BaseResult<*>?) {
                    val data = successResult as PresResult
                    val presList = data.presList
                    fillData(presList)
                }

                override fun onError() {

                }

                override fun onError(e: Throwable?) {

                }
            })
        }
    }

    override fun onRefresh() {
        super.onRefresh()
        getPresInfoListByHlwyy()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        getPresInfoListByHlwyy()
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean = false
    /**
     * Both fields start as the current date in yyyy-MM-dd form, fixed when the fragment instance
     * is built, and every request reads them.
     */
    var startDate = getTime(System.currentTimeMillis())
    var endDate = getTime(System.currentTimeMillis())

    /**
     * 获取零点时刻的时间戳
     */
    fun getZeroClockTimestamp(time: Long): Long {
        val timezone = TimeZone.getDefault()
        val offtime = timezone.rawOffset
        // Shifts the time by the raw zone offset before taking the remainder of a day in ms, so
        // with offset 0 and time 90,000,000 the result is 86,400,000, midnight of that day.
        return time - (time + offtime) % (1000 * 3600 * 24)
    }

    /**
     * 获取pattern格式时间
     *
     */
    fun getTime(timespan:Long):String{
        // A new formatter is made per call and uses the default time zone, so the date string
        // follows the device's local day.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        return sdf.format(Date(timespan))
    }

    override fun getLayoutId(): Int = R.layout.ys_fragment_home_layout

    private fun setControl(type:Int){
        // Each date is computed from the clock at tap time; for example, tab 2 formats now minus
        // 86,400,000 ms as startDate and now as endDate.
        startDate = when (type) {
            1 -> {
                getTime(System.currentTimeMillis())
            }
            2 -> {
                getTime(System.currentTimeMillis() - 24*60*60*1000)
            }
            3 -> {
                getTime(System.currentTimeMillis() - 2*24*60*60*1000)
            }
            else -> {
                ""
            }
        }

        endDate = when (type) {
            1 -> {
                getTime(System.currentTimeMillis())
            }
            2 -> {
                getTime(System.currentTimeMillis())
            }
            3 -> {
                getTime(System.currentTimeMillis())
            }
            else -> {
                ""
            }
        }

        // The dates are assigned before this call so the reload uses the new range.
        onRefresh()

        // The selected tab's label turns green and the other three turn grey.
        requireView().findViewById<TextView>(R.id.tvOne).setTextColor(
            if (type == 1){
                ContextCompat.getColor(requireContext(),R.color.colorGreen)
            } else ContextCompat.getColor(requireContext(),R.color.color999999)
        )
        requireView().findViewById<TextView>(R.id.tvTwo).setTextColor(
            if (type == 2){
                ContextCompat.getColor(requireContext(),R.color.colorGreen)
            } else ContextCompat.getColor(requireContext(),R.color.color999999)
        )
        requireView().findViewById<TextView>(R.id.tvThree).setTextColor(
            if (type == 3){
                ContextCompat.getColor(requireContext(),R.color.colorGreen)
            } else ContextCompat.getColor(requireContext(),R.color.color999999)
        )
        requireView().findViewById<TextView>(R.id.tvFour).setTextColor(
            if (type == 4){
                ContextCompat.getColor(requireContext(),R.color.colorGreen)
            } else ContextCompat.getColor(requireContext(),R.color.color999999)
        )

        // Only the selected tab's indicator view is shown; the other three are removed from
        // layout.
        requireView().findViewById<View>(R.id.viewOne).visibility =
            if (type == 1){
                View.VISIBLE
            } else View.GONE

        requireView().findViewById<View>(R.id.viewTwo).visibility =
            if (type == 2){
                View.VISIBLE
            } else View.GONE

        requireView().findViewById<View>(R.id.viewThree).visibility =
            if (type == 3){
                View.VISIBLE
            } else View.GONE

        requireView().findViewById<View>(R.id.viewFour).visibility =
            if (type == 4){
                View.VISIBLE
            } else View.GONE
    }
}
