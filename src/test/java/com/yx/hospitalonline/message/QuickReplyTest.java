package com.yx.hospitalonline.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.google.gson.Gson;
import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.bean.result.StaffInfoResult;
import com.yx.hospitalonline.ui.message.AddReplyContentActivity;
import com.yx.hospitalonline.ui.message.QuickReplyListActivity;
import com.yx.hospitalonline.utils.UserUtilsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** J22: quick replies, opened as the chat's quick-reply plugin opens them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class QuickReplyTest {

    @Test
    public void addedReplyIsListedAndEmptyOneIsRefused() throws Exception {
        AppRunner.AppHost host = AppRunner.AppHost.start();
        host.waitIdle();
        UserUtilsKt.saveUser(new Gson().fromJson("{\"USER_ID\":\"101\",\"STAFF_ID\":\"1001\"}",
                StaffInfoResult.StaffInfoBean.class));
        host.top().startActivity(new Intent(RuntimeEnvironment.getApplication(), QuickReplyListActivity.class)
                .putExtra(QuickReplyListActivity.Companion.getTARGET_ID(), "3001")
                .putExtra(QuickReplyListActivity.Companion.getZX_TYPE(), "1"));
        host.waitIdle();
        host.command("tap btn_commit");
        assertEquals(AddReplyContentActivity.class, host.top().getClass());

        host.command("tap tv_title_right");
        assertEquals("请填写回复内容", ShadowToast.getTextOfLatestToast());

        host.command("type ed_conxt 请按时服药");
        host.command("tap tv_title_right");
        assertEquals(QuickReplyListActivity.class, host.top().getClass());
        assertNotNull(host.find("请按时服药"));
    }
}
