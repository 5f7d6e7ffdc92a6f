/*
 * A Serializable holder of string fields for a person's details, department, staff and handling
 * suggestion. Every field defaults to empty except isPatientConfirmFurther, which defaults to "1".
 */
package com.yx.hospitalonline.ui.im

import java.io.Serializable

open class SuggestBean(
   var create_time: String="",
   var name: String="",
   var sex: String="",
   var age: String="",
   var nation: String="",
   var dzId: String="",
   var marriage: String="",
   var weight: String="",
   var dep_name: String="",
   var staff_name: String="",
   var handleSuggestion: String="",
   var isDoctorConfirmFurther: String="",
   var isPatientConfirmFurther: String="1",
): Serializable
