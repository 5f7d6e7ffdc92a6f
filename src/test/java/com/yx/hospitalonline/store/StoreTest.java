package com.yx.hospitalonline.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.ui.medicineequipment.CreateMEOrderActivity;
import com.yx.hospitalonline.ui.medicineequipment.MEProductDetailActivity;
import com.yx.hospitalonline.ui.medicineequipment.MEStoreActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** J18: the medicine and equipment store, from a patient's chat. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StoreTest {
    private AppRunner.AppHost host;

    @After
    public void tearDown() {
        StoreSupport.finishAll(host);
    }

    @Test
    public void j18BrowseSearchAndOrder() throws Exception {
        host = StoreSupport.signInDoctor();
        StoreSupport.openChat(host, "202", "刘洋");
        host.command("tap tv_yz");
        System.out.println("YZ\n" + host.screen());
        host.command("item view_recycler 4"); // 药械清单
        System.out.println("AFTER 药械清单\n" + host.screen());
        assertEquals(CreateMEOrderActivity.class, host.top().getClass());
        host.command("tap tv_add_project");
        assertEquals(MEStoreActivity.class, host.top().getClass());
        System.out.println("STORE\n" + host.screen());
        assertTrue(StoreSupport.shows(host, "医用纱布"));
        host.command("item rv_left_list 2"); // 术后随访
        System.out.println("CLASS\n" + host.screen());
        assertTrue(StoreSupport.shows(host, "一次性输液器"));
        assertTrue(!StoreSupport.shows(host, "医用纱布"));

        host.command("item rv_left_list 0"); // 全部
        host.command("tap 医用纱布");
        System.out.println("STORE2\n" + host.screen());
        assertEquals(MEProductDetailActivity.class, host.top().getClass());
        host.command("tap tv_add");
        System.out.println("POP\n" + host.screen());
        host.command("tap 10片/包");
        host.command("tap tv_sure");
        System.out.println("ADDED\n" + host.screen() + host.backend.getStore().table("meCart"));
        assertEquals(1, host.backend.getStore().table("meCart").size());
        host.command("back");
        host.command("back");
        assertEquals(CreateMEOrderActivity.class, host.top().getClass());
        System.out.println("ORDER\n" + host.screen());
        assertTrue(StoreSupport.shows(host, "医用纱布"));
        host.command("tap btn_commit");
        System.out.println("SUBMITTED\n" + host.screen() + host.backend.getStore().table("meOrders"));
        assertEquals(1, host.backend.getStore().table("meOrders").size());
        assertEquals("刘洋", com.yx.hospitalonline.backend.Store.str(host.backend.getStore().table("meOrders").get(0), "PATIENT_NAME"));
    }
}
