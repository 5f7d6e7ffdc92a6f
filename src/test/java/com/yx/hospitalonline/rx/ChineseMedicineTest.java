package com.yx.hospitalonline.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.R;
import com.yx.hospitalonline.backend.Store;
import com.yx.hospitalonline.ui.im.ChatActivity;
import com.yx.hospitalonline.ui.im.message.PreMessage;
import com.yx.hospitalonline.ui.order.PrescriptionOrderDetailActivity;
import com.yx.hospitalonline.ui.prescription.AddMedicineZYActivity;
import com.yx.hospitalonline.ui.prescription.AddPZActivity;
import com.yx.hospitalonline.ui.prescription.EditMedicineZYActivity;
import com.yx.hospitalonline.ui.prescription.PrescriptionDrugZYActivity;
import com.yx.hospitalonline.ui.prescription.UsageDosageZYActivity;
import com.yx.hospitalonline.utils.UserUtilsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import io.rong.imlib.model.Message;


/**
 * J12: from a consult the doctor writes a Chinese medicine prescription (herbs with their amounts
 * and a preparation note, the decoction's usage, dosage, frequency and count), signs and sends it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChineseMedicineTest {

    /** From the chat: 医嘱, 中药处方. */
    private static void openChinesePrescription(AppRunner.AppHost host) throws Exception {
        host.command("tap tv_yz");
        host.command("item view_recycler 1");
    }

    /** 刘洋's consult chat (802), its record written with the diagnosis 高血压, then 中药处方. */
    private static void openFromRecordedConsult(AppRunner.AppHost host) throws Exception {
        RxTestSupport.openConsultChat(host);
        RxTestSupport.writeRecord(host, "高血压");
        openChinesePrescription(host);
    }

    /**
     * In a usage field's popup: picks the row and confirms. The popup marks the picked row when
     * its list is laid out again (the next frame), before the confirm is tapped.
     */
    private static void choose(AppRunner.AppHost host, String field, int row) throws Exception {
        host.command("tap " + field);
        host.command("item view_recycler " + row);
        layout(host);
        host.command("tap tv_select_confirm");
    }

    /** Lays out every window, as a frame would, so that list rows exist and are bound. */
    private static void layout(AppRunner.AppHost host) {
        for (View w : host.windows()) {
            w.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            w.layout(0, 0, 1080, 1920);
        }
    }

    /** Types the amount into the herb row of the edit list. */
    private static void amount(AppRunner.AppHost host, int row, String grams) {
        layout(host);
        RecyclerView rv = (RecyclerView) host.find("rv_list");
        EditText et = rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.et_len);
        et.setText(grams);
        host.waitIdle();
    }

    /**
     * On the Chinese prescription: 黄芪 15g (先煎) and 当归 10g, then their usage: 水煎服, 每次200ml,
     * 每日两次, 7 doses, 饭后服用.
     */
    private static void addHerbsAndUsage(AppRunner.AppHost host) throws Exception {
        host.command("tap btn_add_med");
        assertEquals(AddMedicineZYActivity.class, host.top().getClass());
        host.command("item rv_recycler_view 0"); // 黄芪
        host.command("item rv_recycler_view 1"); // 当归
        host.command("tap btn_commit");
        assertEquals(EditMedicineZYActivity.class, host.top().getClass());
        amount(host, 0, "15");
        amount(host, 1, "10");
        host.command("tap 煎法");
        assertEquals(AddPZActivity.class, host.top().getClass());
        host.command("item rv_list_remark 0"); // 先煎
        host.command("tap tv_title_right");
        assertEquals(EditMedicineZYActivity.class, host.top().getClass());
        host.command("tap btn_commit");
        assertEquals(PrescriptionDrugZYActivity.class, host.top().getClass());
        assertEquals(2, RxTestSupport.count(host, "rv_prescription"));

        host.command("tap tv_add_use");
        assertEquals(UsageDosageZYActivity.class, host.top().getClass());
        choose(host, "tv_usage_value", 0);      // 水煎服
        choose(host, "tv_grain_unit", 1);       // 每次200ml
        choose(host, "tv_frequency_value", 1);  // 每日两次
        host.command("type edit_drug_num 7");
        host.command("item rv_list_remark 0");  // 饭后服用
        host.command("tap tv_title_right");
        assertEquals(PrescriptionDrugZYActivity.class, host.top().getClass());
        assertTrue(host.screen().contains("水煎服"));
    }

    @Test
    public void prescribeHerbsSignAndSend() throws Exception {
        AppRunner.AppHost host = RxTestSupport.signInDoctor();
        try {
            RxTestSupport.setUpSigning(host);
            Store store = host.backend.getStore();
            host.command("tap 刘洋"); // consult 802's chat, from the conversation list
            String dzId = "802";
            RxTestSupport.writeRecord(host, "高血压");

            openChinesePrescription(host);
            assertEquals(PrescriptionDrugZYActivity.class, host.top().getClass());
            // the stamp drawn in 签名管理 was uploaded and stored
            assertFalse(String.valueOf(UserUtilsKt.getStamp()).isEmpty());
            assertTrue(host.screen().contains("原发性高血压"));

            addHerbsAndUsage(host);

            host.command("tap btn_commit"); // sign and send
            List<JsonObject> mine = store.filter("prescriptions", p -> dzId.equals(Store.str(p, "FROM_SRC"))
                    && "2".equals(Store.str(p, "PRES_TYPE"))); // beside the consult's western 902
            assertEquals(1, mine.size());
            JsonObject pres = mine.get(0);
            assertEquals("2", Store.str(pres, "PRES_STATUS")); // signed: waiting for the pharmacist
            assertEquals("水煎服", Store.str(pres, "CHN_USAGE"));
            assertEquals("每次200ml", Store.str(pres, "CHN_DOSAGE"));
            assertEquals("每日两次", Store.str(pres, "CHN_FREQ"));
            assertEquals("7", Store.str(pres, "PRES_CNT"));
            assertEquals("饭后服用", Store.str(pres, "CHN_MEMO"));
            JsonArray herbs = pres.getAsJsonArray("drugList");
            assertEquals(2, herbs.size());
            assertEquals("黄芪", Store.str(herbs.get(0).getAsJsonObject(), "DRUG_NAME"));
            assertEquals("15", Store.str(herbs.get(0).getAsJsonObject(), "DRUG_NUM"));
            assertEquals("先煎", Store.str(herbs.get(0).getAsJsonObject(), "YF_DESC"));
            assertEquals("1", Store.str(store.find("ywqSigns", "PRES_ID", Store.str(pres, "PRES_ID")), "STATUS"));
            // The card lands in the chat it was written from (the consult's IM group) and opens the order.
            List<Message> cards = RxTestSupport.messagesOf(PreMessage.class);
            assertEquals(1, cards.size());
            assertEquals("3003_1001", cards.get(0).getTargetId());
            assertEquals(ChatActivity.class, host.top().getClass()); // the signed screen closes itself
            assertEquals("3003_1001", host.top().getIntent().getData().getQueryParameter("targetId"));
            android.widget.ListView chat = (android.widget.ListView) host.find("rc_list");
            layout(host);
            ((android.view.ViewGroup) chat.getChildAt(chat.getChildCount() - 1)).getChildAt(0).performClick();
            host.waitIdle();
            assertEquals(PrescriptionOrderDetailActivity.class, host.top().getClass());
            // one dose is 15g × 0.3 + 10g × 0.5 = ¥9.50; the prescription is 7 doses
            assertEquals("¥66.50", ((android.widget.TextView) host.find("tv_pres_price")).getText().toString());
        } catch (Throwable t) {
            System.out.println(host.screen());
            throw t;
        }
    }

    /**
     * 存为模板 keeps the herbs and their usage; chosen into a new tab, the template fills both and the
     * tab is signed and sent. A herb row offers no 修改 of its own (the screen's 修改药品 edits herbs).
     */
    @Test
    public void templateKeepsHerbsAndUsage() throws Exception {
        AppRunner.AppHost host = RxTestSupport.signInDoctor();
        try {
            RxTestSupport.setUpSigning(host);
            openFromRecordedConsult(host);
            addHerbsAndUsage(host);
            host.command("tap tv_template");
            host.command("type tv_content 黄芪当归汤"); // the title this screen reads
            host.command("tap tv_commit");
            host.command("tap iv_add");
            host.command("tap tv_prescribing");
            host.command("tap 黄芪当归汤");
            host.screen();
            assertEquals(2, ((RecyclerView) host.find("rv_list")).getChildCount()); // 模板详情 shows both herbs
            host.command("tap btn_commit");
            assertEquals(PrescriptionDrugZYActivity.class, host.top().getClass());
            layout(host);
            RecyclerView rows = (RecyclerView) host.find("rv_prescription");
            assertEquals(2, rows.getChildCount());
            for (int i = 0; i < rows.getChildCount(); i++) {
                assertNull(rows.getChildAt(i).findViewById(R.id.tv_edit));
            }
            assertEquals("7", ((android.widget.TextView) host.find("tv_sl")).getText().toString());

            host.command("tap btn_commit"); // sign and send the template's tab
            List<JsonObject> sent = host.backend.getStore().filter("prescriptions", p -> "802".equals(Store.str(p, "FROM_SRC"))
                    && "2".equals(Store.str(p, "PRES_TYPE")));
            assertEquals(1, sent.size());
            assertEquals("水煎服", Store.str(sent.get(0), "CHN_USAGE"));
            assertEquals("7", Store.str(sent.get(0), "PRES_CNT"));
            assertEquals(2, sent.get(0).getAsJsonArray("drugList").size());
        } catch (Throwable t) {
            System.out.println(host.screen());
            throw t;
        }
    }

    /**
     * 处方模板 → 网络处方 lists the patient's bought Chinese prescription; its 处方详情 shows both herbs
     * and the usage, and 确定 fills the tab's herbs and usage.
     */
    @Test
    public void boughtPrescriptionReused() throws Exception {
        AppRunner.AppHost host = RxTestSupport.signInDoctor();
        try {
            openFromRecordedConsult(host);
            host.command("allow"); // storage
            host.command("tap tv_prescribing");
            host.command("tap 网络处方");
            host.command("tap 张伟"); // 905
            assertTrue(host.screen().contains("NO.905"));
            assertEquals(2, ((RecyclerView) host.find("rv_list")).getChildCount());
            assertEquals("7付", ((android.widget.TextView) host.find("tv_sl")).getText().toString());
            host.command("tap btn_commit");
            assertEquals(PrescriptionDrugZYActivity.class, host.top().getClass());
            assertEquals(2, RxTestSupport.count(host, "rv_prescription"));
            assertEquals("水煎服", ((android.widget.TextView) host.find("tv_yf")).getText().toString());
            assertEquals("7", ((android.widget.TextView) host.find("tv_sl")).getText().toString());
        } catch (Throwable t) {
            System.out.println(host.screen());
            throw t;
        }
    }

    /**
     * What the Chinese medicine screens refuse: a usage before any herb, a prescription without
     * herbs or without usage, a herb picker confirmed empty, an amount of 0, a note left empty, a
     * usage with a field missing; a chosen tab deleted.
     */
    @Test
    public void herbAndUsageRules() throws Exception {
        AppRunner.AppHost host = RxTestSupport.signInDoctor();
        try {
            openFromRecordedConsult(host);
            host.command("allow"); // storage
            assertEquals(PrescriptionDrugZYActivity.class, host.top().getClass());
            host.command("tap tv_add_use");
            assertEquals("请先选择药品", ShadowToast.getTextOfLatestToast());
            host.command("tap btn_commit");
            assertEquals("请添加处方药品", ShadowToast.getTextOfLatestToast());

            host.command("tap btn_add_med");
            host.command("tap btn_commit");
            assertEquals("请选择药品", ShadowToast.getTextOfLatestToast());
            host.command("item rv_recycler_view 2"); // 甘草
            host.command("tap btn_commit");
            amount(host, 0, "0");
            host.command("tap btn_commit");
            assertEquals("药品数量不能为0", ShadowToast.getTextOfLatestToast());
            amount(host, 0, "");
            host.command("tap btn_commit");
            assertEquals("请编辑药品数量", ShadowToast.getTextOfLatestToast());
            host.command("tap 煎法");
            host.command("tap tv_title_right");
            assertEquals("请添加旁注", ShadowToast.getTextOfLatestToast());
            host.command("back");
            amount(host, 0, "6");
            host.command("tap btn_commit");
            assertEquals(PrescriptionDrugZYActivity.class, host.top().getClass());

            host.command("tap btn_commit");
            assertEquals("请添加用法", ShadowToast.getTextOfLatestToast());
            host.command("tap tv_add_use");
            choose(host, "tv_usage_value", 0);
            host.command("type edit_drug_num 3");
            host.command("tap tv_title_right");
            assertEquals("信息缺失，无法保存", ShadowToast.getTextOfLatestToast());
            choose(host, "tv_grain_unit", 0);
            choose(host, "tv_frequency_value", 0);
            host.command("type edit_drug_num 0");
            host.command("tap tv_title_right");
            assertEquals("药品数量不能为0", ShadowToast.getTextOfLatestToast());
            assertEquals(UsageDosageZYActivity.class, host.top().getClass());
            assertTrue(host.backend.getStore().where("prescriptions", "FROM_SRC", "802").stream()
                    .noneMatch(p -> "2".equals(Store.str(p, "PRES_TYPE"))));

            // a second tab deleted while it is chosen: the first is chosen and shown again
            host.command("back");
            host.command("tap iv_add");
            host.command("tap btn_add_med");
            host.command("item rv_recycler_view 0"); // 黄芪
            host.command("tap btn_commit");
            amount(host, 0, "9");
            host.command("tap btn_commit");
            host.command("tap iv_del 2");
            assertEquals(1, RxTestSupport.count(host, "rv_prescription_tab"));
            assertTrue(host.screen().contains("甘草"));
            assertFalse(host.screen().contains("黄芪"));
        } catch (Throwable t) {
            System.out.println(host.screen());
            throw t;
        }
    }
}
