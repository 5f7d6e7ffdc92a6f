package com.yx.hospitalonline.chat;

import static com.yx.hospitalonline.chat.ChatTestSupport.last;
import static com.yx.hospitalonline.chat.ChatTestSupport.openChat;
import static com.yx.hospitalonline.chat.ChatTestSupport.shows;
import static com.yx.hospitalonline.chat.ChatTestSupport.signInDoctor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.backend.Store;
import com.yx.hospitalonline.rx.RxTestSupport;
import com.yx.hospitalonline.ui.im.ChatActivity;

import io.rong.message.InformationNotificationMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** J6: a voice message, and the consult's course in the chat: accept, end (needs a record), resume. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatConsultTest {
    private AppRunner.AppHost host;

    @After
    public void tearDown() {
        ChatTestSupport.finishAll(host);
    }

    private String status(String dzId) {
        return Store.str(host.backend.getStore().find("dz", "DZ_ID", dzId), "STATUS");
    }

    /** J6: the phone's recorder hands back a 2-second clip; it goes out as a voice message of the consult. */
    @Test
    public void j6SendVoice() throws Exception {
        host = signInDoctor();
        openChat(host, "刘洋");
        host.command("tap 语音"); // the phone's sound recorder comes up
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.wav");
        writeWav(clip, 8000, 2);
        host.command("pick " + clip);

        VoiceMessage voice = (VoiceMessage) last("3003_1001");
        assertEquals(2, voice.getDuration());
        assertEquals(clip.getPath(), voice.getUri().getPath());
        assertTrue(voice.getExtra(), voice.getExtra().contains("\"dzId\":\"802\""));
    }

    /** A mono 8-bit PCM WAV file of that many seconds of silence. */
    private static void writeWav(File file, int rate, int seconds) throws Exception {
        int data = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes("US-ASCII")).putInt(36 + data).put("WAVE".getBytes("US-ASCII"));
        b.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes("US-ASCII")).putInt(data);
        for (int i = 0; i < data; i++) b.put((byte) 128);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
    }

    /** J6: a waiting consult is accepted, can't end without a record, ends with one, and is resumed. */
    @Test
    public void j6AcceptEndAndResumeConsult() throws Exception {
        host = signInDoctor();
        openChat(host, "陈明");
        host.command("tap tv_reception");
        host.command("tap OK"); // the dialog's OK button, which the code leaves without text
        assertEquals("接诊成功", ShadowToast.getTextOfLatestToast());
        assertEquals("C", status("801"));
        assertTrue(last("3001_1001") instanceof InformationNotificationMessage);

        JsonObject anHourIn = new JsonObject(); // the consult has gone on for an hour
        anHourIn.addProperty("START_TIME", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new java.util.Date(System.currentTimeMillis() - 3600_000L)));
        host.backend.getStore().update("dz", "DZ_ID", "801", anHourIn);

        host.command("tap tv_finish");
        assertTrue(shows(host, "请先完善患者电子病历")); // no record of this consult yet
        host.command("tap 稍后结束");
        assertEquals("C", status("801"));

        host.command("tap tv_finish");
        host.command("tap 完善电子病历"); // the doctor writes the consult's record
        RxTestSupport.fillRecord(host, "高血压");
        host.command("tap tv_finish");
        assertTrue(shows(host, "是否确认结束问诊"));
        host.command("tap 确认");
        assertEquals("问诊已结束", ShadowToast.getTextOfLatestToast());
        assertEquals("R", status("801"));
        assertEquals("——  本次问诊已结束  ——", ((InformationNotificationMessage) last("3001_1001")).getMessage());
        assertTrue(shows(host, "本次问诊已结束，用时"));

        host.command("tap btn_restore_interrogation");
        host.command("tap 确定");
        assertEquals("已恢复问诊", ShadowToast.getTextOfLatestToast());
        assertEquals("C", status("801"));
        assertEquals(ChatActivity.class, host.top().getClass());
    }
}
