/*
 * Draws one step of an order's history from an OrderInfo record, with rows stacked in a
 * RecyclerView list. easyConvert first resets every optional view in the recycled row. It then
 * branches on rcType to fill tv_content and, for some codes, show a title, a colored tip, an image
 * grid, a medical-waste line or a bottom block. Image lists arrive as JSON arrays of URL strings.
 * Gson parses them into a four-column grid backed by ImagesWithoutDelAdapter, and tapping an image
 * opens ImageViewPreviewActivity at that image. Last, the row's index in data decides which of
 * v_top and v_bottom stay visible.
 */
package com.yx.hospitalonline.ui.order.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.OrderInfo
import com.yx.hospitalonline.ui.im.adapter.ImagesWithoutDelAdapter
import com.yx.hospitalonline.utils.gone
import com.yx.hospitalonline.utils.load
import com.yx.hospitalonline.utils.visible
import com.yx.hospitalonline.view.CustomRecyclerView
import com.yx.hospitalonline.view.preview.ImageViewPreviewActivity

/**
 * Holds no state of its own: everything a row shows comes from its OrderInfo and its index in
 * data.
 */
class HLOrderDetailAdapter : CommonRecyclerAdapter<OrderInfo>(R.layout.item_hl_order_detail_layout) {

    init {
        // Registering tv_wdwh and tv_see_zqtys makes taps on them reach the adapter's child-click
        // listener instead of the row's item-click listener.
        addChildClickViewIds(R.id.tv_wdwh, R.id.tv_see_zqtys)
    }

