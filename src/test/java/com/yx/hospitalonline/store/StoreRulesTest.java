/*
 * Drives the signed-in doctor through two forms with fields left out, asserting each refusal toast
 * and that the backend store gained nothing. The equipment list from a patient's chat is committed
 * empty and a product is added without a spec. Then the service-pack form is submitted after each
 * field in turn, so every tap meets the next missing field. tearDown closes the shared host.
 */
package com.yx.hospitalonline.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.MainActivity;
import com.yx.hospitalonline.chat.ChatTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** The checks J18 and J19 rest on: an order needs lines and a spec; a pack needs its fields and a price. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StoreRulesTest {
    /**
     * Kept in a field so tearDown can finish its screens even when the test fails partway.
     */
    private AppRunner.AppHost host;

    @After
    public void tearDown() {
        StoreSupport.finishAll(host);
    }

    private String toast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        // Null when no toast was shown; the String lets assertEquals match a literal, which
        // another CharSequence class would not equal.
        return t == null ? null : t.toString();
    }

    @Test
    public void orderAndPackChecks() throws Exception {
        host = ChatTestSupport.signInDoctor();
        ChatTestSupport.openChat(host, "刘洋");
        host.command("tap tv_yz");
        host.command("item view_recycler 4"); // 药械清单
        host.command("tap btn_commit"); // nothing listed yet
        assertEquals("请添加商品", toast());
        host.command("tap tv_add_project");
        host.command("tap iv_add_cart");
        host.command("tap tv_plus"); // no spec picked
        assertEquals("请选择规格", toast());
        // The refused add must leave no cart row, and no order under STAFF_ID 1001.
        assertEquals(0, host.backend.getStore().table("meCart").size());
        assertTrue(host.backend.getStore().where("meOrders", "STAFF_ID", "1001").isEmpty());
        StoreSupport.backTo(host, MainActivity.class);

        // Counted before the form so the last assertion proves no pack row was added.
        int products = host.backend.getStore().table("staffProducts").size();
        host.command("tap rb_mine");
        host.command("item rv_person_view 0"); // 服务管理
        host.command("wait"); // its rates, which the create button hands on
        host.command("tap btn_create_pack");
        // Each submit stops at the first field still missing: here the name, then the validity,
        // the custom service and the price.
        host.command("tap tv_title_right");
        assertEquals("请填写服务包名称", toast());
        host.command("type edit_diagnosis 术后康复服务包");
        host.command("tap tv_title_right");
        assertEquals("请选择有效期", toast());
        host.command("tap tv_period_of_validity");
        host.command("tap tv_select_confirm");
        host.command("tap tv_title_right");
        assertEquals("请新增自定义服务", toast());
        host.command("tap tv_add_service_item");
        host.command("tap rl_right");
        host.command("tap btn_commit");
        assertEquals("请填写服务名称", toast());
        host.command("tap rl_left");
        StoreSupport.tapIn(host, "rv_list", 0, "ll_item_click"); // check 血压随访
        host.command("tap btn_commit");
        host.command("type et_input 术后三个月的康复随访");
        host.command("tap tv_title_right");
        assertEquals("请选择价格", toast());
        host.command("tap ll_set_price");
        host.command("type ace_price 0");
        host.command("tap tv_select_confirm");
        assertEquals("服务包价格必须大于0元", toast());
        assertEquals(products, host.backend.getStore().table("staffProducts").size());
    }
}
