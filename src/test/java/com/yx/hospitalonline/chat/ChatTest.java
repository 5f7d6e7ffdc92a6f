package com.yx.hospitalonline.chat;

import static com.yx.hospitalonline.chat.ChatTestSupport.last;
import static com.yx.hospitalonline.chat.ChatTestSupport.messages;
import static com.yx.hospitalonline.chat.ChatTestSupport.openChat;
import static com.yx.hospitalonline.chat.ChatTestSupport.shows;
import static com.yx.hospitalonline.chat.ChatTestSupport.signInDoctor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.tencent.liteav.trtcaudiocalldemo.ui.TRTCAudioCallActivity;
import com.tencent.liteav.trtcvideocalldemo.ui.TRTCVideoCallActivity;
import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.backend.Store;
import com.yx.hospitalonline.bean.result.CaseRecordResult;
import com.yx.hospitalonline.bean.result.CaseRecordsResult;
import com.yx.hospitalonline.bean.result.PatientInspectionListResult;
import com.yx.hospitalonline.bean.result.PresResult;
import com.yx.hospitalonline.ui.im.CaseRecordsActivity;
import com.yx.hospitalonline.ui.im.ChatActivity;
import com.yx.hospitalonline.ui.im.InspectReportActivity;
import com.yx.hospitalonline.ui.im.MedicalRecordsActivity;
import com.yx.hospitalonline.ui.im.PresRecordsActivity;
import com.yx.hospitalonline.ui.im.RefuseToDiagnoseActivity;
import com.yx.hospitalonline.ui.im.message.RecommendDoctorMessage;
import com.yx.hospitalonline.ui.im.ChooseDepOrDocActivity;
import com.yx.hospitalonline.ui.im.message.MedicalRecordMessage;
import com.yx.hospitalonline.ui.inspection.ReportApplyActivity;
import com.yx.hospitalonline.rx.RxTestSupport;
import com.yx.hospitalonline.ui.prescription.MedicalRecordInfoActivity;

