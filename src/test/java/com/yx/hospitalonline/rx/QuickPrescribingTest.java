/*
 * Runs quick prescribing from the doctor's workbench: patient search, pick the found patient,
 * choose a diagnosis from a search and commit. The test then checks that the store holds exactly
 * one consult for that patient account and this doctor, of type DZ_FZ. It also checks that the app
 * has opened the chat whose targetId is that consult's IM group, and that the message list names
 * the patient rather than showing the raw group id.
 */
package com.yx.hospitalonline.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.backend.Store;
import com.yx.hospitalonline.ui.im.ChatActivity;
import com.yx.hospitalonline.ui.patient.WorkBenchSearchPatientActivity;
import com.yx.hospitalonline.ui.workbench.QuickPrescribingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.List;

/** J13: quick prescribing from the workbench opens a free follow-up consult for a found patient, and its chat. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class QuickPrescribingTest {

    @Test
    public void quickPrescribingOpensAFollowUpConsult() throws Exception {
        AppRunner.AppHost host = RxTestSupport.signInDoctor();
        host.command("tap rb_work");
        host.command("item recycler_work 0"); // 快速开方
        host.command("item view_recycler 0"); // 搜索患者
        assertEquals(WorkBenchSearchPatientActivity.class, host.top().getClass());
        host.command("type edit_search 赵强");
        // Typing alone does not run the search; the keyboard's done key does.
        host.command("key edit_search");
        host.command("item rv_recycler_view 0");
        host.command("tap tv_ok");
        assertEquals(QuickPrescribingActivity.class, host.top().getClass());
        // Only the start is compared, since the field may hold more than the name.
        assertEquals(true, ((TextView) host.find("edit_name")).getText().toString().startsWith("赵强"));

        host.command("tap tv_diagnose");
        host.command("type edit_search 高血压");
        // Takes the first hit of the diagnosis search, which the next check expects to be 原发性高血压.
        host.command("item rv_recycler_view 0");
        host.command("tap tv_title_right");
        assertEquals("原发性高血压", ((TextView) host.find("tv_diagnose")).getText().toString());
        host.command("tap btn_commit");
        // Filtering on both the patient account and the staff id leaves out other consults the
        // patient already has.
        List<JsonObject> opened = host.backend.getStore().filter("dz", d -> "203".equals(Store.str(d, "OP_USER_ID"))
                && "1001".equals(Store.str(d, "STAFF_ID"))); // the doctor's (赵强's nursing consult is the platform's)
        assertEquals(1, opened.size());
        assertEquals("DZ_FZ", Store.str(opened.get(0), "DZ_TYPE"));
        // The consult's message reaches the doctor: the app goes on to the consult's chat.
        assertEquals(ChatActivity.class, host.top().getClass());
        // The chat is opened through an intent URI; its targetId query parameter must equal the
        // consult's RY_GROUP_ID.
        assertEquals(Store.str(opened.get(0), "RY_GROUP_ID"),
                host.top().getIntent().getData().getQueryParameter("targetId"));
        // The screen dump is the assertion message, so a failure shows what was on screen.
        assertNotNull(host.screen(), host.find("诊断： 原发性高血压")); // the consult's card
        // Its row in 消息 takes the patient's name.
        host.command("back");
        host.command("tap rb_message");
        assertNotNull(host.screen(), host.find("赵强"));
        assertNull(host.screen(), host.find(Store.str(opened.get(0), "RY_GROUP_ID")));
    }
}
