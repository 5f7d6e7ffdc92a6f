/*
 * Opens medicine search from the workbench's sixth entry and checks it lists five drugs, that
 * typing one character narrows the list to two without a key press, and that the second hit opens
 * the instructions screen showing its name and specification.
 */
package com.yx.hospitalonline.rx;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.ui.prescription.DrugInstructionsActivity;
import com.yx.hospitalonline.ui.prescription.SearchMedicineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** J13: medicine search from the workbench, and the drug's instructions. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WorkbenchMedicineTest {

    @Test
    public void searchMedicineAndReadItsInstructions() throws Exception {
        AppRunner.AppHost host = RxTestSupport.signInDoctor();
        host.command("tap rb_work");
        host.command("item recycler_work 5"); // 药品查询
        assertEquals(SearchMedicineActivity.class, host.top().getClass());
        assertEquals(5, RxTestSupport.count(host, "rv_recycler_view"));

        // The filter runs as the text changes, so no done key is sent.
        host.command("type edit_search 阿");
        assertEquals(2, RxTestSupport.count(host, "rv_recycler_view"));
        // Index 1 selects the second of the two filtered hits.
        host.command("item rv_recycler_view 1");
        assertEquals(DrugInstructionsActivity.class, host.top().getClass());
        assertEquals("阿莫西林胶囊", ((TextView) host.find("tv_name")).getText().toString());
        assertEquals("0.25g*24粒", ((TextView) host.find("tv_gg")).getText().toString());
    }
}
