/*
 * Walks the service pack screens from the doctor's person tab. The doctor creates a pack with a
 * wheel-chosen validity, a new DIY service and a price, then checks the saved product rows in the
 * store and reopens the pack. Next the doctor opens a bought pack from the orders list and reads
 * its usage record. Finally a patient's application is confirmed with a code, and the store shows
 * the consume row and the updated order.
 */
package com.yx.hospitalonline.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.backend.Store;
import com.yx.hospitalonline.bean.result.McDzResult;
import com.yx.hospitalonline.chat.ChatTestSupport;
import com.yx.hospitalonline.MainActivity;
import com.yx.hospitalonline.ui.order.MyOrderActivity;
import com.yx.hospitalonline.ui.person.ServiceManageActivity;
import com.yx.hospitalonline.ui.servicepack.AddDiyServiceActivity;
import com.yx.hospitalonline.ui.servicepack.CreateServicePackActivity;
import com.yx.hospitalonline.ui.servicepack.ServiceItemDetailActivity;
import com.yx.hospitalonline.ui.servicepack.ServicePackDetailActivity;
import com.yx.hospitalonline.ui.servicepack.ServiceUsageRecordActivity;
import com.yx.hospitalonline.ui.servicepack.adapter.ApplyServiceRecordAdapter;
import com.yx.hospitalonline.ui.servicepack.adapter.UsageRecordAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/**
 * J19: service packs, from the person tab: create one with a new (DIY) service, open it again;
 * a bought pack's detail from my orders, its usage and apply records, and confirming a patient's application.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ServicePackTest {
    /**
     * Kept in a field so the teardown can reach the activities this test started.
     */
    private AppRunner.AppHost host;

    @After
    public void tearDown() {
        // Runs after every test, even one whose assertions failed.
        StoreSupport.finishAll(host);
    }

    @Test
    public void j19CreatePackWithDiyItemOpenItAndItsRecords() throws Exception {
        host = ChatTestSupport.signInDoctor();
        host.command("tap rb_mine");
        host.command("item rv_person_view 0"); // 服务管理
        assertEquals(ServiceManageActivity.class, host.top().getClass());
        StoreSupport.assertShows(host, "高血压管理服务包");

        host.command("tap btn_create_pack");
        assertEquals(CreateServicePackActivity.class, host.top().getClass());
        host.command("type edit_diagnosis 糖尿病管理服务包");
        host.command("tap tv_period_of_validity");
        // Confirming without turning the wheels takes their first choice, which shows as 1天 and is
        // saved as END_DAYS "1".
        host.command("tap tv_select_confirm"); // the wheels' first choice
        StoreSupport.assertShows(host, "1天");

        host.command("tap tv_add_service_item");
        assertEquals(AddDiyServiceActivity.class, host.top().getClass());
        // Taps tv_select_confirm inside row 0 of rv_list, which opens that item's detail screen.
        StoreSupport.tapIn(host, "rv_list", 0, "tv_select_confirm"); // the doctor's item, 详情
        assertEquals(ServiceItemDetailActivity.class, host.top().getClass());
        StoreSupport.assertShows(host, "每周一次电话随访血压");
        host.command("back");
        host.command("tap rl_right"); // 自定义服务
        host.command("type edit_service_name 血糖监测");
        host.command("type et_input 每周测一次空腹血糖");
        // Committing the DIY service returns to the pack screen with the new item listed.
        host.command("tap btn_commit");
        assertEquals(CreateServicePackActivity.class, host.top().getClass());
        StoreSupport.assertShows(host, "血糖监测");

        host.command("type et_service_count 4");
        host.command("type et_input 三个月的血糖管理与饮食指导");
        host.command("tap ll_set_price");
        // Row 1 of the price wheel is 100元, saved later as PRICE_AMOUNT "100".
        host.command("item view_recycler 1"); // 100元
        host.command("tap tv_select_confirm");
        StoreSupport.assertShows(host, "100元");
        host.command("tap tv_title_right"); // 保存
        // The latest toast must be exactly the success text, not just any toast shown earlier.
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(ServiceManageActivity.class, host.top().getClass());
        StoreSupport.assertShows(host, "糖尿病管理服务包");
        Store store = host.backend.getStore();
        // The pack and its new item are both rows of staffProducts; the pack's CHILDREN text must
        // contain the item's MC_PRODUCT_ID.
        JsonObject pack = store.find("staffProducts", "PRODUCT_NAME", "糖尿病管理服务包");
        JsonObject item = store.find("staffProducts", "PRODUCT_NAME", "血糖监测");
        assertNotNull(item);
        assertEquals("100", Store.str(pack, "PRICE_AMOUNT"));
        assertEquals("1", Store.str(pack, "END_DAYS"));
        assertTrue(Store.str(pack, "CHILDREN").contains(Store.str(item, "MC_PRODUCT_ID")));

        // Opened again, it shows what was saved.
        host.command("tap onClick"); // below the header, newest first
        assertEquals(CreateServicePackActivity.class, host.top().getClass());
        assertEquals("糖尿病管理服务包", ((EditText) host.find("edit_diagnosis")).getText().toString());
        StoreSupport.assertShows(host, "血糖监测");
        StoreSupport.assertShows(host, "100元");
        // Returns to the main screen, where tv_physician_order is reachable.
        StoreSupport.backTo(host, MainActivity.class);

        // A pack a patient bought: its detail and its records.
        host.command("tap tv_physician_order");
        assertEquals(MyOrderActivity.class, host.top().getClass());
        host.command("tap ll_type");
        // Row 3 of the type picker filters the orders to service packs.
        host.command("item view_recycler 3"); // 服务包
        StoreSupport.assertShows(host, "服务包名称:高血压管理服务包");
        host.command("item rv_recycler_view 0");
        assertEquals(ServicePackDetailActivity.class, host.top().getClass());
        // The pack allows four uses with three left, matching the single consultation found in the
        // usage records below.
        StoreSupport.assertShows(host, "共4次，剩余3次");
        StoreSupport.assertShows(host, "有效期");
        host.command("tap tv_use_his");
        assertEquals(ServiceUsageRecordActivity.class, host.top().getClass());
        // Waits for rows in a list whose adapter is a UsageRecordAdapter and returns them as
        // consult beans.
        java.util.List<?> used = StoreSupport.awaitRows(host, UsageRecordAdapter.class);
        assertEquals(1, used.size()); // the consultation that used the pack
        assertEquals("高血压管理服务包", ((McDzResult.McDzBean) used.get(0)).jsonPRODUCT_NAME());
        assertEquals("陈明", ((McDzResult.McDzBean) used.get(0)).jsonUSER_NAME());
        host.command("tap 申请记录");
        // Taps the confirm button in row 0 of the apply records list, which asks for the patient's
        // code.
        StoreSupport.tapIn(host, ApplyServiceRecordAdapter.class, 0, "tv_select_confirm"); // 确认服务
        host.command("type et_content 6688"); // the patient's code
        host.command("tap tv_select_confirm");
        assertEquals("确认成功", ShadowToast.getTextOfLatestToast());
        // After confirming, consume 5101 has STATUS "1" and the order's ITEMS text carries serNum
        // "2", one below the three remaining shown earlier.
        assertEquals("1", Store.str(store.find("packConsumes", "OID", "5101"), "STATUS"));
        assertTrue(Store.str(store.find("packOrders", "TJ_ID", "5001"), "ITEMS").contains("\"serNum\":\"2\""));
    }
}
