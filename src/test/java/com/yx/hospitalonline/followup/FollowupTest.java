package com.yx.hospitalonline.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.MainActivity;
import com.yx.hospitalonline.backend.Store;
import com.yx.hospitalonline.bean.info.IMExtraBean;
import com.yx.hospitalonline.bean.result.StaffInfoResult;
import com.yx.hospitalonline.ui.followup.AddOftenUseContentActivity;
import com.yx.hospitalonline.ui.followup.CreateFollowUpPlanActivity;
import com.yx.hospitalonline.ui.followup.FollowUpCenterActivity;
import com.yx.hospitalonline.ui.followup.FollowupPlanTemplateLibraryActivity;
import com.yx.hospitalonline.ui.followup.MyFollowupPlanActivity;
import com.yx.hospitalonline.ui.followup.OftenUserListActivity;
import com.yx.hospitalonline.ui.followup.SummaryActivity;
import com.yx.hospitalonline.ui.im.FollowupPlanForChatActivity;
import com.yx.hospitalonline.utils.UserUtilsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** J17: the follow-up centre, reached from the workbench of a signed-in doctor. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FollowupTest {

    /** Stores the seeded doctor as a login does, starts the app and opens the follow-up centre. */
    static AppRunner.AppHost openCentre() throws Exception {
        UserUtilsKt.saveUser(new Gson().fromJson("{\"USER_ID\":\"101\",\"STAFF_ID\":\"1001\",\"ORG_ID\":\"1\","
                + "\"EXPERT_TYPE\":\"1\",\"STAFF_NAME\":\"张伟\",\"USER_UNIQUE_ID\":\"18b35f1ba9f24008875ee70e3728adbd\"}",
                StaffInfoResult.StaffInfoBean.class));
        AppRunner.AppHost host = AppRunner.AppHost.start();
        host.waitIdle();
        assertEquals(MainActivity.class, host.top().getClass());
        host.command("tap rb_work");
        host.command("item recycler_work 1");
        assertEquals(FollowUpCenterActivity.class, host.top().getClass());
        return host;
    }

    /** Taps the child view of one row of a list, as a finger on that row would. */
    static void tapInRow(AppRunner.AppHost host, String list, int pos, String child) {
        RecyclerView rv = (RecyclerView) host.find(list);
        rv.scrollToPosition(pos);
        View root = rv.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        int id = rv.getResources().getIdentifier(child, "id", rv.getContext().getPackageName());
        rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id).performClick();
        host.waitIdle();
    }

    /** The seeded patient 3001 as a chat hands it over. */
    static IMExtraBean patient() {
        IMExtraBean patient = new IMExtraBean();
        patient.setUserId("201");
        patient.setPatientId("3001");
        patient.setIdCard("420103196205080051");
        patient.setName("陈明");
        patient.setSex("1");
        return patient;
    }

    @Test
    public void planFromTemplateAndOftenUsedContentAreListed() throws Exception {
        AppRunner.AppHost host = openCentre();
        host.command("tap tv_sfjh");
        assertEquals(MyFollowupPlanActivity.class, host.top().getClass());
        host.command("tap btn_commit");
        host.command("item view_recycler 1");
        assertEquals(FollowupPlanTemplateLibraryActivity.class, host.top().getClass());
        assertNotNull(host.find("高血压随访计划"));
        host.command("tap iv_check");
        host.command("tap tv_title_right");
        assertEquals(MyFollowupPlanActivity.class, host.top().getClass());
        assertNotNull(host.find("高血压随访计划"));
        assertNotNull(host.backend.getStore().find("followUpPlans", r ->
                "1001".equals(Store.str(r, "STAFF_ID")) && r.has("TEMPLATE_ID")));

        host.command("back");

        // From a patient's chat: the library's plan is added again, listed, and sent to the patient.
        IMExtraBean patient = patient();
        host.top().startActivity(new Intent(host.top(), FollowupPlanForChatActivity.class)
                .putExtra("TARGET_ID", "201").putExtra("IS_SEND_KEY", true).putExtra("IM_EXTRA_KEY", patient));
        host.waitIdle();
        assertEquals(FollowupPlanForChatActivity.class, host.top().getClass());
        host.command("tap btn_commit");
        assertEquals(FollowupPlanTemplateLibraryActivity.class, host.top().getClass());
        tapInRow(host, "rv_recycler_view", 1, "iv_check");
        host.command("tap tv_title_right");
        assertEquals(FollowupPlanForChatActivity.class, host.top().getClass());
        assertNotNull(host.find("术后康复随访"));
        host.command("tap iv_cb");
        host.command("tap tv_title_right");
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals(FollowUpCenterActivity.class, host.top().getClass());
        assertEquals(1, host.backend.getStore().table("followUpRecords").size());
        assertEquals("201", Store.str(host.backend.getStore().table("followUpTasks").get(0), "USER_ID"));

        host.command("tap tv_gxtx");
        assertEquals(OftenUserListActivity.class, host.top().getClass());
        host.command("tap btn_commit");
        assertEquals(AddOftenUseContentActivity.class, host.top().getClass());
        host.command("type ed_conxt 饭后散步半小时");
        host.command("tap tv_title_right");
        assertEquals(OftenUserListActivity.class, host.top().getClass());
        assertNotNull(host.find("饭后散步半小时"));
    }

    @Test
    public void emptyPlanSummaryAndContentAreRefused() throws Exception {
        AppRunner.AppHost host = openCentre();
        host.command("tap tv_sfjh");
        host.command("tap btn_commit");
        host.command("item view_recycler 0");
        assertEquals(CreateFollowUpPlanActivity.class, host.top().getClass());
        host.command("tap tv_title_right");
        assertEquals("请选择计划类型", ShadowToast.getTextOfLatestToast());
        host.command("tap tv_type");
        host.command("item view_recycler 0");
        host.command("tap tv_title_right");
        assertEquals("请输入计划名称", ShadowToast.getTextOfLatestToast());
        host.command("back");

        host.command("tap btn_commit");
        host.command("item view_recycler 1");
        host.command("tap tv_title_right");
        assertEquals("请选择模板", ShadowToast.getTextOfLatestToast());
        host.command("back");
        host.command("back");

        host.command("tap tv_gxtx");
        host.command("tap btn_commit");
        host.command("tap tv_title_right");
        assertEquals("请输入常用语", ShadowToast.getTextOfLatestToast());
        assertEquals(AddOftenUseContentActivity.class, host.top().getClass());
        host.command("back");

        // The summary is written from a patient's chat, which hands over the patient.
        IMExtraBean patient = patient();
        host.top().startActivity(new Intent(host.top(), SummaryActivity.class)
                .putExtra("TARGET_ID", "201")
                .putExtra("IM_EXTRA_KEY", patient));
        host.waitIdle();
        assertEquals(SummaryActivity.class, host.top().getClass());
        host.command("tap tv_submit");
        assertEquals("请将必填项填写完成", ShadowToast.getTextOfLatestToast());
        assertEquals(0, host.backend.getStore().table("followUpSummaries").size());
    }
}
