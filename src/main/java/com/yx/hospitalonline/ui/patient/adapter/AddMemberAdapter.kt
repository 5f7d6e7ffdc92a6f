/*
 * Declares a binder-based list adapter that adds no members of its own.
 */
package com.yx.hospitalonline.ui.patient.adapter

import com.chad.library.adapter.base.BaseBinderAdapter

class AddMemberAdapter : BaseBinderAdapter() {

}
