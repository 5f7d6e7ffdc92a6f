/*
 * Shows the detail screen for a consumable pack. It reads the pack bean from the launching intent,
 * fetches the pack's item list and HTML introduction, and then fills the banner, name, price,
 * sales and WebView. Tapping the add button opens a quantity popup. Committing the popup routes by
 * the user's EXPERT_TYPE, either straight to the cart request or through a verification request
 * first. A successful cart add returns RESULT_OK to the caller and closes the screen.
 */
package com.yx.hospitalonline.ui.medicineequipment

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.GearIdBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.FindConsumablesByPagesResult
import com.yx.hospitalonline.bean.result.GdPackInfoResult
import com.yx.hospitalonline.bean.result.VerifyGearOrderResult
import com.yx.hospitalonline.ui.order.adapter.MEOrderPackDetailAdapter
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.load
import com.yx.hospitalonline.utils.toJson
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.basepop.MEPackPopView
import kotlinx.android.synthetic.main.activity_me_product_pack_detail_layout.*

class MEProductPackDetailActivity : BaseActivity() {
	private val mAdapter by lazy { MEOrderPackDetailAdapter() }
	private val mLayoutManager by lazy { LinearLayoutManager(mActivity) }
	// Written by the pack-info response before fillData loads it into the WebView.
	private var mIntroduce : String = ""
	// Assigned in initEvent and later read by the pack-info and cart requests, so it must be set
	// before either runs.
	lateinit var mData : FindConsumablesByPagesResult.ConsumablesBean
	// Created once and reused, so showPackPop re-attaches its listeners on every call.
	private val mMEPackPopView by lazy { MEPackPopView(mActivity) }
	override fun getLayoutId(): Int {
		return R.layout.activity_me_product_pack_detail_layout
	}

	override fun afterCreate(savedInstanceState: Bundle?) {
	}

	override fun initEvent() {
		// The cast fails if the extra is missing or of another type.
		mData = intent.getSerializableExtra(DATA) as FindConsumablesByPagesResult.ConsumablesBean
		initTitleBar(mData.name)
		rv_list.layoutManager = mLayoutManager
		rv_list.adapter = mAdapter
		// fillData runs only from this request's success callback, so on error the header and
		// WebView stay unfilled.
		findGdPackInfo()
		tv_add.click {
			showPackPop(mData)
		}
	}