import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** J6..J9: the doctor's chat with a patient of a seeded consult (order 802 in progress, 801 waiting). */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatTest {
    private AppRunner.AppHost host;

    @org.junit.After
    public void tearDown() {
        ChatTestSupport.finishAll(host);
    }

    /** J6: a typed text and a quick reply are sent: they show in the list and are in the IM store. */
    @Test
    public void j6SendTextAndQuickReply() throws Exception {
        host = signInDoctor();
        host.command("tap 刘洋"); // the consult's chat (its IM group), from the conversation list
        assertTrue(shows(host, "复诊续方，药快吃完了")); // the seeded history

        host.command("type 输入消息 请按时服药，一周后复查");
        host.command("tap 发送");
        TextMessage sent = (TextMessage) last("3003_1001");
        assertEquals("请按时服药，一周后复查", sent.getContent());
        assertTrue(sent.getExtra().contains("\"dzId\":\"802\"")); // the consult rides along
        assertTrue(shows(host, "请按时服药，一周后复查"));

        host.command("tap 快捷回复");
        host.command("tap btn_send");
        assertEquals(ChatActivity.class, host.top().getClass());
        assertTrue(last("3003_1001") instanceof TextMessage);
        assertTrue(shows(host, ((TextMessage) last("3003_1001")).getContent()));
    }

    /** J6: a photo taken from the input bar (the camera hands back a file) is sent as an image. */
    @Test
    public void j6SendImage() throws Exception {
        host = signInDoctor();
        openChat(host, "刘洋");

        host.command("tap 拍照");
        host.command("allow"); // camera and storage
        host.command("pick " + ChatTestSupport.picture()); // the camera takes it
        ImageMessage image = (ImageMessage) last("3003_1001");
        assertEquals("file", image.getLocalUri().getScheme());
        assertTrue(new File(image.getLocalUri().getPath()).length() > 0);
        assertTrue(image.getExtra().contains("\"dzId\":\"802\""));
    }

    /**
     * J6, J7: the record written from the chat (电子病历) goes to the patient as a card that opens it,
     * and 医嘱 → 检查检验 opens the report application with its diagnosis.
     */
    @Test
    public void j6RecordCardOpensAndGivesReportItsDiagnosis() throws Exception {
        host = signInDoctor();
        openChat(host, "刘洋");
        RxTestSupport.writeRecord(host, "高血压");
        assertTrue(last("3003_1001") instanceof MedicalRecordMessage);
        assertTrue(host.screen(), shows(host, "原发性高血压"));
        ChatTestSupport.tapCard(host, "原发性高血压");
        assertEquals(MedicalRecordInfoActivity.class, host.top().getClass());
        assertTrue(host.screen(), shows(host, "头晕三天")); // the record written
        host.command("back");

        host.command("tap tv_yz");
        ChatTestSupport.tapCard(host, "检查检验");
        assertEquals(ReportApplyActivity.class, host.top().getClass());
        assertEquals("原发性高血压", host.top().getIntent().getStringExtra(ReportApplyActivity.ICD_VAL_KEY));
        assertEquals("202", host.top().getIntent().getStringExtra(ReportApplyActivity.USER_ID_KEY));
    }

    /** J7: refusing a waiting consult with a reason changes the order and tells the patient. */
    @Test
    public void j7RefuseToDiagnose() throws Exception {
        host = signInDoctor();
        openChat(host, "陈明");
        host.command("tap tv_reject");
        assertEquals(RefuseToDiagnoseActivity.class, host.top().getClass());
        host.command("tap ll_select_layout");
        ChatTestSupport.tapCard(host, "医生手术中，无法接诊");
        host.command("tap tv_confirm");

        assertEquals("拒绝成功", ShadowToast.getTextOfLatestToast());
        assertEquals(ChatActivity.class, host.top().getClass());
        JsonObject order = host.backend.getStore().find("dz", "DZ_ID", "801");
        assertEquals("J", Store.str(order, "STATUS"));
        assertEquals("医生手术中，无法接诊", Store.str(order, "CANCEL_REASON"));
        assertTrue(last("3001_1001") instanceof InformationNotificationMessage);
        assertTrue(shows(host, "您已拒诊"));
    }

    /** J7: a doctor picked by department is recommended to the patient as a card. */
    @Test
    public void j7RecommendDoctor() throws Exception {
        host = signInDoctor();
        openChat(host, "刘洋");
        host.command("tap 推荐医生");
        assertEquals(ChooseDepOrDocActivity.class, host.top().getClass());
        host.command("item rv_right_view 0"); // 心血管内科 under 内科
        host.command("item rv_doctor 0");
        host.command("tap 确定");
        assertEquals(ChatActivity.class, host.top().getClass());
        RecommendDoctorMessage card = (RecommendDoctorMessage) last("3003_1001");
        assertTrue(card.extra, card.extra.contains("\"staffId\":\"1001\""));
    }

    /** J8: an audio and a video call start from the input bar and are reported; they leave no conversation behind. */
    @Test
    public void j8AudioAndVideoCall() throws Exception {
        host = signInDoctor();
        openChat(host, "刘洋");

        host.command("tap 语音通话");
        host.command("allow"); // the microphone
        assertEquals(TRTCAudioCallActivity.class, host.top().getClass());
        assertTrue(shows(host, "刘洋"));
        host.command("tap 挂断");
        assertEquals(ChatActivity.class, host.top().getClass());

        host.command("tap 视频通话");
        host.command("allow"); // and the camera
        assertEquals(TRTCVideoCallActivity.class, host.top().getClass());
        host.command("tap 挂断");
        assertEquals(ChatActivity.class, host.top().getClass());

        assertEquals(2, host.backend.getStore().where("callRooms", "DZ_ID", "802").size());
        assertEquals("1", Store.str(host.backend.getStore().table("callRooms").get(0), "CALL_TYPE"));
        assertEquals("0", Store.str(host.backend.getStore().table("callRooms").get(1), "CALL_TYPE"));
        host.command("back"); // the 消息 list: no conversation left that the app can't show
        assertNull(host.screen(), host.find("当前版本暂不支持查看此消息"));
    }

    /**
     * J9: the patient's case-record pictures, medical records, laboratory reports and prescriptions
     * open from the chat's tool row; the records' rows show below their tabs.
     */
    @Test
    public void j9PatientRecordsFromChat() throws Exception {
        host = signInDoctor();
        openChat(host, "刘洋");

        host.command("tap tv_blzl");
        assertEquals(CaseRecordsActivity.class, host.top().getClass());
        assertEquals(1, ((CaseRecordsResult.CaseRecordBean) ChatTestSupport.firstRow(host)).getImgs().size());
        host.command("back");

        host.command("tap tv_jzjl");
        assertEquals(MedicalRecordsActivity.class, host.top().getClass());
        assertEquals("1201", ((CaseRecordResult.CaseRecordBean) ChatTestSupport.firstRow(host)).jsonRECORD_ID());
        assertTrue(shows(host, "诊断：原发性高血压") && host.find("pre_viewpager").getHeight() > 0);
        host.command("tap tv_date_year"); // the record's 处方: the consult's prescription
        host.command("tap ll_dispose_layout");
        host.command("allow");
        assertTrue(host.screen(), shows(host, "NO.902"));
        host.command("back");
        host.command("back");
        host.command("back");

        host.command("tap tv_jyjcbg");
        assertEquals(InspectReportActivity.class, host.top().getClass());
        assertEquals("血常规", ((PatientInspectionListResult.PatientInspectionListBean) ChatTestSupport.firstRow(host))
                .getInspectionName()); // a laboratory report from the hospital system
        host.command("item rv_recycler_view 0"); // its detail, with its results
        assertTrue(host.screen(), shows(host, "白细胞计数"));
        host.command("back");
        host.command("back");

        host.command("tap tv_cfjl");
        assertEquals(PresRecordsActivity.class, host.top().getClass());
        assertEquals("903", ((PresResult.PresBean) ChatTestSupport.firstRow(host)).getPRES_ID());
        host.command("back");
        assertEquals(ChatActivity.class, host.top().getClass());
    }

    /** Rules the chat rests on: no empty message, a refusal needs a reason, an unknown consult is refused. */
    @Test
    public void errorPaths() throws Exception {
        host = signInDoctor();
        openChat(host, "刘洋");
        int before = messages("3003_1001").size();
        host.command("type 输入消息    ");
        host.command("tap 发送");
        assertEquals(before, messages("3003_1001").size());
        host.command("back");

        openChat(host, "陈明");
        host.command("tap tv_reject");
        host.command("tap tv_confirm");
        assertEquals("请选择就诊原因", ShadowToast.getTextOfLatestToast());
        host.command("tap ll_select_layout");
        ChatTestSupport.tapCard(host, "其他");
        host.command("tap tv_confirm");
        assertEquals("请输入拒诊原因", ShadowToast.getTextOfLatestToast());
        assertEquals("D", Store.str(host.backend.getStore().find("dz", "DZ_ID", "801"), "STATUS"));
        host.command("back");
        host.command("back");

        host.command("message 203 医生您好"); // 赵强, who has no consult with the doctor
        openChat(host, "赵强");
        assertNotNull(host.find("订单异常"));
    }
}
