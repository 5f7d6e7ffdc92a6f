/*
 * Drives a doctor's person tab through AppHost text commands and checks both the screens and the
 * backend store rows. In one session it edits the good-at text and expects it in two tables and on
 * reopening, reads the evaluations from the list adapter, and switches the visit status.
 */
package com.yx.hospitalonline.person;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.yx.hospitalonline.bean.result.EvaluationResult;

import com.yx.hospitalonline.AppRunner.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J23: the person tab — edit the base info (good at) and see it saved; see the evaluations; set the visit status. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PersonInfoTest {

    @Test
    public void editBaseInfoAndSeeEvaluations() throws Exception {
        AppHost host = PersonSupport.doctorOnPersonTab();
        host.command("tap ll_doc_info");
        assertEquals("DocBaseInfoActivity", PersonSupport.screenName(host));
        // Before any edit the field shows the seeded text, so the later equality proves the save
        // replaced it.
        assertEquals("高血压、冠心病的诊治", ((TextView) host.find("tv_sc")).getText().toString());

        String goodAt = "擅长高血压、冠心病、心律失常及心力衰竭的诊断与长期管理";
        host.command("tap rl_p5");
        assertEquals("BaseInfoInputCommonActivity", PersonSupport.screenName(host));
        host.command("type et_input " + goodAt);
        // The first title-right tap confirms the input screen and returns. The second, on
        // DocBaseInfoActivity, submits the whole form, after which the same text must sit in both
        // the experts row and the staff row.
        host.command("tap tv_title_right");
        assertEquals("DocBaseInfoActivity", PersonSupport.screenName(host));
        host.command("tap tv_title_right");
        assertEquals(goodAt, PersonSupport.col(PersonSupport.row(host, "experts", "EXPERT_ID", "501"), "STRONG_DIS"));
        assertEquals(goodAt, PersonSupport.col(PersonSupport.row(host, "staff", "STAFF_ID", "1001"), "GOOT_AT"));

        // opened again, the screen shows the saved text
        if (PersonSupport.screenName(host).equals("DocBaseInfoActivity")) {
            // Backing out only when the submit left the info screen open puts the host on the
            // person tab, where ll_doc_info can be tapped again.
            host.command("back");
        }
        host.command("tap ll_doc_info");
        assertEquals(goodAt, ((TextView) host.find("tv_sc")).getText().toString());
        host.command("back");

        // my evaluations: the five-star page lists the seeded five-star evaluation
        host.command("item rv_person_view 3");
        assertEquals("MyEvaluationActivity", PersonSupport.screenName(host));
        RecyclerView fiveStars = (RecyclerView) host.find("rv_recycler_view");
        // Reading the adapter's data list checks the loaded rows without needing a layout pass to
        // create item views.
        List<?> rows = ((BaseQuickAdapter<?, ?>) fiveStars.getAdapter()).getData();
        assertEquals(1, rows.size());
        assertEquals("医生回复很及时，讲解耐心", ((EvaluationResult.EvaluationsBean) rows.get(0)).getMARK());
        host.command("back");

        // visit settings: go offline, saved and shown again
        host.command("item rv_person_view 2");
        assertEquals("VisitSetActivity", PersonSupport.screenName(host));
        assertEquals("在线-互联网坐诊", ((TextView) host.find("tv_status")).getText().toString());
        host.command("tap rl_status");
        // Picks the second row of the status picker. The store must then hold STATUS "R", and the
        // reopened screen must read 离线.
        host.command("item view_recycler 1");
        host.command("tap tv_right_text");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("R", PersonSupport.col(PersonSupport.row(host, "visitSettings", "STAFF_ID", "1001"), "STATUS"));
        host.command("item rv_person_view 2");
        assertEquals("离线", ((TextView) host.find("tv_status")).getText().toString());
    }
}