	private fun fillData(detailData: FindConsumablesByPagesResult.ConsumablesBean) {
		iv_banner.load(detailData.bannerUrl)
		tv_name.text = detailData.name
		tv_price.text = "¥" + detailData.price
		// A null or empty sales value is shown as 0.
		if (detailData.sales.isNullOrEmpty()) {
			tv_sale.text = "销量：0"
		} else {
			tv_sale.text = "销量：" + detailData.sales
		}
		// JavaScript is needed so the javascript: URL sent by imgSizeReset runs after each page
		// finishes.
		wv_webView.settings.javaScriptEnabled = true
		wv_webView.webViewClient = object : WebViewClient() {
			override fun onPageFinished(view: WebView, url: String?) {
				super.onPageFinished(view, url)
				imgSizeReset(wv_webView)
			}

			// Returning true after loadUrl keeps every followed link inside this WebView.
			override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
				view.loadUrl(url)
				return true
			}
		}
		wv_webView.loadDataWithBaseURL(null, mIntroduce, "text/html", "UTF-8", null)
	}

	// Scales the images of the loaded page down to the page width.
	private fun imgSizeReset(mWebView: WebView?) {
		val js = "javascript:" + "(function(){" + "var objs = document.getElementsByTagName('img'); " + "for(var i=0;i<objs.length;i++) " + "{" + "var img = objs[i];  " + "img.style.maxWidth = '100%'; img.style.height = 'auto'; " + "}" + "})()"
		mWebView?.loadUrl(js)
	}

	private fun findGdPackInfo() {
		val dataMap = hashMapOf<String, String>()
		dataMap["service"] = "hosManagerService"
		dataMap["method"] = "findGdPackInfo"
		dataMap["packId"] = mData.id.toString()
		getData(dataMap, GdPackInfoResult::class.java, object : HttpUtils.onNetworkListener {
			override fun onSuccess(successResult: BaseResult<*>) {
				successResult as GdPackInfoResult
				val gdItemList = successResult.gdItemList
				mIntroduce = successResult.gdPack.introduce.toString()
				mAdapter.setList(gdItemList)
				fillData(mData)
			}

			override fun onError(e: Throwable) {
			}

			override fun onError() {
			}
		})
	}

	private fun showPackPop(data: FindConsumablesByPagesResult.ConsumablesBean) {
		val imgSub = mMEPackPopView.findViewById<ImageView>(R.id.iv_reduce)
		val imgAdd = mMEPackPopView.findViewById<ImageView>(R.id.iv_add)
		val etCount = mMEPackPopView.findViewById<EditText>(R.id.et_count)
		imgSub.setOnClickListener {
			// Empty or non-numeric input counts as 1. At 0 or 1 the value is written back
			// unchanged with a toast; otherwise it drops by one, e.g. 5 becomes 4.
			var count = etCount.text.toString().trim().toIntOrNull() ?: 1
			when (count) {
				0, 1  -> {
					toast("数量最小1")
				}
				else -> {
					count--
				}
			}
			mMEPackPopView.setCount(count.toString())
		}

		imgAdd.setOnClickListener {
			// Empty or non-numeric input counts as 0, so plus yields 1. At exactly 999 the value
			// is kept and a toast is shown.
			var count = etCount.text.toString().trim().toIntOrNull() ?: 0
			when (count) {
				999  -> {
					toast("数量最大为999")
				}
				else -> {
					count++
				}
			}
			mMEPackPopView.setCount(count.toString())
		}
		val btnCommit = mMEPackPopView.findViewById<TextView>(R.id.tv_plus)
		btnCommit.click {
			val mPack = GearIdBean()
			mPack.packId = data.id.toString()
			// The count is sent as the text currently in the field, without re-parsing.
			mPack.count = etCount.text.toString().trim()
			val list = mutableListOf<GearIdBean>()
			list.add(mPack)
			val user = getUser()
			// Type 1 adds to the cart directly, and types 2, 3 and 5 are verified first. A null
			// user or any other type only gets a toast.
			when (user?.EXPERT_TYPE) {
				"1" -> {
					addOrUpdateGDCartForApp(list)
				}
				"2", "3", "5" -> {
					verifyGearOrderForApp(list)
				}
				else -> {
					toast("您暂无开具药械清单权限")
				}
			}
		}
		mMEPackPopView.setData(data)
		mMEPackPopView.showPopupWindow()
	}

	private fun verifyGearOrderForApp(packIds: MutableList<GearIdBean>) {
		val dataMap = hashMapOf<String, String>()
		dataMap["service"] = "hosManagerService"
		dataMap["method"] = "verifyGearOrderForApp"
		// The packIds entry is omitted for an empty list. From showPackPop the list always holds
		// one pack.
		if (packIds.isNotEmpty()) {
			var jsonData = packIds.toJson()
			dataMap["packIds"] = jsonData
		}
		getData(dataMap, VerifyGearOrderResult::class.java, object : HttpUtils.onNetworkListener {
			override fun onSuccess(successResult: BaseResult<*>) {
				successResult as VerifyGearOrderResult
				// A pack that needs signing is refused. Otherwise the same list goes on to the
				// cart request.
				if (successResult.needToBeSigned) {
					toast("商品含有三类医疗器械，您无法开具此药械包")
				} else {
					addOrUpdateGDCartForApp(packIds)
				}
			}

			override fun onError(e: Throwable) {
			}

			override fun onError() {
			}
		})
	}

	private fun addOrUpdateGDCartForApp(packIds: MutableList<GearIdBean>) {
		val dataMap = hashMapOf<String, String>()
		dataMap["service"] = "hosManagerService"
		dataMap["method"] = "addOrUpdateGDCartForApp"
		// With a null user, the safe call plus toString sends the text "null" for these ids.
		dataMap["staffId"] = getUser()?.STAFF_ID.toString()
		dataMap["staffUserId"] = getUser()?.USER_ID.toString()
		dataMap["orgId"] = getUser()?.ORG_ID.toString()
		dataMap["patientId"] = mData.patientId.toString()
		var packInfo = packIds.toJson()
		dataMap["packIds"] = packInfo
		dataMap["function"] = "add"
		// The parsed result is not read. Any success shows a toast, sets RESULT_OK and closes the
		// screen.
		getData(dataMap, FindConsumablesByPagesResult::class.java, object : HttpUtils.onNetworkListener {
			override fun onSuccess(successResult: BaseResult<*>) {
				toast("添加成功")
				setResult(Activity.RESULT_OK)
				back()
			}

			override fun onError(e: Throwable) {
			}

			override fun onError() {
			}
		})
	}

	companion object {
		/**
		 * Intent extra key for the ConsumablesBean read in initEvent.
		 */
		const val DATA = "DATA"
	}
}
