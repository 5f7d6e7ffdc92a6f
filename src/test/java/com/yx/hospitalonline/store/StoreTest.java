package com.yx.hospitalonline.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.backend.Store;
import com.yx.hospitalonline.chat.ChatTestSupport;
import com.yx.hospitalonline.ui.im.ChatActivity;
import com.yx.hospitalonline.ui.medicineequipment.CommodityClassificationActivity;
import com.yx.hospitalonline.ui.medicineequipment.CreateMEOrderActivity;
import com.yx.hospitalonline.ui.medicineequipment.MEListOrderDetailActivity;
import com.yx.hospitalonline.ui.medicineequipment.MEProductDetailActivity;
import com.yx.hospitalonline.ui.medicineequipment.MEProductPackDetailActivity;
import com.yx.hospitalonline.ui.medicineequipment.MEStoreActivity;
import com.yx.hospitalonline.ui.medicineequipment.MEStoreSearchActivity;
import com.yx.hospitalonline.ui.medicineequipment.ModifyUsageActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/**
 * J18: the medicine and equipment store, from a patient's chat: browse by class (the left list and
 * the classification screen), add from the list, a product's and a pack's detail and the search;
 * change a line's usage and count, order the list, open the order from its chat card and find it
 * in the doctor's orders.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StoreTest {
    private AppRunner.AppHost host;

    @After
    public void tearDown() {
        StoreSupport.finishAll(host);
    }

    private String quantity(String itemId) {
        return Store.str(host.backend.getStore().find("meCart", "ITEMS_ID", itemId), "QUANITY");
    }

    @Test
    public void j18BrowseSearchDetailsOrderAndOpenIt() throws Exception {
        host = ChatTestSupport.signInDoctor();
        ChatTestSupport.openChat(host, "刘洋");
        host.command("tap tv_yz");
        host.command("item view_recycler 4"); // 药械清单
        assertEquals(CreateMEOrderActivity.class, host.top().getClass());
        // A diagnosis added, then taken off by its tag's delete button.
        host.command("tap tv_add_dis");
        host.command("type edit_search 高血压");
        host.command("item rv_recycler_view 0");
        host.command("tap tv_title_right");
        host.command("tap iv_delete");
        assertEquals(0, ((RecyclerView) host.find("rv_zd_list")).getAdapter().getItemCount());
        host.command("tap tv_add_project");
        assertEquals(MEStoreActivity.class, host.top().getClass());
        StoreSupport.assertShows(host, "医用纱布");
        host.command("tap iv_cc"); // 商品分类: the second tab's 慢病随访
        assertEquals(CommodityClassificationActivity.class, host.top().getClass());
        host.command("tap tv_2");
        host.command("item rv_right_view 0");
        assertEquals(MEStoreActivity.class, host.top().getClass());
        StoreSupport.assertShows(host, "电子血压计");
        assertFalse(StoreSupport.shows(host, "血糖试纸"));
        host.command("tap ll_0");
        host.command("item rv_left_list 2"); // 术后随访
        StoreSupport.assertShows(host, "一次性输液器");
        assertFalse(StoreSupport.shows(host, "医用纱布"));

        // The row's add button: pick the spec, add one.
        host.command("tap iv_add_cart");
        host.command("item view_recycler 0");
        host.command("tap tv_plus");
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", quantity("402"));

        // The product's detail adds one more.
        StoreSupport.tapIn(host, "rv_recycler_view", 0, "tv_name");
        assertEquals(MEProductDetailActivity.class, host.top().getClass());
        host.command("tap tv_add");
        host.command("item view_recycler 0");
        host.command("tap tv_plus");
        assertEquals(MEStoreActivity.class, host.top().getClass());
        assertEquals("2", quantity("402"));

        // A pack's detail lists its goods and adds the pack.
        host.command("tap ll_3");
        StoreSupport.tapIn(host, "rv_recycler_view", 0, "tv_name");
        assertEquals(MEProductPackDetailActivity.class, host.top().getClass());
        StoreSupport.assertShows(host, "医用纱布");
        StoreSupport.assertShows(host, "一次性输液器");
        host.command("tap tv_add");
        host.command("tap tv_plus");
        assertEquals(MEStoreActivity.class, host.top().getClass());
        assertEquals("1", quantity("451"));

        // The search finds goods by name; one is added from the result.
        host.command("tap edit_search");
        assertEquals(MEStoreSearchActivity.class, host.top().getClass());
        host.command("tap tv_left"); // 物品
        host.command("type edit_search 纱布");
        host.command("tap tv_search");
        StoreSupport.assertShows(host, "医用纱布");
        assertFalse(StoreSupport.shows(host, "一次性输液器"));
        StoreSupport.tapIn(host, "rv_recycler_view", 0, "iv_shopping_cart");
        host.command("item view_recycler 0");
        host.command("tap tv_plus");
        assertEquals("1", quantity("401"));
        host.command("back");
        assertEquals(MEStoreActivity.class, host.top().getClass());

        host.command("tap btn_commit"); // back to the list with the store's lines
        assertEquals(CreateMEOrderActivity.class, host.top().getClass());
        StoreSupport.assertShows(host, "一次性输液器");
        StoreSupport.assertShows(host, "居家换药包");
        StoreSupport.assertShows(host, "医用纱布");

        // Change the usage of the first line.
        StoreSupport.tapIn(host, "rl_list", 0, "tv_modify");
        assertEquals(ModifyUsageActivity.class, host.top().getClass());
        host.command("type et_input 每日两次，外用");
        host.command("tap titleRightTv"); // 保存
        assertEquals(CreateMEOrderActivity.class, host.top().getClass());
        assertEquals("每日两次，外用", Store.str(host.backend.getStore().find("meCart", "ITEMS_ID", "402"), "USAGE"));
        StoreSupport.assertShows(host, "使用方法：每日两次，外用");
        StoreSupport.tapIn(host, "rl_list", 0, "iv_add"); // its count 3 on this page

        host.command("tap btn_commit");
        assertEquals(ChatActivity.class, host.top().getClass());
        List<JsonObject> orders = host.backend.getStore().where("meOrders", "PATIENT_NAME", "刘洋");
        assertEquals(1, orders.size());
        JsonObject order = orders.get(0);
        assertEquals("66.50", Store.str(order, "AMOUNT")); // 3 × 8.00 + 12.50 + the pack at 30.00
        assertTrue(Store.str(order, "ITEMS").contains("每日两次，外用"));
        assertEquals(0, host.backend.getStore().table("meCart").size());

        // The list's card in the chat opens the order.
        StoreSupport.tapCard(host, "药械清单已开具，点击查看");
        assertEquals(MEListOrderDetailActivity.class, host.top().getClass());
        StoreSupport.assertShows(host, "NO." + Store.str(order, "TJ_ID"));
        StoreSupport.assertShows(host, "刘洋");
        StoreSupport.assertShows(host, "一次性输液器");
        assertNotNull(StoreSupport.find(host.top().getWindow().getDecorView(), "¥66.50"));

        // 我的 → 处方订单 → 药械清单 lists it, and not when searched by another patient's name.
        host.command("back");
        host.command("back");
        host.command("tap rb_mine");
        host.command("tap tv_prescription_order");
        host.command("tap ll_type");
        host.command("item view_recycler 4"); // 药械清单
        StoreSupport.assertShows(host, "刘洋");
        host.command("type edit_search 陈明");
        host.command("key edit_search");
        assertFalse(StoreSupport.shows(host, "刘洋"));
    }
}
