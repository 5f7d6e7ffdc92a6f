package com.yx.hospitalonline.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.backend.Store;
import com.yx.hospitalonline.ui.im.ChatActivity;
import com.yx.hospitalonline.ui.im.message.PreMessage;
import com.yx.hospitalonline.ui.prescription.AddMedicineActivity;
import com.yx.hospitalonline.ui.prescription.PrescriptionDrugActivity;
import com.yx.hospitalonline.ui.prescription.choosepre.PrescriptionOrderDetailForSecActivity;
import com.yx.hospitalonline.utils.UserUtilsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import io.rong.imlib.model.Message;

/**
 * J11: from a consult the doctor writes the record with a diagnosis, prescribes two drugs with
 * usage and dosage, saves them as a template, signs and sends: the prescription waits for review
 * and its card is in the chat.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WesternPrescriptionTest {

    @Test
    public void prescribeTwoDrugsSignAndSend() throws Exception {
        AppRunner.AppHost host = RxTestSupport.signInDoctor();
        RxTestSupport.setUpSigning(host);
        // signed in again: the stamp stored by 签名管理 is cleared at logout, the prescription screen uploads and keeps it
        host.command("tap rb_mine");
        host.command("tap tv_setting");
        host.command("tap btn_logout");
        host.command("tap 确定");
        host.command("tap cb_ys");
        host.command("type et_input doctor123");
        host.command("tap btn_login");
        assertTrue(String.valueOf(UserUtilsKt.getStamp()).isEmpty());
        Store store = host.backend.getStore();
        RxTestSupport.openQuickConsultChat(host);
        String dzId = Store.str(store.find("dz", "RY_GROUP_ID", "3004_1001"), "DZ_ID");
        RxTestSupport.writeRecord(host, "高血压");
        assertTrue(ShadowToast.showedToast("病历保存成功"));
        assertEquals(ChatActivity.class, host.top().getClass());
        JsonObject record = store.find("caseRecords", r -> dzId.equals(Store.str(r, "BIZ_ID"))
                && "BLJL".equals(Store.str(r, "BIZ_TYPE")));
        assertEquals("头晕三天", Store.str(record, "COMPLAINT"));
        assertTrue(Store.str(record, "DIAGNOSE").contains("原发性高血压"));

        RxTestSupport.openWesternPrescription(host);
        assertEquals(PrescriptionDrugActivity.class, host.top().getClass());
        host.command("tap btn_add_med");
        assertEquals(AddMedicineActivity.class, host.top().getClass());
        RxTestSupport.addDrug(host, "硝苯", "1", "7");
        host.command("type edit_search 阿司匹林");
        host.command("tap tv_add_medicine");
        host.command("type edit_grain_num 1");
        host.command("type edit_drug_days_num 7");
        host.command("type et_desc 饭后服用");
        host.command("tap tv_title_right");
        host.command("tap btn_commit");
        assertEquals(PrescriptionDrugActivity.class, host.top().getClass());
        assertEquals(2, RxTestSupport.count(host, "rv_prescription"));

        // 存为模板: saved, listed under 处方模板 and chosen back into the prescription
        host.command("tap tv_template");
        host.command("type tv_template_title 降压两药");
        host.command("tap tv_commit");
        assertEquals("PRES", Store.str(store.find("oftenUse", t -> Store.str(t, "KZ_COL").contains("降压两药")), "D_TYPE"));
        host.command("tap tv_prescribing");
        host.command("tap 降压两药");
        host.command("tap btn_commit");
        assertEquals(PrescriptionDrugActivity.class, host.top().getClass());
        assertEquals(2, RxTestSupport.count(host, "rv_prescription"));
        assertNotNull(host.find("补充说明：饭后服用")); // the drug's note comes back with the template

        host.command("tap btn_commit"); // sign and send: the screen closes
        assertEquals(ChatActivity.class, host.top().getClass());
        List<JsonObject> mine = store.filter("prescriptions", p -> dzId.equals(Store.str(p, "FROM_SRC")));
        assertEquals(1, mine.size());
        JsonObject pres = mine.get(0);
        assertEquals("2", Store.str(pres, "PRES_STATUS")); // signed: waiting for the pharmacist
        assertEquals("原发性高血压", Store.str(pres, "DOC_DIAGNOSE"));
        assertEquals(2, pres.getAsJsonArray("drugList").size());
        assertEquals("qd", Store.str(pres.getAsJsonArray("drugList").get(0).getAsJsonObject(), "YL_FREQ"));
        assertEquals("1", Store.str(store.find("ywqSigns", "PRES_ID", Store.str(pres, "PRES_ID")), "STATUS"));
        List<Message> cards = RxTestSupport.messagesOf(PreMessage.class);
        assertEquals(1, cards.size());
        assertEquals("3004_1001", cards.get(0).getTargetId());
        assertTrue(store.find("presNotices", "PRES_ID", Store.str(pres, "PRES_ID")) != null);
    }

    /**
     * 处方模板 → 网络处方 lists the patient's bought prescriptions only (刘洋's, not 陈明's); its
     * 处方详情 shows the head and every drug at the phone's size, and 确定 puts the drugs with their
     * usage into the open tab, which is signed and sent.
     */
    @Test
    public void boughtPrescriptionReused() throws Exception {
        AppRunner.AppHost host = RxTestSupport.signInDoctor();
        try {
            RxTestSupport.setUpSigning(host);
            RxTestSupport.openConsultChat(host);
            RxTestSupport.writeRecord(host, "高血压");
            RxTestSupport.openWesternPrescription(host);
            host.command("tap iv_add"); // the consult's 902 is signed: a new tab
            host.command("tap tv_prescribing");
            host.command("tap 网络处方");
            assertEquals(1, RxTestSupport.count(host, "rv_recycler_view")); // 904; 陈明's 906 is not listed
            host.command("tap 张伟");
            assertEquals(PrescriptionOrderDetailForSecActivity.class, host.top().getClass());
            assertTrue(host.screen().contains("NO.904"));
            assertEquals(2, ((RecyclerView) host.find("rv_list")).getChildCount()); // both drugs laid out
            host.command("tap btn_commit");
            assertEquals(PrescriptionDrugActivity.class, host.top().getClass());
            assertEquals(2, RxTestSupport.count(host, "rv_prescription"));

            host.command("tap btn_commit"); // sign and send
            Store store = host.backend.getStore();
            List<JsonObject> sent = store.filter("prescriptions", p -> "802".equals(Store.str(p, "FROM_SRC"))
                    && !"902".equals(Store.str(p, "PRES_ID")));
            assertEquals(1, sent.size());
            assertEquals("2", Store.str(sent.get(0), "PRES_STATUS"));
            JsonArray drugs = sent.get(0).getAsJsonArray("drugList");
            assertEquals(2, drugs.size());
            assertEquals("bid", Store.str(drugs.get(0).getAsJsonObject(), "YL_FREQ"));
        } catch (Throwable t) {
            System.out.println(host.screen());
            throw t;
        }
    }
}
