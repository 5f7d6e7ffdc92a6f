/*
 * Fills read-only text views with the current user's STAFF_NAME, STAFF_ID_CARD and CIWEN_CODE, and
 * handles no events.
 */
package com.yx.hospitalonline.ui.person

import android.os.Bundle
import android.widget.TextView

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.utils.getUser

class AuthActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_auth_layout
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        // getUser() is called once for each field, and the safe calls set a field to null when no
        // user is returned.
        findViewById<TextView>(R.id.tv_name).text = getUser()?.STAFF_NAME
        findViewById<TextView>(R.id.tv_id_num).text = getUser()?.STAFF_ID_CARD
        findViewById<TextView>(R.id.tv_zyzsbm).text = getUser()?.CIWEN_CODE

    }

    override fun initEvent() {

    }

}
