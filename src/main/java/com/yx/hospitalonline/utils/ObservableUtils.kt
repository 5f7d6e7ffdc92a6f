/*
 * Holds a DataLayer reference filled by field injection, and an obMerge method that takes a
 * fragment and two ResultBody observables.
 */
package com.yx.hospitalonline.utils

import com.yx.hospitalonline.base.BaseFragment
import com.yx.hospitalonline.bean.ResultBody
import com.yx.hospitalonline.injection.DataLayer

import io.reactivex.Observable

import javax.inject.Inject

class ObservableUtils {

    @Inject
    internal var mDataLayer: DataLayer? = null

    fun obMerge(fragment: BaseFragment, observable1: Observable<ResultBody>, observable2: Observable<ResultBody>) {
    }
}
