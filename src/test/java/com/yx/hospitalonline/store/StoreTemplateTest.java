/*
 * Drives the app under Robolectric as a signed-in doctor through AppRunner's text commands,
 * checking the top activity after each screen change, the latest toast after each save, and the
 * fake backend's stored template row. The steps depend on one another: the template name typed
 * early is the key used to look up the row in gdPackTemps, and each count check builds on the one
 * before.
 */
package com.yx.hospitalonline.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.backend.Store;
import com.yx.hospitalonline.chat.ChatTestSupport;
import com.yx.hospitalonline.ui.im.MedicalEquipActivity;
import com.yx.hospitalonline.ui.im.adapter.RecommendAdapter;
import com.yx.hospitalonline.ui.im.fragment.MedicalTemplateActivity;
import com.yx.hospitalonline.ui.medicineequipment.MEProductDetail1Activity;
import com.yx.hospitalonline.ui.medicineequipment.MEStoreSearch1Activity;
import com.yx.hospitalonline.ui.medicineequipment.MEStoreTwoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/**
 * J18 from the workbench: 药械 → 推荐药械 → a new template filled from the store (a product's detail
 * and the search), saved and listed; opened again, a line's count changed in its popup and saved;
 * shared, its QR picture loads from the backend and saves.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StoreTemplateTest {
    /**
     * Kept in a field so tearDown can finish its activities even when the steps fail.
     */
    private AppRunner.AppHost host;

    @After
    public void tearDown() {
        // Runs after the test whatever its outcome.
        StoreSupport.finishAll(host);
    }

    @Test
    public void j18TemplateFromTheStore() throws Exception {
        host = ChatTestSupport.signInDoctor();
        try {
            steps();
        } catch (Throwable t) {
            // Prints the screen at the point of failure, then rethrows so the test still fails.
            System.out.println("SCREEN " + host.screen());
            throw t;
        }
    }

    private void steps() throws Exception {
        host.command("tap rb_work");
        host.command("item recycler_work 4"); // 药械, after the class I/II notice
        host.command("tap tv_recommed");
        assertEquals(MedicalEquipActivity.class, host.top().getClass());
        host.command("tap 推荐药械");
        host.command("tap tvYaoXieAdd");
        assertEquals(MedicalTemplateActivity.class, host.top().getClass());
        // This name is the key later used to find the saved row in gdPackTemps.
        host.command("type etMoBanName 居家护理模板");
        StoreSupport.tapIn(host, "rl_list", 0, "tv_add_project"); // the list's footer
        assertEquals(MEStoreTwoActivity.class, host.top().getClass());

        // The first product's detail (医用纱布): its spec, two of it.
        StoreSupport.tapIn(host, "rv_recycler_view", 0, "tv_name");
        assertEquals(MEProductDetail1Activity.class, host.top().getClass());
        host.command("tap tv_add");
        host.command("item view_recycler 0");
        host.command("tap iv_add");
        host.command("tap tv_plus");
        assertEquals(MEStoreTwoActivity.class, host.top().getClass());

        // The search: one more 医用纱布, added to the same line.
        host.command("tap edit_search");
        assertEquals(MEStoreSearch1Activity.class, host.top().getClass());
        host.command("tap tv_left"); // 物品
        host.command("type edit_search 纱布");
        host.command("tap tv_search");
        StoreSupport.tapIn(host, "rv_recycler_view", 0, "iv_shopping_cart");
        host.command("item view_recycler 0");
        host.command("tap tv_plus");
        assertEquals(MEStoreTwoActivity.class, host.top().getClass());

        // The first commit returns the store picks to the template screen; the second, below,
        // saves the template.
        host.command("tap btn_commit");
        assertEquals(MedicalTemplateActivity.class, host.top().getClass());
        StoreSupport.assertShows(host, "医用纱布");
        host.command("tap btn_commit");
        // "新增成功" marks a new template; the later edit expects "更新成功" instead.
        assertEquals("新增成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MedicalEquipActivity.class, host.top().getClass());
        StoreSupport.assertShows(host, "居家护理模板");
        JsonObject temp = host.backend.getStore().find("gdPackTemps", "TEMP_NAME", "居家护理模板");
        String items = Store.str(temp, "ITEMS");
        // ITEMS is checked as JSON text, and gdNUM is stored as a string: "3" is the detail's two
        // plus the search's one on a single line.
        assertTrue(items, items.contains("\"gdName\":\"医用纱布\""));
        assertTrue(items, items.contains("\"gdNUM\":\"3\""));

        // Opened again: the line's spec popup takes one off, and the template is updated.
        StoreSupport.tapIn(host, RecommendAdapter.class, 0, "llRoot");
        assertEquals(MedicalTemplateActivity.class, host.top().getClass());
        // The saved name loading into the field shows this is the edit path, not a new template.
        assertEquals("居家护理模板", ((EditText) host.find("etMoBanName")).getText().toString());
        StoreSupport.tapIn(host, "rl_list", 0, "itemGG");
        host.command("item view_recycler 0");
        host.command("tap iv_reduce");
        host.command("tap tv_plus"); // 确定
        host.command("tap btn_commit");
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MedicalEquipActivity.class, host.top().getClass());
        items = Store.str(host.backend.getStore().find("gdPackTemps", "TEMP_NAME", "居家护理模板"), "ITEMS");
        // Three minus the one taken off in the popup leaves "2".
        assertTrue(items, items.contains("\"gdNUM\":\"2\""));

        StoreSupport.tapIn(host, RecommendAdapter.class, 0, "tvFenX");
        // Polls up to 50 times at 100 ms (about 5 s), issuing "wait" each round, until the QR
        // picture from the backend is set; the loop ends either way.
        for (int i = 0; i < 50 && ((ImageView) host.find("imgEWM")).getDrawable() == null; i++) {
            Thread.sleep(100);
            host.command("wait");
        }
        host.command("tap tvSave");
        // The first insert recorded by the content resolver's shadow must target MediaStore's
        // external images table.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // into the gallery's pictures
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(host.top().getContentResolver())
                .getInsertStatements().get(0).getUri());
    }
}