    @SuppressLint("SetTextI18n")
    override fun easyConvert(holder: BaseViewHolder, item: OrderInfo) {
        holder.itemView.run {

            // tv_time is set for every record, including codes that the when below has no branch
            // for.
            findViewById<TextView>(R.id.tv_time).text = item.rcTimeStr

            // Every view that a branch below can make visible is first passed to gone().
            // RecyclerView reuses row views, so without this reset a row first bound as "36" or
            // "37" would carry its extra views into a row of another code.
            findViewById<LinearLayout>(R.id.ll_title_layout).gone()
            findViewById<TextView>(R.id.tv_tips).gone()
            findViewById<TextView>(R.id.tv_see_zqtys).gone()
            findViewById<TextView>(R.id.tv_ydyh).gone()
            findViewById<LinearLayout>(R.id.ll_bottom).gone()
            findViewById<TextView>(R.id.tv_wdwh).gone()
            // Clearing both adapters drops any image grid a recycled row still holds. Only the
            // branches that have images attach a new one.
            findViewById<CustomRecyclerView>(R.id.rv_list).adapter = null
            findViewById<CustomRecyclerView>(R.id.rv_list2).adapter = null

            // rcType is the code of the order step this record describes
            when (item.rcType) {
                "30" -> {
                    // Codes 32, 33 and 35 put a nurse name from the record before fixed text.
                    // Codes 30, 31, 34 and 39 write fixed text only.
                    findViewById<TextView>(R.id.tv_content).text = "拒绝"
                }
                "31" -> {
                    findViewById<TextView>(R.id.tv_content).text = "退单"
                }
                "32" -> {
                    findViewById<TextView>(R.id.tv_content).text = "${item.receiveNurseName}已派单"
                }
                "33" -> {
                    findViewById<TextView>(R.id.tv_content).text = "${item.serviceNurse}接收服务派遣"
                }
                "34" -> {
                    findViewById<TextView>(R.id.tv_content).text = "转单"
                }
                "35" -> {
                    findViewById<TextView>(R.id.tv_content).text = "${item.serviceNurse}开始服务"
                }
                "36" -> {
                    findViewById<TextView>(R.id.tv_content).text = "完成《知情同意书》签名"
                    // Only code 36 shows tv_see_zqtys, and its tap goes to the child-click
                    // listener registered in init.
                    findViewById<TextView>(R.id.tv_see_zqtys).visibility = View.VISIBLE
                }
                "37" -> {
                    // Codes 37 and 38 build the same views and differ only in the tv_tips text and
                    // its color: colorGreen for 37, colorRedDelete for 38.
                    findViewById<LinearLayout>(R.id.ll_title_layout).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_tips).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_title).text = "现场评估结果："
                    findViewById<TextView>(R.id.tv_tips).text = "评估通过"
                    findViewById<TextView>(R.id.tv_tips).setTextColor(ContextCompat.getColor(context, R.color.colorGreen))
                    findViewById<TextView>(R.id.tv_content).text = item.description
                    // The grid is built only when evalUrl is non-empty. Otherwise rv_list keeps
                    // the null adapter from the reset.
                    if (item.evalUrl.isNullOrEmpty().not()) {
                        val adapter = ImagesWithoutDelAdapter()
                        val tempPics = ArrayList<String>()
                        findViewById<CustomRecyclerView>(R.id.rv_list).adapter = adapter
                        findViewById<CustomRecyclerView>(R.id.rv_list).layoutManager = GridLayoutManager(context, 4)
                        val gson = Gson()
                        val type = object : TypeToken<ArrayList<String>>() {}.type
                        // The TypeToken passes the generic ArrayList<String> type to Gson, which a
                        // plain class object cannot express. An array of six URLs fills the
                        // four-column grid as one row of four and one row of two.
                        val bean: ArrayList<String> = gson.fromJson(item.evalUrl, type)
                        bean.indices.forEach {
                            tempPics.add(bean[it])
                        }
                        // The listener captures tempPics, so the preview gets the whole list and
                        // starts at the tapped index; tapping the third image passes position 2.
                        adapter.setOnItemClickListener { _, _, position ->
                            ImageViewPreviewActivity.startImageViewPreActivity(context, tempPics, position, false)
                        }
                        adapter.setList(tempPics)
                    }
                }
                "38" -> {
                    findViewById<LinearLayout>(R.id.ll_title_layout).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_tips).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_title).text = "现场评估结果："
                    findViewById<TextView>(R.id.tv_tips).text = "评估未通过"
                    findViewById<TextView>(R.id.tv_tips).setTextColor(ContextCompat.getColor(context, R.color.colorRedDelete))
                    findViewById<TextView>(R.id.tv_content).text = item.description
                    if (item.evalUrl.isNullOrEmpty().not()) {
                        val adapter = ImagesWithoutDelAdapter()
                        val tempPics = ArrayList<String>()
                        findViewById<CustomRecyclerView>(R.id.rv_list).adapter = adapter
                        findViewById<CustomRecyclerView>(R.id.rv_list).layoutManager = GridLayoutManager(context, 4)
                        val gson = Gson()
                        val type = object : TypeToken<ArrayList<String>>() {}.type
                        val bean: ArrayList<String> = gson.fromJson(item.evalUrl, type)
                        bean.indices.forEach {
                            tempPics.add(bean[it])
                        }
                        adapter.setOnItemClickListener { _, _, position ->
                            ImageViewPreviewActivity.startImageViewPreActivity(context, tempPics, position, false)
                        }
                        adapter.setList(tempPics)
                    }
                }
                "39" -> {
                    findViewById<TextView>(R.id.tv_content).text = "暂存"
                }
                "40" -> {
                    findViewById<LinearLayout>(R.id.ll_title_layout).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_title).text = "完成服务"
                    findViewById<TextView>(R.id.tv_content).text = "护理记录：${item.description}"
                    // Code 40 uses rv_list2 and poisonousImgs instead of rv_list and evalUrl. It
                    // shows tv_ydyh only when that image list is non-empty, filling it from the
                    // three other poisonous fields.
                    if (item.poisonousImgs.isNullOrEmpty().not()) {
                        val adapter = ImagesWithoutDelAdapter()
                        val tempPics = ArrayList<String>()
                        findViewById<CustomRecyclerView>(R.id.rv_list2).adapter = adapter
                        findViewById<CustomRecyclerView>(R.id.rv_list2).layoutManager = GridLayoutManager(context, 4)
                        val gson = Gson()
                        val type = object : TypeToken<ArrayList<String>>() {}.type
                        val bean: ArrayList<String> = gson.fromJson(item.poisonousImgs, type)
                        bean.indices.forEach {
                            tempPics.add(bean[it])
                        }
                        adapter.setOnItemClickListener { _, _, position ->
                            ImageViewPreviewActivity.startImageViewPreActivity(context, tempPics, position, false)
                        }
                        adapter.setList(tempPics)
                        findViewById<TextView>(R.id.tv_ydyh).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_ydyh).text = "医废处理：${item.poisonousTime}在${item.poisonousAddress}进行处理，接收人为${item.poisonousReceive}"
                    }
                    // ll_bottom and the userConfUrl image are shown for every code 40 record, even
                    // one with no poisonousImgs.
                    findViewById<LinearLayout>(R.id.ll_bottom).visible()
                    findViewById<ImageView>(R.id.iv_images).load(item.userConfUrl)
                }
            }

            // With three rows, row 0 hides v_top, row 2 hides v_bottom, and row 1 keeps both.
            if (holder.adapterPosition == 0) {
                holder.setGone(R.id.v_top, true)
                holder.setGone(R.id.v_bottom, false)
            } else if (holder.adapterPosition == data.size - 1) {
                holder.setGone(R.id.v_top, false)
                holder.setGone(R.id.v_bottom, true)
            } else {
                holder.setGone(R.id.v_top, false)
                holder.setGone(R.id.v_bottom, false)
            }

            // A single row is both first and last. The first branch above keeps its v_bottom, so
            // it is hidden here as well, leaving neither view shown.
            if (data.size == 1) holder.setGone(R.id.v_bottom, true)
        }
    }
}
