/*
 * Drives the pharmacist role end to end: sign in, set up signing, then edit two seeded case
 * records in the backend store so each lacks one history field and gets its own personal history.
 * From the pending list the newest prescription is failed with a reason and the other is passed.
 * After each action the test checks the store and that the list shrinks from two to one to none.
 * Every command acts on whichever activity is on top, so the taps and backs must stay in this
 * order.
 */
package com.yx.hospitalonline.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;



import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.yx.hospitalonline.R;
import com.yx.hospitalonline.bean.result.PresResult;
import com.yx.hospitalonline.pharmacist.pre.YSPreTabManangerActivity;
import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.backend.Store;
import com.yx.hospitalonline.pharmacist.YSMainActivity;
import com.yx.hospitalonline.pharmacist.pre.YSPreCheckFailActivity;
import com.yx.hospitalonline.ui.order.PrescriptionOrderDetailActivity;
import com.yx.hospitalonline.ui.prescription.MedicalRecordPreviewActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;


/** J14: the pharmacist fails one prescription with a reason and passes (signs) another. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PharmacistReviewTest {

    @Test
    public void failOneWithReasonAndPassAnother() throws Exception {
        // The helper also answers the storage prompt, so the pharmacist main screen is on top
        // here.
        AppRunner.AppHost host = RxTestSupport.signInPharmacist();
        assertEquals(YSMainActivity.class, host.top().getClass());
        // Sets up the certificate and the drawn stamp from the person tab, then ends on the
        // message tab where llTwo is tapped next.
        RxTestSupport.setUpSigning(host);
        Store store = host.backend.getStore();
        // 陈明's record (901's consult) has no marriage history, 刘洋's (902's) no menstrual history.
        JsonObject chen = store.find("caseRecords", "RECORD_ID", "1202");
        chen.remove("MARRIAGE_CHILDBIRTH_HISTORY");
        chen.addProperty("PERSONAL_HISTORY", "吸烟");
        JsonObject liu = store.find("caseRecords", "RECORD_ID", "1201");
        liu.remove("MENSTRUAL_HISTORY");
        liu.addProperty("PERSONAL_HISTORY", "不吸烟");

        host.command("tap llTwo"); // today and yesterday
        assertEquals(2, RxTestSupport.count(host, "rv_recycler_view"));

        // Index 0 is prescription 901 because the list is sorted newest first.
        host.command("item rv_recycler_view 0"); // newest first: 901
        assertEquals(PrescriptionOrderDetailActivity.class, host.top().getClass());
        // In review mode the detail screen offers only pass and fail, so the prescribing and
        // payment buttons are absent.
        assertNull(host.find("btn_commit")); // the review's actions only
        assertNull(host.find("btn_zf_p2"));
        host.command("tap tv_title_right"); // the whole record still shows
        assertEquals(MedicalRecordPreviewActivity.class, host.top().getClass());
        assertEquals("吸烟", ((TextView) host.find("tv_personal_history")).getText().toString());
        // Back returns to the detail screen, which holds btn_no_pass.
        host.command("back");
        host.command("tap btn_no_pass");
        assertEquals(YSPreCheckFailActivity.class, host.top().getClass());
        // With an empty reason the submit is refused with a toast and the fail screen stays on
        // top.
        host.command("tap btn_commit");
        assertTrue(ShadowToast.showedToast("请填写不通过原因"));
        host.command("type et_input 剂量超出常规用量");
        // Once a reason is given, submitting returns to the main screen and stores PRES_STATUS
        // "11" with the reason as AUDIT_RESULT.
        host.command("tap btn_commit");
        assertEquals(YSMainActivity.class, host.top().getClass());
        JsonObject failed = store.find("prescriptions", "PRES_ID", "901");
        assertEquals("11", Store.str(failed, "PRES_STATUS"));
        assertEquals("剂量超出常规用量", Store.str(failed, "AUDIT_RESULT"));
        host.command("tap llTwo"); // refresh
        assertEquals(1, RxTestSupport.count(host, "rv_recycler_view"));

        host.command("item rv_recycler_view 0"); // 902
        host.command("tap tv_title_right");
        assertEquals("不吸烟", ((TextView) host.find("tv_personal_history")).getText().toString());
        host.command("back");
        // Passing both sets PRES_STATUS "1" and adds a signature row with STATUS "1" for 902.
        host.command("tap btn_pass");
        assertEquals(YSMainActivity.class, host.top().getClass());
        assertEquals("1", Store.str(store.find("prescriptions", "PRES_ID", "902"), "PRES_STATUS"));
        assertEquals("1", Store.str(store.find("ywqSigns", "PRES_ID", "902"), "STATUS"));
        host.command("tap llTwo"); // refresh
        assertEquals(0, RxTestSupport.count(host, "rv_recycler_view"));

        // Own page: the prescription management tabs list them as failed and passed.
        host.command("tap rb_mine");
        // Row 0 of the person list opens the prescription management tabs.
        host.command("item rv_person_view 0");
        assertEquals(YSPreTabManangerActivity.class, host.top().getClass());
        YSPreTabManangerActivity tabs = (YSPreTabManangerActivity) host.top();
        // The tab is tapped by its label, and fragment index 2 is the one checked for it.
        host.command("tap 未通过");
        assertEquals(List.of("901"), presIds(tabs.getMFragments().get(2)));
    }

    /**
     * Reads the fragment's list adapter and maps each item to its prescription id; requireView
     * throws if the fragment has no view, so its tab must have been shown first.
     */
    private static List<String> presIds(Fragment f) {
        RecyclerView rv = f.requireView().findViewById(R.id.rv_recycler_view);
        List<String> ids = new ArrayList<>();
        for (Object o : ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData()) {
            ids.add(((PresResult.PresBean) o).getPRES_ID());
        }
        return ids;
    }
}
