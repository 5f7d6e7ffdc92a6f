/*
 * Runs one end-to-end lab-test application: the doctor files it from a patient's chat, then it is
 * checked in the backend store and in the chat's application list. It is then found through the
 * person tab's reception list, filtered first by type and then by the patient's name, and voided
 * from its detail. The TJ_ID read from the newest productOrders row ties the steps together, since
 * the chat list and the detail's id are both checked against it. RecyclerView child counts depend
 * on the layout the graphics mode gives. On failure the test prints the screen before rethrowing.
 */
package com.yx.hospitalonline.inspection;

import static com.yx.hospitalonline.inspection.InspectionSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.MainActivity;
import com.yx.hospitalonline.chat.ChatTestSupport;
import com.yx.hospitalonline.ui.inspection.AddReportApplyActivity;
import com.yx.hospitalonline.ui.inspection.ReceptionDetailActivity;
import com.yx.hospitalonline.ui.inspection.ReceptionListActivity;
import com.yx.hospitalonline.ui.inspection.ReportApplyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * J20: from a patient's chat the doctor applies for a lab test, sees it in the chat's application
 * list, then finds it in the reception list of the person tab, opens its detail and voids it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // rows laid out at their height on the phone
public class InspectionTest {
    /**
     * Set by the test and read by tearDown; null if sign-in throws first, which finishAll accepts.
     */
    private AppRunner.AppHost host;

    @After
    public void tearDown() {
        // Finishes any open screens and closes the host, so nothing carries into the next test.
        finishAll(host);
    }

    @Test
    public void j20ApplyFromChatAndFindItInTheReceptionList() throws Exception {
        host = ChatTestSupport.signInDoctor();
        try {
            ChatTestSupport.openChat(host, "刘洋");
            host.command("tap tv_yz");
            host.command("item view_recycler 2"); // 检查检验
            assertEquals(ReportApplyActivity.class, host.top().getClass());
            host.command("tap tv_add_type_2"); // 添加检验单
            assertEquals(AddReportApplyActivity.class, host.top().getClass());
            host.command("tap edit_project_title");
            host.command("tap tv_select_confirm"); // the wheel's first row: 血液检验
            assertEquals("血液检验", text(host, "edit_project_title"));
            host.command("tap tv_child_item");
            host.command("tap tv_select_confirm"); // the wheel's first row: 血常规
            assertEquals("血常规", text(host, "tv_child_item"));
            // Picking 血常规 fills the position with 静脉血 by itself; the test never sets it.
            assertEquals("静脉血", text(host, "rb_position"));
            host.command("type edit_entrust_content 空腹采血");
            host.command("tap btn_add_project");
            assertEquals("血常规", text(host, "tv_projet_name"));
            host.command("tap tv_add_project"); // a second project is drawn below the first
            host.command("tap edit_project_title");
            host.command("tap tv_select_confirm");
            host.command("tap tv_child_item");
            host.command("item wheelView 1"); // 血脂四项
            host.command("tap tv_select_confirm");
            host.command("tap btn_add_project");
            // One row per added project, counted as laid-out children.
            assertEquals(2, ((RecyclerView) host.find("rl_list")).getChildCount());
            host.command("tap edit_diagnosis"); // the diagnosis search
            host.command("type edit_search 高血压");
            host.command("item rv_recycler_view 0");
            host.command("tap tv_title_right");
            // The title bar's right button confirmed the search pick, so the diagnosis field now
            // holds the chosen 高血压 entry.
            assertTrue(text(host, "edit_diagnosis"), text(host, "edit_diagnosis").contains("高血压"));
            host.command("tap btn_commit");
            assertEquals("添加成功", toast());

            JsonObject order = lastApplication(host);
            // ORG_JY is expected for the form opened from tv_add_type_2.
            assertEquals("ORG_JY", str(order, "CHILD_CODE"));
            // B is the waiting state, which the chat list shows as 待确认; voiding turns it to A.
            assertEquals("B", str(order, "IS_USED"));
            assertEquals("刘洋", str(order, "USER_NAME"));
            // The remark typed for 血常规 is kept in the list column's text.
            assertTrue(str(order, "list"), str(order, "list").contains("空腹采血"));
            // Kept so the chat list and the reception detail can be matched to this application.
            String tjId = str(order, "TJ_ID");
            // back on the chat's application list, the new one under 检验申请单
            assertEquals(ReportApplyActivity.class, host.top().getClass());
            assertTrue(host.screen(), shows(host, "检验申请单"));
            assertTrue(host.screen(), shows(host, tjId));
            assertTrue(host.screen(), shows(host, "待确认"));

            // Backs out until MainActivity is on top, at most five times, so a deeper stack cannot
            // loop forever.
            for (int i = 0; i < 5 && host.top().getClass() != MainActivity.class; i++) host.command("back");
            host.command("tap rb_mine");
            host.command("tap tv_prescription_order");
            assertEquals(ReceptionListActivity.class, host.top().getClass());
            host.command("tap ll_type");
            host.command("item view_recycler 3"); // 检验
            assertTrue(host.screen(), shows(host, "检验项目: 血常规"));
            // Before the name filter, the list also holds other patients' applications.
            assertTrue(host.screen(), find(host.find("rv_recycler_view"), "陈明") != null); // another patient's
            // Opens 陈明's seeded application, not the new one, to check a detail with age and
            // diagnosis.
            host.command("item rv_recycler_view 1"); // 陈明's, with its age and diagnosis
            assertEquals(2, ((RecyclerView) host.find("rv_list")).getChildCount()); // 已确认: 血常规 and 血脂四项, at the phone's size
            assertEquals("原发性高血压", text(host, "tv_doc_diagnose"));
            // Any number of years is accepted, as long as it is digits followed by 岁.
            assertTrue(text(host, "tv_age"), text(host, "tv_age").matches("\\d+岁"));
            host.command("back");
            host.command("type edit_search 刘洋");
            // Sends the keyboard's search action; the layout then binds the filtered rows before
            // 陈明's absence is checked.
            host.command("key edit_search");
            layout(host);
            assertTrue(host.screen(), find(host.find("rv_recycler_view"), "陈明") == null);
            // After filtering, row 0 is 刘洋's new application.
            host.command("item rv_recycler_view 0");
            assertEquals(ReceptionDetailActivity.class, host.top().getClass());
            assertEquals(tjId, text(host, "tv_presId"));
            assertEquals("刘洋", text(host, "tv_name"));
            assertEquals("待确认", text(host, "tv_status"));
            // The detail labels use a full-width colon, while the list row uses ": ", and each
            // check matches its own form.
            assertTrue(host.screen(), shows(host, "检验项目：血常规"));
            assertTrue(host.screen(), shows(host, "嘱托   ：空腹采血"));
            host.command("tap btn_zf_p2"); // 作废
            host.command("tap 确定");
            assertEquals(2, ((RecyclerView) host.find("rv_list")).getChildCount()); // both projects once 作废 is hidden
            assertEquals("作废成功", toast());
            assertEquals("已作废", text(host, "tv_status"));
            // Voiding writes A to the same newest productOrders row.
            assertEquals("A", str(lastApplication(host), "IS_USED"));
            host.command("back"); // the list reloads with the new status
            assertEquals(ReceptionListActivity.class, host.top().getClass());
            assertTrue(host.screen(), shows(host, "已作废"));
        } catch (Throwable t) {
            System.out.println(host.screen());
            throw t;
        }
    }
}
