/*
 * Drives the signed-in doctor from a patient's chat into the two hospital-system record tabs,
 * opening the first row of each to check its detail screen and then backing out to the chat.
 */
package com.yx.hospitalonline.chat;

import static com.yx.hospitalonline.chat.ChatTestSupport.openChat;
import static com.yx.hospitalonline.chat.ChatTestSupport.shows;
import static com.yx.hospitalonline.chat.ChatTestSupport.signInDoctor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.ui.im.ChatActivity;
import com.yx.hospitalonline.ui.im.MedicalRecordInfoForHospitalActivity;
import com.yx.hospitalonline.ui.im.PatientPresDetailForHospitalActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** J9: the patient's records kept by the hospital system (his), opened from the chat. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatRecordsTest {
    private AppRunner.AppHost host;

    @After
    public void tearDown() {
        // finishAll waits for pending work, then finishes the top activity up to 20 times, so no
        // screen or listener carries into the next test.
        ChatTestSupport.finishAll(host);
    }

    /** J9: the hospital visit and prescription tabs list the patient's his records; a row opens its detail. */
    @Test
    public void j9HospitalRecordsFromChat() throws Exception {
        host = signInDoctor();
        openChat(host, "刘洋");

        // The visit-records screen opens from the chat's tool row, and the named tab switches its
        // list to the hospital system's visits.
        host.command("tap tv_jzjl");
        host.command("tap 院内就诊记录");
        host.command("item rv_recycler_view 0");
        assertEquals(MedicalRecordInfoForHospitalActivity.class, host.top().getClass());
        assertTrue(host.screen(), shows(host, "两周来晨起头晕"));
        assertTrue(shows(host, "医生: 张伟"));
        // Two backs are needed here, one for the detail and one for the records screen, so the
        // next tap lands on the chat again.
        host.command("back");
        host.command("back");

        host.command("tap tv_cfjl");
        host.command("tap 院内处方");
        host.command("item rv_recycler_view 0");
        assertEquals(PatientPresDetailForHospitalActivity.class, host.top().getClass());
        assertTrue(host.screen(), shows(host, "苯磺酸氨氯地平片"));
        assertTrue(shows(host, "原发性高血压"));
        host.command("back");
        host.command("back");
        // Returning to the chat shows that each pair of backs unwound exactly two screens.
        assertEquals(ChatActivity.class, host.top().getClass());
    }
}
