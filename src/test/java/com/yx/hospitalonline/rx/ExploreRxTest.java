package com.yx.hospitalonline.rx;

import com.yx.hospitalonline.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ExploreRxTest {
    @Test
    public void explore() throws Exception {
        AppRunner.AppHost host = RxTestSupport.signInPharmacist();
        System.out.println("EXPLORE1\n" + host.screen());
        System.out.println(host.command("item recyclerView 0"));
        System.out.println("EXPLORE2\n" + host.screen());
        System.out.println(host.command("tap btn_no_pass"));
        System.out.println("EXPLORE3\n" + host.screen());
        System.out.println(host.command("tap btn_commit"));
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        System.out.println(host.command("type et_input 剂量过大"));
        System.out.println(host.command("tap btn_commit"));
        System.out.println("EXPLORE4\n" + host.screen());
    }
}
