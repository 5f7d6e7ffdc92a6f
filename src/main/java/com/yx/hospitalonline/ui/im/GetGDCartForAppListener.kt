package com.yx.hospitalonline.ui.im

import com.yx.hospitalonline.bean.info.GearIdBean
import com.yx.hospitalonline.bean.info.PackIdBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.GDCartForAppResult
import com.yx.hospitalonline.utils.http.HttpUtils

/**
 * The medicine/equipment cart of HomeCareActivity's patient. With needUpdate the cart rows replace
 * the list on screen and the order's gearIds / packIds lists are rebuilt from them: goodsTypeId "1"
 * rows are single items (item, spec, usage, count), every other row a package (id, count). Without
 * needUpdate (a quantity already changed in place on screen) nothing is redrawn or rebuilt.
 */
class GetGDCartForAppListener(
    private val needUpdate: Boolean,
    private val activity: HomeCareActivity
) : HttpUtils.onNetworkListener {

    override fun onSuccess(successResult: BaseResult<*>) {
        val result = successResult as GDCartForAppResult
        if (!needUpdate) {
            return
        }
        activity.mGDCartList.clear()
        activity.mPackCartList.clear()
        activity.mAdapter.setList(result.rows)
        for (item in result.rows) {
            if (item.goodsTypeId == "1") {
                val data = GearIdBean()
                data.gearId = item.itemsId.toString()
                data.specId = item.specId.toString()
                data.count = item.quanity.toString()
                // A usage stored as the text "null" is sent back as "".
                data.usage = if (item.usage.isNullOrEmpty() || item.usage == "null") "" else item.usage.toString()
                activity.mGDCartList.add(data)
            } else {
                val data = PackIdBean()
                data.packId = item.packId.toString()
                data.count = item.quanity.toString()
                activity.mPackCartList.add(data)
            }
        }
    }

    override fun onError() {
    }

    override fun onError(e: Throwable) {
    }
}
