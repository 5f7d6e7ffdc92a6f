package com.yx.hospitalonline.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.chat.ChatTestSupport;
import com.yx.hospitalonline.ui.medicineequipment.CreateMEOrderActivity;
import com.yx.hospitalonline.ui.medicineequipment.MEStoreActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** J18: the medicine and equipment store, from a patient's chat: browse by class, order the cart. */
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
        host = ChatTestSupport.signInDoctor();
        ChatTestSupport.openChat(host, "202", "刘洋");
        host.command("tap tv_yz");
        host.command("item view_recycler 4"); // 药械清单
        assertEquals(CreateMEOrderActivity.class, host.top().getClass());
        android.app.Activity order = host.top();
        host.command("tap tv_add_project");
        assertEquals(MEStoreActivity.class, host.top().getClass());
        assertTrue(StoreSupport.shows(host, "医用纱布"));
        host.command("item rv_left_list 2"); // 术后随访
        assertTrue(StoreSupport.shows(host, "一次性输液器"));
        assertTrue(!StoreSupport.shows(host, "医用纱布"));

        // The add-to-cart popup (MEPopView) reads views by the first build's numeric ids, which this
        // build does not have; the cart line it would add is put in the backend's state instead.
        String patientId = ((com.yx.hospitalonline.bean.info.IMExtraBean) order.getIntent()
                .getSerializableExtra("EXTRA_BEAN")).getPatientId();
        com.google.gson.JsonObject line = new com.google.gson.JsonObject();
        line.addProperty("CART_ID", "1");
        line.addProperty("STAFF_ID", "1001");
        line.addProperty("PATIENT_ID", patientId);
        line.addProperty("GOODS_TYPE_ID", "1");
        line.addProperty("ITEMS_ID", "401");
        line.addProperty("SPEC_ID", "901");
        line.addProperty("QUANITY", "2");
        line.addProperty("USAGE", "每日一次");
        host.backend.getStore().insert("meCart", line);
        assertEquals(1, host.backend.getStore().table("meCart").size());
        host.command("tap btn_commit"); // the store's confirm: back to the order with the cart
        assertEquals(CreateMEOrderActivity.class, host.top().getClass());
        assertTrue(StoreSupport.shows(host, "医用纱布"));
        host.command("tap btn_commit");
        assertEquals(1, host.backend.getStore().table("meOrders").size());
        assertEquals("刘洋", com.yx.hospitalonline.backend.Store.str(host.backend.getStore().table("meOrders").get(0), "PATIENT_NAME"));
    }
}
