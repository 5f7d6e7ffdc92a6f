/*
 * Drives the app through scripted host commands under Robolectric to check the rules of the
 * inspection application form and of signing in to or up for a human resources activity. Each test
 * keeps its host in a field so tearDown can finish its screens and close it. On any failure, each
 * test prints the current screen before rethrowing. The first test counts productOrders rows
 * before any commit, so it can show that refused commits wrote nothing, then reads the newest row
 * after each accepted one. The second test edits hrActs rows in the backend store between screen
 * steps, so the status changes while a screen is already open.
 */
package com.yx.hospitalonline.inspection;

import static com.yx.hospitalonline.inspection.InspectionSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.chat.ChatTestSupport;
import com.yx.hospitalonline.ui.humanresource.InteractionDetailActivity;
import com.yx.hospitalonline.ui.humanresource.SelectAddressForHrActivity;
import com.yx.hospitalonline.ui.inspection.AddReportApplyActivity;
import com.yx.hospitalonline.ui.inspection.ReportApplyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The checks the inspection application and the human resources screens make. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class InspectionRulesTest {
    /**
     * Set by each test and read by tearDown; it stays null if sign-in throws first, and finishAll
     * then returns at once.
     */
    private AppRunner.AppHost host;

    @After
    public void tearDown() {
        // Finishes up to 20 top screens and closes the host, so no screen or backend state carries
        // over to the next test.
        finishAll(host);
    }

    /**
     * An application needs items (no empty one, no item twice) and a diagnosis; a waiting one can be
     * voided from the list, and a voided one ordered again with its items.
     */
    @Test
    public void applicationNeedsItemsAndDiagnosisAndCanBeVoidedAndReordered() throws Exception {
        host = ChatTestSupport.signInDoctor();
        try {
            ChatTestSupport.openChat(host, "刘洋");
            host.command("tap tv_yz");
            host.command("item view_recycler 2"); // 检查检验
            host.command("tap tv_add_type_1"); // 添加检查单
            assertEquals(AddReportApplyActivity.class, host.top().getClass());
            // Taken before any commit, so the refused commits below can be shown to leave the
            // table at this size.
            int before = host.backend.getStore().table("productOrders").size();

            // With no item added yet, the commit is refused with a toast.
            host.command("tap btn_commit");
            assertEquals("请添加项目", toast());
            pickFirstItem(); // 超声检查, 腹部彩超
            host.command("tap btn_add_project");
            host.command("tap tv_add_project");
            pickFirstItem(); // the same item again, with another remark
            host.command("type edit_entrust_content 复查");
            host.command("tap btn_add_project");
            // The remark differs from the first pick's, yet the toast still calls it the same
            // item.
            assertEquals("相同项目不允许添加", toast());
            // 心脏彩超, 超声检查's second; then 放射检查's only one, its wheel not turned
            host.command("tap edit_project_title");
            host.command("tap tv_select_confirm");
            host.command("tap tv_child_item");
            // Turns the child wheel to its second row before confirming.
            host.command("item wheelView 1");
            host.command("tap tv_select_confirm");
            host.command("tap btn_add_project");
            host.command("tap tv_add_project");
            host.command("tap edit_project_title");
            // Here the category wheel is turned instead, to its second row.
            host.command("item wheelView 1");
            host.command("tap tv_select_confirm");
            pickChild();
            host.command("tap btn_add_project");
            host.command("tap btn_commit");
            assertTrue(host.screen(), shows(host, "请选择诊断")); // the diagnosis is still empty
            host.command("tap tv_recommed");
            // Both refused steps left productOrders at its earlier size, so no application was
            // written.
            assertEquals(before, host.backend.getStore().table("productOrders").size());

            pickDiagnosis();
            host.command("tap btn_commit");
            assertEquals("添加成功", toast());
            // lastApplication takes the table's last row, so this expects a new application to be
            // appended at the end.
            JsonObject first = lastApplication(host);
            // ORG_JC is expected for the form opened from tv_add_type_1; the lab-test path in
            // InspectionTest expects ORG_JY.
            assertEquals("ORG_JC", str(first, "CHILD_CODE"));
            assertTrue(str(first, "list"), str(first, "list").contains("心脏彩超") && str(first, "list").contains("胸部正位片"));
            assertEquals(ReportApplyActivity.class, host.top().getClass());
            assertTrue(host.screen(), shows(host, "检查申请单"));

            // Taps by visible text: 作废 on the list row, then 确定 in the confirm dialog.
            host.command("tap 作废");
            host.command("tap 确定");
            assertEquals("作废成功", toast());
            // first was fetched before voiding, so this expects the void to change that stored row
            // object itself, from B to A.
            assertEquals("A", str(first, "IS_USED"));
            assertTrue(host.screen(), shows(host, "已作废"));

            host.command("tap 重新开单");
            assertEquals(AddReportApplyActivity.class, host.top().getClass());
            // The voided application's first item comes back already filled into the reordered
            // form.
            assertEquals("腹部彩超", text(host, "tv_projet_name")); // the voided one's items
            pickDiagnosis();
            host.command("tap btn_commit");
            assertEquals("添加成功", toast());
            JsonObject again = lastApplication(host);
            // Reordering writes a new application with its own TJ_ID and does not revive the
            // voided one.
            assertFalse(str(again, "TJ_ID").equals(str(first, "TJ_ID")));
            // The new row starts as B, while the voided one stays A.
            assertEquals("B", str(again, "IS_USED"));
            assertTrue(str(again, "list"), str(again, "list").contains("腹部彩超"));
        } catch (Throwable t) {
            System.out.println(host.screen());
            throw t;
        }
    }

    /**
     * Sign-in needs a place within the activity's range and a running activity; sign-up needs a
     * recruiting one.
     */
    @Test
    public void signInNeedsTheActivityPlaceAndSignUpAnOpenRecruitment() throws Exception {
        host = signIn("13800000001", "doctor123");
        try {
            host.command("tap rb_work");
            host.command("item recycler_work 3"); // 人力资源应急库
            host.command("item rv_recycler_view 1"); // 防汛医疗保障应急队, running
            host.command("tap 签到");
            // Grants the location permission that 签到 asks for.
            host.command("allow"); // the location
            assertEquals(SelectAddressForHrActivity.class, host.top().getClass());
            // Lays out so lv_result binds the rows it received before one is picked.
            layout(host);
            host.command("item lv_result 1"); // 中国国家博物馆, some 580 m away
            assertEquals("中国国家博物馆", text(host, "tv_address_name"));
            host.command("tap tv_done_next");
            // The place is too far, so sign-in is refused and the address screen stays open for
            // another pick.
            assertEquals("签到失败，提示：请到活动地点附近签到", toast());
            assertEquals(SelectAddressForHrActivity.class, host.top().getClass());

            JsonObject closed = new JsonObject();
            closed.addProperty("STATUS", "4"); // the organiser closes the activity meanwhile
            // The screen is already open when the row changes, so the 已结项 refusal below shows the
            // status is read at commit time.
            host.backend.getStore().update("hrActs", "ID", "2", closed);
            layout(host);
            host.command("item lv_result 0"); // 天安门, where it takes place
            host.command("tap tv_done_next");
            // Now the place is right, so only the closed status refuses: the toast, the return to
            // the detail showing 已结项, and no hrSigns row.
            assertEquals("已结项，签到失败", toast());
            assertEquals(InteractionDetailActivity.class, host.top().getClass());
            assertEquals("已结项", text(host, "tv_is_in"));
            assertTrue(host.backend.getStore().table("hrSigns").isEmpty());

            host.command("back");
            host.command("item rv_recycler_view 0"); // 社区义诊志愿者招募, recruiting
            // Before the store change, the detail still offers 报名 for a recruiting activity.
            assertEquals("报名", text(host, "tv_done_next"));
            JsonObject over = new JsonObject();
            over.addProperty("STATUS", "3"); // recruitment ends meanwhile
            // The change comes after the detail has shown 报名, so the refusal must come from the
            // status read at the tap.
            host.backend.getStore().update("hrActs", "ID", "1", over);
            host.command("tap 报名");
            assertEquals("招募已结束,报名失败", toast());
            assertEquals("招募结束", text(host, "tv_is_in"));
            // No hrEnrolls row joins staff 1001 to activity 1, so the refused sign-up wrote
            // nothing.
            assertTrue(host.backend.getStore().filter("hrEnrolls", r -> "1001".equals(str(r, "STAFF_ID"))
                    && "1".equals(str(r, "ACT_BASE_ID"))).isEmpty());
        } catch (Throwable t) {
            System.out.println(host.screen());
            throw t;
        }
    }

    /** The first category and the first item of its wheel. */
    private void pickFirstItem() throws Exception {
        // Confirms the category wheel unturned, which takes its first row, then takes the first
        // child the same way.
        host.command("tap edit_project_title");
        host.command("tap tv_select_confirm");
        pickChild();
    }

    /**
     * Opens the child wheel and confirms it unturned; callers that need another row turn the wheel
     * themselves between these two taps.
     */
    private void pickChild() throws Exception {
        host.command("tap tv_child_item");
        host.command("tap tv_select_confirm");
    }

    private void pickDiagnosis() throws Exception {
        // Searches 高血压, takes the first result and confirms with the title bar's right button.
        host.command("tap edit_diagnosis");
        host.command("type edit_search 高血压");
        host.command("item rv_recycler_view 0");
        host.command("tap tv_title_right");
    }
}
