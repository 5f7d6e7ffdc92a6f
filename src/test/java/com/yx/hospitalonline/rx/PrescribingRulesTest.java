package com.yx.hospitalonline.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.ui.patient.WorkBenchSearchPatientActivity;
import com.yx.hospitalonline.ui.prescription.AddMedicineActivity;
import com.yx.hospitalonline.ui.prescription.MakePrescriptionActivity;
import com.yx.hospitalonline.ui.prescription.UsageDosageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** The rules the prescribing jobs rest on, with the app's own messages. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PrescribingRulesTest {

    /** The record needs a complaint, a history and a diagnosis before it is saved. */
    @Test
    public void recordWithoutComplaintOrDiagnosisIsNotSaved() throws Exception {
        AppRunner.AppHost host = RxTestSupport.signInDoctor();
        RxTestSupport.openConsultChat(host);
        host.command("tap tv_dzbl");
        host.command("tap btn_commit");
        assertTrue(ShadowToast.showedToast("请填写主诉"));
        host.command("tap mr_main_suit");
        host.command("type et_input 头晕三天");
        host.command("tap tv_title_right");
        host.command("tap mr_illness");
        host.command("type et_input 血压偏高一周");
        host.command("tap tv_title_right");
        host.command("tap btn_commit");
        assertTrue(ShadowToast.showedToast("请选择诊断"));
        assertEquals(MakePrescriptionActivity.class, host.top().getClass());
        assertEquals(1, host.backend.getStore().where("caseRecords", "BIZ_ID", "802").size()); // the seeded one only
    }

    /**
     * Drugs out of stock, poison and narcotic drugs, and doses and days that are missing; a chosen
     * tab deleted.
     */
    @Test
    public void drugAndDosageRules() throws Exception {
        AppRunner.AppHost host = RxTestSupport.signInDoctor();
        RxTestSupport.openQuickConsultChat(host); // a consult with no prescription yet (802 has 902)
        RxTestSupport.writeRecord(host, "高血压");
        RxTestSupport.openWesternPrescription(host);
        host.command("allow"); // the storage prompt it opens with
        host.command("tap btn_add_med");
        host.command("type edit_search 吗啡");
        host.command("tap tv_add_medicine");
        assertTrue(ShadowToast.showedToast("该药品为毒麻精药品，不能在互联网医院开具"));
        host.command("type edit_search 维生素C");
        host.command("tap tv_add_medicine");
        assertTrue(ShadowToast.showedToast("该药品库存不足"));
        assertEquals(AddMedicineActivity.class, host.top().getClass());

        host.command("type edit_search 硝苯");
        host.command("tap tv_add_medicine");
        assertEquals(UsageDosageActivity.class, host.top().getClass());
        host.command("type edit_grain_num 0");
        host.command("tap tv_title_right");
        assertTrue(ShadowToast.showedToast("请正确填写剂量"));
        host.command("type edit_grain_num 1");
        host.command("type edit_drug_days_num ");
        host.command("tap tv_title_right");
        assertTrue(ShadowToast.showedToast("请填写正确用药天数"));
        assertEquals(UsageDosageActivity.class, host.top().getClass());

        // a second tab deleted while it is chosen: the first is chosen and shown again
        host.command("type edit_drug_days_num 7");
        host.command("tap tv_title_right");
        host.command("tap btn_commit");
        host.command("tap iv_add");
        host.command("tap btn_add_med");
        RxTestSupport.addDrug(host, "阿司匹林", "1", "7");
        host.command("tap btn_commit");
        host.command("tap img_delete 2");
        assertEquals(1, RxTestSupport.count(host, "rv_prescription_tab"));
        assertNotNull(host.find("硝苯地平缓释片"));
        assertNull(host.find("阿司匹林肠溶片"));
    }

    /** Quick prescribing refuses children under six. */
    @Test
    public void quickPrescribingRefusesYoungChildren() throws Exception {
        AppRunner.AppHost host = RxTestSupport.signInDoctor();
        host.command("tap rb_work");
        host.command("item recycler_work 0");
        host.command("item view_recycler 0");
        RxTestSupport.search(host, "edit_search", "陈乐乐");
        host.command("item rv_recycler_view 0");
        assertNotNull(host.find("6岁以下儿童暂时不能开具处方！"));
        assertEquals(WorkBenchSearchPatientActivity.class, host.top().getClass());
    }
}
