/*
 * Builds a deprecated home tab. It has a message list filled with placeholder rows and a search
 * box that only opens SearchActivity. Three labels append a green number to their text, and an add
 * button opens a drop-down popup. afterCreate wires the recycler, the popup and their click
 * handlers. initEvent sets up the search field and labels and adds the rows. Both look views up
 * through requireView, so they must run only after the fragment's view exists. Each launched
 * activity gets FLAG_ACTIVITY_NEW_TASK.
 */
package com.yx.hospitalonline.ui.tab

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseFragment
import com.yx.hospitalonline.ui.message.QuickReplyListActivity
import com.yx.hospitalonline.ui.message.ScanActivity
import com.yx.hospitalonline.ui.message.SearchActivity
import com.yx.hospitalonline.ui.message.adapter.MessageAdapter
import com.yx.hospitalonline.ui.person.MyQrCodeActivity
import com.yx.hospitalonline.utils.PermissionTool
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.ktColor
import com.yx.hospitalonline.utils.span.KtxSpan
import com.yx.hospitalonline.view.basepop.DropPopView

import razerdp.basepopup.BasePopupWindow
import razerdp.util.SimpleAnimationUtils

/**
 * @packname com.yx.hospitalonline.ui.tab
 * 首页
 */
@Deprecated(message = "暂时弃用")
class HomeFragment : BaseFragment() {
    /**
     * This is a public var that is read on every add-button click, so changing it affects the next
     * time the popup opens.
     */
    var gravityMode = BasePopupWindow.GravityMode.RELATIVE_TO_ANCHOR
    /**
     * The popup is lazy, so it is built with mActivity only on the first click or when its item
     * listener is set.
     */
    private val mDropPopView: DropPopView by lazy { DropPopView(mActivity) }
    private val mMessageAdapter: MessageAdapter by lazy { MessageAdapter() }
    private val mLayoutManager: LinearLayoutManager by lazy { LinearLayoutManager(mActivity) }
    override fun afterCreate(savedInstanceState: Bundle?) {
        mImmersionBar
            .fitsSystemWindows(true)
            .statusBarColor(R.color.colorGreen)
            .init()
        // Both ids are registered for child clicks, but the listener below acts only on
        // cl_content_layout; header clicks fall into the empty else branch.
        mMessageAdapter.addChildClickViewIds(R.id.rl_header_layout, R.id.cl_content_layout)
        requireView().findViewById<RecyclerView>(R.id.message_recycler).setLayoutManager(mLayoutManager);
        requireView().findViewById<RecyclerView>(R.id.message_recycler).setAdapter(mMessageAdapter)
        val mRlMessageAdd = requireView().findViewById<RelativeLayout>(R.id.rl_message_add)
        mRlMessageAdd.click {
            // Gravity and the alpha show animation are set again on each click. The popup is
            // anchored to view_add, not to the clicked layout.
            mDropPopView.setPopupGravity(gravityMode, Gravity.LEFT)
            mDropPopView.showAnimation = SimpleAnimationUtils.getDefaultAlphaAnimation(true)
            mDropPopView.showPopupWindow(requireView().findViewById<View>(R.id.view_add))
        }
        mMessageAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.cl_content_layout -> activity?.let { context ->
                    val intent = Intent(context, QuickReplyListActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }
                else -> {

                }
            }

        }
        mDropPopView.setPopItemClick(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The popup is dismissed before the item is handled, so it closes whether or not
                // the camera permission is later granted.
                mDropPopView.dismiss();
                // The position is the item index in DropPopView's list: 0 starts scanning, 1 opens
                // the user's QR code, and any other index does nothing.
                when (position) {
                    0 -> {
                        // ScanActivity starts only from onGranted. A denial leaves the screen as
                        // it is.
                        PermissionTool.requestPermission(
                            mActivity,
                            object : PermissionTool.PermissionQuestListener {
                                override fun onGranted() {
                                    activity?.let { context ->
                                        val intent = Intent(context, ScanActivity::class.java)
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        context.startActivity(intent)
                                    }
                                }

                                override fun onDenied(data: MutableList<String>?) {

                                }

                                // This returns the text handed to PermissionTool for the case
                                // where the permission is always denied.
                                override fun onAlwaysDeniedData(): String {
                                    return "扫描二维码需要打开相机和散光灯的权限"
                                }
                            },
                            Manifest.permission.CAMERA
                        )
                    }
                    1 -> {
                        activity?.let { context ->
                            val intent = Intent(context, MyQrCodeActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(intent)
                        }
                    }
                    else -> {

                    }

                }
            }

        })

    }

    override fun getLayoutId(): Int = R.layout.fragment_home_layout
    override fun initEvent() {
        //输入框设置不可编辑
        requireView().findViewById<EditText>(R.id.edit_search).isFocusable = false
        requireView().findViewById<EditText>(R.id.edit_search).isFocusableInTouchMode = false
        requireView().findViewById<EditText>(R.id.edit_search).keyListener = null
        requireView().findViewById<EditText>(R.id.edit_search).isLongClickable = false
        val mTvToTreat = requireView().findViewById<TextView>(R.id.tv_treat)
        // Each label shows its string resource followed by a space and "200" in colorGreen. For
        // example, string_to_treat becomes that text plus " 200", with only the number in green.
        setTextforegroundColor(mTvToTreat, R.string.string_to_treat, "200")
        val tvDispose = requireView().findViewById<TextView>(R.id.tv_dispose)
        setTextforegroundColor(tvDispose, R.string.string_to_dispose, "200")
        val tvReply = requireView().findViewById<TextView>(R.id.tv_reply)
        setTextforegroundColor(tvReply, R.string.string_to_reply, "200")
        val editSearch = requireView().findViewById<EditText>(R.id.edit_search)
        editSearch.click { v ->
            activity?.let { context ->
                val intent = Intent(context, SearchActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
        // Six empty strings give the adapter six rows.
        mMessageAdapter.addData("")
        mMessageAdapter.addData("")
        mMessageAdapter.addData("")
        mMessageAdapter.addData("")
        mMessageAdapter.addData("")
        mMessageAdapter.addData("")
    }

    private fun setTextforegroundColor(tvView: TextView, textRes: Int, content: String) {
        // KtxSpan gathers the pieces in mSpanBuilder, and the second piece alone carries the
        // foreground color.
        val span = KtxSpan().with(tvView)
        span.text(getString(textRes), false)
        span.text(" " + content, false, foregroundColor = ktColor(mActivity, R.color.colorGreen))
        // The built spans appear only after this assignment places mSpanBuilder on the TextView.
        span.mTextView.text = span.mSpanBuilder
    }
}
