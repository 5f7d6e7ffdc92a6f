package com.yx.hospitalonline.chat;

import com.yx.hospitalonline.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ExploreChatTest {
    @Test
    public void explore() throws Exception {
        AppRunner.AppHost host = ChatTestSupport.signInDoctor();
        ChatTestSupport.openChat(host, "202", "王患者");
        System.out.println("EXPLORE\n" + host.screen());
    }
}
