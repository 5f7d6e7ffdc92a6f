/*
 * Pairs each tab fragment class with a string tag in two enums, one with four tabs and one with
 * two, where every tag is the simple name of the fragment class it sits beside.
 */
package com.yx.hospitalonline.utils

import com.yx.hospitalonline.pharmacist.tab.YSHomeFragment
import com.yx.hospitalonline.pharmacist.tab.YSPersonFragment
import com.yx.hospitalonline.ui.tab.MessageTabFragment
import com.yx.hospitalonline.ui.tab.PatientFragment2
import com.yx.hospitalonline.ui.tab.PersonFragment
import com.yx.hospitalonline.ui.tab.WorkBenchFragment

class TabUtils {

    /*
    消息，工作台，患者，我
     */
    enum class FragmentTab(val tag:String, val cls: Class<*>){
        HOEM(MessageTabFragment::class.java.simpleName , MessageTabFragment::class.java),//消息
        WORK(WorkBenchFragment::class.java.simpleName , WorkBenchFragment::class.java),//工作台
        PATIENT(PatientFragment2::class.java.simpleName , PatientFragment2::class.java),//患者
        MINE(PersonFragment::class.java.simpleName , PersonFragment::class.java)//我
    }

    /*
    首页，我
     */
    enum class YSFragmentTab(val tag:String, val cls: Class<*>){
        HOEM(YSHomeFragment::class.java.simpleName , YSHomeFragment::class.java),//首页
        MINE(YSPersonFragment::class.java.simpleName , YSPersonFragment::class.java)//我
    }
}
