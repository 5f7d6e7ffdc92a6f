/*
 * Exercises the chat's follow-up, home-care and report tools through host commands, checking each
 * result in two places: the newest card in the consult's IM group (3003_1001, or 3004_1004 for the
 * nursing consult) and the rows the backend store wrote. Each test signs in, opens a chat and sets
 * host, which tearDown hands to finishAll. openFollowupTool expects the chat on top, so each
 * tool's form must be closed or sent before the next is opened. tasks narrows followUpTasks to one
 * task type for patient 3003, so each check reads the task its own tool released.
 */
package com.yx.hospitalonline.chat;

import static com.yx.hospitalonline.chat.ChatTestSupport.last;
import static com.yx.hospitalonline.chat.ChatTestSupport.openChat;
import static com.yx.hospitalonline.chat.ChatTestSupport.signInDoctor;
import static com.yx.hospitalonline.chat.ChatTestSupport.tapCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.backend.Store;
import com.yx.hospitalonline.ui.im.CareReminderForChatActivity;
import com.yx.hospitalonline.ui.im.ChatActivity;
import com.yx.hospitalonline.ui.im.HLProductListActivity;
import com.yx.hospitalonline.ui.im.HomeCareActivity;
import com.yx.hospitalonline.ui.im.ReportActivity;
import com.yx.hospitalonline.ui.im.message.HlOrderMessage;
import com.yx.hospitalonline.ui.im.message.MedicineEquipmentMessage;
import com.yx.hospitalonline.ui.im.message.FollowUpEduMessage;
import com.yx.hospitalonline.ui.im.message.FollowUpPlanMessage;
import com.yx.hospitalonline.ui.im.message.FollowUpReClinicMessage;
import com.yx.hospitalonline.ui.im.message.FollowUpRemindMessage;
import com.yx.hospitalonline.ui.im.message.FollowUpSurveyMessage;
import com.yx.hospitalonline.ui.medicineequipment.MEListOrderDetailActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** J7: the chat's tools: follow-up (常用工具), home care (医嘱), 举报 (更多). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatToolsTest {
    /**
     * Each test sets this on sign-in; if sign-in throws first it stays null, and finishAll skips
     * it.
     */
    private AppRunner.AppHost host;

    @After
    public void tearDown() {
        ChatTestSupport.finishAll(host);
    }

    /** 常用工具 → 随访 → the tool: each sends its card to the patient and releases a task for her. */
    private void openFollowupTool(String tool) throws Exception {
        // tapCard climbs from the matching text view to its nearest clickable ancestor, so these
        // labels can sit inside card or tile layouts.
        host.command("tap tv_cygj");
        tapCard(host, "随访");
        tapCard(host, tool);
    }

    private List<JsonObject> tasks(String type) {
        // The type codes are used as follows: "3" for care reminders, "1" for articles, "2" for
        // questionnaires and "4" for revisits. get(0) on an empty result throws and fails the
        // test.
        return host.backend.getStore().filter("followUpTasks",
                t -> type.equals(Store.str(t, "TASK_TYPE")) && "3003".equals(Store.str(t, "PATIENT_ID")));
    }

    /** J7: care reminder, article, questionnaire, revisit and follow-up plan, one after another. */
    @Test
    public void j7FollowupToolsSendCards() throws Exception {
        host = signInDoctor();
        Store store = host.backend.getStore();
        openChat(host, "刘洋");

        openFollowupTool("关心提醒");
        assertEquals(CareReminderForChatActivity.class, host.top().getClass());
        host.command("type et_online 记得每天早晚测量血压");
        host.command("tap 确定");
        assertEquals(ChatActivity.class, host.top().getClass());
        FollowUpRemindMessage remind = (FollowUpRemindMessage) last("3003_1001");
        // The reminder's text is checked on the stored task, and the card below must carry that
        // task's ID.
        JsonObject care = tasks("3").get(0);
        assertEquals("记得每天早晚测量血压", Store.str(care, "CARE_CONTENT"));
        assertTrue(remind.extra, remind.extra.contains("\"taskId\":\"" + Store.str(care, "ID") + "\""));

        openFollowupTool("患教文章");
        // The same five taps, add, check, confirm, tick and 完成, are used again below for the
        // questionnaire.
        host.command("tap 添加文章"); // the doctor's own from the template library
        host.command("tap iv_item_check");
        host.command("tap tv_title_right");
        host.command("tap iv_cb");
        host.command("tap 完成");
        assertEquals(ChatActivity.class, host.top().getClass());
        FollowUpEduMessage edu = (FollowUpEduMessage) last("3003_1001");
        assertTrue(edu.extra, edu.extra.contains("术后伤口护理须知"));
        // The stored task keeps the chosen article's ID as the string "2".
        assertEquals("2", Store.str(tasks("1").get(0), "ARTICLE_ID"));

        openFollowupTool("调查表");
        host.command("tap 添加调查表");
        host.command("tap iv_item_check");
        host.command("tap tv_title_right");
        host.command("tap iv_cb");
        host.command("tap 完成");
        // The cast itself is the check that the questionnaire's card was the last message sent.
        FollowUpSurveyMessage survey = (FollowUpSurveyMessage) last("3003_1001");
        assertTrue(survey.extra, survey.extra.contains("术后康复情况调查表"));
        assertEquals("2", Store.str(tasks("2").get(0), "QUESTION_ID"));

        openFollowupTool("复查复诊");
        host.command("tap 直接线上复诊");
        host.command("tap 确定");
        FollowUpReClinicMessage revisit = (FollowUpReClinicMessage) last("3003_1001");
        assertTrue(revisit.extra, revisit.extra.contains("直接线上复诊"));
        // The direct online option is stored on the task as REVISIT_TYPE "1".
        assertEquals("1", Store.str(tasks("4").get(0), "REVISIT_TYPE"));

        openFollowupTool("随访计划");
        host.command("tap 新建随访计划"); // the library's first plan becomes the doctor's own
        host.command("tap iv_check");
        host.command("tap tv_title_right");
        host.command("tap iv_cb");
        host.command("tap 发送");
        // A successful plan send is reported by toast as well as by card.
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        FollowUpPlanMessage planCard = (FollowUpPlanMessage) last("3003_1001");
        // The plan is found by its STAFF_ID of 1001; the card must carry its ID, and a follow-up
        // record for that plan must name user 202.
        String plan = Store.str(store.find("followUpPlans", "STAFF_ID", "1001"), "ID");
        assertTrue(planCard.extra, planCard.extra.contains("\"planId\":\"" + plan + "\""));
        assertEquals("202", Store.str(store.find("followUpRecords", "PLAN_ID", plan), "USER_ID"));
        assertEquals(ChatActivity.class, host.top().getClass());
    }

    /** J7: home care from a nursing consult: product, nurse and time picked, the order (with the patient's medicine list) made, dispatched and sent. */
    @Test
    public void j7HomeCareOrder() throws Exception {
        // A second account is used here because the nursing consult's chat is in its list, not in
        // the doctor's.
        host = ChatTestSupport.signIn("13800000004", "platform123");
        openChat(host, "赵强"); // the seeded nursing consult 804, 4 km from the hospital
        host.command("tap tv_yz");
        tapCard(host, "上门护理");
        assertEquals(HomeCareActivity.class, host.top().getClass());
        host.command("tap tv_add"); // 添加耗材: gauze from the store on 赵强's medicine list
        host.command("tap iv_add_cart");
        host.command("item view_recycler 0");
        host.command("tap tv_plus");
        host.command("tap btn_commit");
        assertTrue(ChatTestSupport.shows(host, "医用纱布"));
        // The fee is 4 km × 5 元 = 20.00 元.
        assertTrue(ChatTestSupport.shows(host, "20.00元")); // 4 km at 5 元 a km, from the consult's address
        host.command("tap tv_commit");
        // Submitting with no nurse chosen must fail on the first check and stay on the form.
        assertEquals("请选择上门医护", ShadowToast.getTextOfLatestToast()); // the form's first check

        host.command("tap ll_product");
        assertEquals(HLProductListActivity.class, host.top().getClass());
        host.command("item rv_recycler_view 0"); // 上门换药
        host.command("tap tv_add");
        assertEquals(HomeCareActivity.class, host.top().getClass());
        assertTrue(ChatTestSupport.shows(host, "上门换药"));

        host.command("tap ll_choose_n");
        host.command("type edit_search 李娜");
        // Typing alone doesn't search; the key event on the field starts it, and then the first
        // result is picked.
        host.command("key edit_search");
        host.command("item rv_doctor 0");
        host.command("tap 确定");
        assertEquals(HomeCareActivity.class, host.top().getClass());

        host.command("tap ll_date");
        // Row 1 of the year wheel is the year after the first row, so the time falls after now.
        host.command("item year 1"); // next year: a time after now
        host.command("tap tv_finish");
        host.command("type et_content 伤口少量渗液，需换药");
        host.command("type et_evaluation 居家环境整洁");
        host.command("tap tv_commit");

        assertEquals(ChatActivity.class, host.top().getClass());
        List<io.rong.imlib.model.Message> sent = ChatTestSupport.messages("3004_1004");
        // Two cards are sent, the home-care order first and then the consumables order, so the
        // home-care card is second from the end.
        HlOrderMessage card = (HlOrderMessage) sent.get(sent.size() - 2).getContent();
        JsonObject order = host.backend.getStore().find("hlOrders", "dzId", "804");
        MedicineEquipmentMessage goods = (MedicineEquipmentMessage) last("3004_1004"); // the consumables order
        JsonObject gd = host.backend.getStore().find("hlGdOrders", "hlOrderId", Store.str(order, "tjId"));
        assertTrue(goods.extra, goods.extra.contains("\"tjId\":\"" + Store.str(gd, "gdOrderId") + "\""));
        // Making the order empties the consumables cart.
        assertTrue(host.backend.getStore().table("meCart").isEmpty());
        assertTrue(card.extra, card.extra.contains("\"tjId\":\"" + Store.str(order, "tjId") + "\""));
        assertEquals("上门换药", Store.str(order, "productName"));
        // The total is stored as a string with two decimals.
        assertEquals("140.00", Store.str(order, "totalPrice"));
        assertEquals("3", Store.str(order, "state")); // dispatched to the nurse picked: 待接收
        assertEquals("1002", Store.str(order, "serviceNurseId"));
        tapCard(host, "药械清单已开具，点击查看"); // the consumables order, with the gauze
        assertEquals(MEListOrderDetailActivity.class, host.top().getClass());
        assertTrue(ChatTestSupport.shows(host, "医用纱布"));
    }

    /** The follow-up tools' own checks: empty care reminder, no plan, no revisit form or check items. */
    @Test
    public void toolRules() throws Exception {
        host = signInDoctor();
        openChat(host, "刘洋");
        // The message count is taken first so the end can show that no rejected form sent
        // anything.
        int before = ChatTestSupport.messages("3003_1001").size();
        openFollowupTool("关心提醒");
        host.command("tap 确定");
        assertEquals("请输入关心提醒", ShadowToast.getTextOfLatestToast());
        // Each failed form is left with back, so the next openFollowupTool starts from the chat.
        host.command("back");
        openFollowupTool("随访计划");
        host.command("tap 发送");
        assertEquals("请您选择随访计划", ShadowToast.getTextOfLatestToast());
        host.command("back");
        openFollowupTool("复查复诊");
        host.command("tap 确定");
        assertEquals("请选择复诊形式", ShadowToast.getTextOfLatestToast());
        // With the in-hospital check option chosen, the check-items field becomes required, which
        // gives the second toast.
        host.command("tap 先到院检查，并线上复诊");
        host.command("tap 确定");
        assertEquals("请填写检查项目", ShadowToast.getTextOfLatestToast());
        host.command("back");
        assertEquals(before, ChatTestSupport.messages("3003_1001").size());
        // No task is stored after rejected forms.
        assertTrue(host.backend.getStore().table("followUpTasks").isEmpty());
    }

    /** J7: 更多 → 举报: text and a picture from the gallery (uploaded), filed; the form's own checks first. */
    @Test
    public void j7ReportFromChat() throws Exception {
        host = signInDoctor();
        openChat(host, "刘洋");
        host.command("tap 更多");
        tapCard(host, "举报");
        assertEquals(ReportActivity.class, host.top().getClass());
        // The checks run in order: content first, then picture, each with its own toast and
        // without leaving the form.
        host.command("tap tv_accept_order");
        assertEquals("请输入举报相关信息", ShadowToast.getTextOfLatestToast());
        host.command("type et_content 患者在对话中发送与问诊无关的广告");
        host.command("tap tv_accept_order");
        assertEquals("请上传举报图片", ShadowToast.getTextOfLatestToast());

        // pickPicture lays the grid out at 1080×1920 so row 0 has a view holder, taps its add
        // tile, grants two permissions and picks an 8×8 JPEG.
        ChatTestSupport.pickPicture(host, "rv_list");
        host.command("tap tv_accept_order");
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(ChatActivity.class, host.top().getClass());
        JsonObject report = host.backend.getStore().table("chatReports").get(0);
        assertEquals("患者在对话中发送与问诊无关的广告", Store.str(report, "CONTENT"));
        // The report's first image URL must equal the first upload's URL, which ties the filed
        // report to the uploaded picture.
        assertEquals(Store.str(host.backend.getStore().table("uploads").get(0), "URL"),
                report.getAsJsonArray("IMGS").get(0).getAsString());
    }
}
