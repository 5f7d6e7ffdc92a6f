/*
 * Shows a paged list of template entries for the current user's STAFF_ID and handles three
 * per-item actions: open, share as a QR code, or delete. Each refresh, load-more and resume runs
 * findGdPackTempList, which requests a page, passes the rows to fillData and shows or hides
 * imgAdd. Sharing builds a QR bitmap on an io thread, turns it into a string, and hands it to
 * uploadStamp. uploadStamp Base64-decodes that string, uploads the bytes and opens a dialog with
 * the returned URL. Deleting asks for confirmation, then calls deleteGdPackTemp, which refreshes
 * the list when it succeeds.
 */
package com.yx.hospitalonline.ui.im.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerFragment
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.RecommendListResult
import com.yx.hospitalonline.ui.im.YaoXieErWeiMaDialog
import com.yx.hospitalonline.ui.im.adapter.RecommendAdapter
import com.yx.hospitalonline.utils.BitmapUtil
import com.yx.hospitalonline.utils.KYDialogUtils
import com.yx.hospitalonline.utils.UploadFileUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.utils.user
import com.yx.hospitalonline.utils.http.HttpUtils
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RecommendFragment : BaseRecyclerFragment() {

    fun newInstance() = RecommendFragment()

    override fun initEvent() {
        // The adapter shows this layout when its data is empty. It is inflated with no parent, and
        // its own add button opens MedicalTemplateActivity with no extras.
        val empty = LayoutInflater.from(mActivity).inflate(R.layout.view_yx_empty_layout, null, false)
        mBaseQuickAdapter.setEmptyView(empty)
        val tvYaoXieAdd = empty.findViewById<TextView>(R.id.tvYaoXieAdd)
        tvYaoXieAdd.click {
            activity?.startActivity<MedicalTemplateActivity>()
        }
        // requireView throws if the fragment has no view yet, so initEvent must run after the
        // layout is created.
        val imgAdd = requireView().findViewById<ImageView>(R.id.imgAdd)
        imgAdd.click {
            activity?.startActivity<MedicalTemplateActivity>()
        }
        mBaseQuickAdapter.setOnItemChildClickListener { _, view, position ->
            (mBaseQuickAdapter.getItem(position) as RecommendListResult.RecommendListResultBean).apply {
                when (view.id) {
                    R.id.llRoot -> {
                        // Tapping the row passes the item's G_ID under the key gId, while both add
                        // buttons start the same activity with no extras.
                        activity?.startActivity<MedicalTemplateActivity>("gId" to G_ID)
                    }
                    R.id.tvFenX -> {
                        // The encoding runs on Schedulers.io, and the bitmap is delivered on the
                        // main thread. The size is 150dp converted to pixels for the current
                        // screen.
                        Observable.create(ObservableOnSubscribe<Bitmap> {
                            it.onNext(
                                QRCodeEncoder.syncEncodeQRCode(
                                    "https://hospital.example/hlwyyweb/#/pages/medicineMall/medicinePay?query={\"gId\":$G_ID,\"orgId\":${user?.ORG_ID}}",
                                    BGAQRCodeUtil.dp2px(
                                        mActivity,
                                        150f
                                    )
                                )
                            )
                            it.onComplete()
                        }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { bitmap: Bitmap? ->
                                if (bitmap != null) {
                                    // uploadStamp decodes this string with Base64.DEFAULT, so
                                    // bitmapToString must return Base64 text in a compatible form.
                                    // If TEMP_NAME is null, the dialog title becomes the text
                                    // "null".
                                    val imgStr = BitmapUtil.bitmapToString(bitmap)
                                    uploadStamp(imgStr, TEMP_NAME.toString())
                                }

                            }
                    }
                    // The delete request is sent only from onOkClickListener; cancelling does
                    // nothing.
                    R.id.tvDelete -> {
                        //删除
                        KYDialogUtils.showKYDialog(activity as AppCompatActivity,
                            "确认是否删除该模板",
                            R.layout.view_dialog_recommended_doc_layout,
                            "取消",
                            "确定",
                            object : KYDialogUtils.IDialogClickListener {
                                override fun onOkClickListener() {
                                    deleteGdPackTemp(G_ID.toString())
                                }

                                override fun onCancelkListener() {}
                            })
                    }
                }
            }
        }
    }

    override fun getAdapter() = RecommendAdapter()

    override fun recyclerViewItemDecorationVisibility() = false

    /**
     * The list reloads on every resume, so it also reloads when returning from
     * MedicalTemplateActivity.
     */
    override fun onResume() {
        super.onResume()
        onRefresh()
    }

    override fun onRefresh() {
        super.onRefresh()
        findGdPackTempList()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        findGdPackTempList()
    }

    private fun findGdPackTempList() {
        val map = hashMapOf<String, String>()
        map["method"] = "findGdPackTempList"
        map["service"] = "hosManagerService"
        // If user is null, this sends the string "null", because toString is called on a null
        // value.
        map["staffId"] = user?.STAFF_ID.toString()
        // The requested page is one past mPage, so an mPage of 0 asks for page "1".
        map["page"] = (mPage + 1).toString()
        // Each page holds up to 20 rows.
        map["rows"] = "20"
        getData(map, RecommendListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val recommendListRows =
                    (successResult as RecommendListResult).rows
                fillData(recommendListRows)
                // The empty view already has its own add button, so imgAdd is shown only when the
                // list has at least one item. Nothing is updated if the response arrives after
                // the view is gone.
                val imgAdd = view?.findViewById<ImageView>(R.id.imgAdd) ?: return
                if (mBaseQuickAdapter.data.size > 0) {
                    imgAdd.visibility = View.VISIBLE
                } else {
                    imgAdd.visibility = View.GONE
                }
            }

            // Both error callbacks only end the loading state and leave the current list and
            // imgAdd unchanged.
            override fun onError() {
                onLoadComplete()
            }
            override fun onError(e: Throwable?) {
                onLoadComplete()
            }
        })
    }

    /**
     * The deletion is confirmed with a toast and followed by a full reload through onRefresh. Both
     * error callbacks are empty, so a failure shows nothing.
     */
    fun deleteGdPackTemp(gId: String) {
        val map = hashMapOf<String, String>()
        map["method"] = "deleteGdPackTemp"
        map["service"] = "hosManagerService"
        map["gId"] = gId
        getData(map, BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                toast("删除成功")
                onRefresh()
            }

            override fun onError() {}
            override fun onError(e: Throwable?) {}
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_recommend
    }

    /**
     * 上传二维码图片并弹出二维码对话框
     */
    fun uploadStamp(pic: String, title: String) {
        // pic is the Base64 text made from the QR bitmap. These decoded bytes are what gets
        // uploaded, together with dataLayer.
        val decode = Base64.decode(pic, Base64.DEFAULT)
        UploadFileUtils.upLoadFile(
            mActivity,
            dataLayer,
            decode,
            object : UploadFileUtils.OnUpListener {
                override fun onSuccess(url: String) {
                    // The dialog reads imgUrl, title and orgName from its arguments. These are set
                    // before show, which adds it under the tag "ewm_dialog".
                    YaoXieErWeiMaDialog(context).apply {
                        arguments = Bundle().also {
                            it.putString("imgUrl", url)
                            it.putString("title", title)
                            it.putString("orgName", user?.ORG_NAME)
                        }
                    }.show(
                        mActivity.supportFragmentManager,
                        "ewm_dialog"
                    )

                }

                // The QR dialog opens only after a successful upload; a failure shows just this
                // toast.
                override fun onError(e: Throwable?) {
                    toast("上传失败")
                }
            })
    }

    /**
     * The immersion bar is turned off for this fragment.
     */
    override fun isImmersionBarEnabled() = false

}
