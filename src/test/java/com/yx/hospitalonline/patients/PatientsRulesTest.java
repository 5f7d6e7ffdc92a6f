/*
 * Checks the validations of the patients screens and what reaches the backend store: group names
 * and members, the patient search, refusing a new patient, and clinical remarks. Each test starts
 * on the patients tab from PatientsTestSupport.patientsTab and asserts the toast, the activity on
 * top, and the store rows before and after each submit. This proves that a refused submit leaves
 * the store unchanged and an accepted one writes the expected rows.
 */
package com.yx.hospitalonline.patients;

import static com.yx.hospitalonline.patients.PatientsTestSupport.patientsTab;
import static com.yx.hospitalonline.patients.PatientsTestSupport.row;
import static com.yx.hospitalonline.patients.PatientsTestSupport.rows;
import static com.yx.hospitalonline.patients.PatientsTestSupport.screen;
import static com.yx.hospitalonline.patients.PatientsTestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.backend.Store;
import com.yx.hospitalonline.ui.patient.AddClinicalRemarkActivity;
import com.yx.hospitalonline.ui.patient.AddMemberActivity;
import com.yx.hospitalonline.ui.patient.EditGroup2Activity;
import com.yx.hospitalonline.ui.patient.GroupManagementActivity;
import com.yx.hospitalonline.ui.patient.NewPatientActivity;
import com.yx.hospitalonline.ui.patient.NewPatientListActivity;
import com.yx.hospitalonline.ui.patient.NewPatientSuccessfulActivity;
import com.yx.hospitalonline.ui.patient.PatientInputCommonActivity;
import com.yx.hospitalonline.ui.patient.SearchPatientActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** The checks the patients screens make before they send anything, and the answers they show. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PatientsRulesTest {

    /**
     * An empty group name is refused when adding or renaming; a member already in the group is not
     * added twice; a rename keeps the members.
     */
    @Test
    public void groupNameAndMembers() throws Exception {
        AppRunner.AppHost host = patientsTab();
        // The group count is taken before the add, so the refused add can be shown to write
        // nothing.
        int groups = host.backend.getStore().table("patientGroups").size();
        host.command("tap tv_group_manager");
        host.command("tap btn_add");
        host.command("tap tv_title_right");
        assertEquals("请输入分组名称", ShadowToast.getTextOfLatestToast());
        assertEquals(PatientInputCommonActivity.class, host.top().getClass());
        assertEquals(groups, host.backend.getStore().table("patientGroups").size());
        host.command("tap fl_back");

        // rename 高血压 to nothing
        assertEquals(GroupManagementActivity.class, host.top().getClass());
        tapRow(host, "rv_recycler_view", "高血压");
        screen(host);
        // Position 0 of the group's popup leads to the rename field, while position 1 leads to
        // adding members.
        host.command("item view_recycler 0");
        assertEquals(EditGroup2Activity.class, host.top().getClass());
        // Typing nothing clears the field, so the save sees an empty name.
        host.command("type et_title ");
        host.command("tap tv_save");
        assertEquals("请填写组名称", ShadowToast.getTextOfLatestToast());
        // Group 401 keeps its stored name after the refused rename.
        assertEquals("高血压", Store.str(row(host, "patientGroups", "GROUP_ID", "401"), "GROUP_NAME"));
        host.command("tap fl_back");

        // add members to 高血压: 陈明 is already in it and stays locked; 刘洋 joins
        tapRow(host, "rv_recycler_view", "高血压");
        screen(host);
        host.command("item view_recycler 1");
        assertEquals(EditGroup2Activity.class, host.top().getClass());
        // Reached through position 1, tv_save on this screen opens the member picker.
        host.command("tap tv_save");
        assertEquals(AddMemberActivity.class, host.top().getClass());
        String members = screen(host);
        assertTrue(members, members.contains("陈明") && members.contains("刘洋"));
        // The patient already in the group is locked, so tapping that row adds nothing and only
        // the new patient joins.
        tapRow(host, "recycler_index", "陈明");
        tapRow(host, "recycler_index", "刘洋");
        host.command("tap tv_title_right");
        assertEquals(EditGroup2Activity.class, host.top().getClass());
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        String group = screen(host);
        // Splitting with limit -1 keeps trailing empties, so the part count minus one counts the
        // quoted name's occurrences; for example, x"name"y splits into 2 parts, giving 1. The
        // quotes keep partial matches out.
        assertEquals(group, 1, group.split("\"陈明\"", -1).length - 1);
        assertEquals(group, 1, group.split("\"刘洋\"", -1).length - 1);
        // The group now has two relations, and relation 602 is the one that joined it.
        assertEquals(2, rows(host, "staffPatientRels", "GROUP_ID", "401").size());
        assertEquals("401", Store.str(row(host, "staffPatientRels", "REL_ID", "602"), "GROUP_ID"));

        // renaming the group keeps its members
        host.command("tap fl_back");
        tapRow(host, "rv_recycler_view", "高血压");
        screen(host);
        host.command("item view_recycler 0");
        host.command("type et_title 高血压随访");
        host.command("tap tv_save");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("高血压随访", Store.str(row(host, "patientGroups", "GROUP_ID", "401"), "GROUP_NAME"));
        // The rename changes only GROUP_NAME, so both relations to 401 remain.
        assertEquals(2, rows(host, "staffPatientRels", "GROUP_ID", "401").size());
    }

    /** A blank search lists nobody; a refusal needs its reason; a clinical remark needs its text. */
    @Test
    public void searchRefusalAndRemark() throws Exception {
        AppRunner.AppHost host = patientsTab();
        host.command("tap edit_search");
        assertEquals(SearchPatientActivity.class, host.top().getClass());
        host.command("type edit_search 刘");
        assertTrue(screen(host).contains("刘洋"));
        // A blank query clears the results rather than matching everyone, and the empty view is
        // shown.
        host.command("type edit_search  ");
        String empty = screen(host);
        assertFalse(empty, empty.contains("刘洋"));
        assertTrue(empty, empty.contains("暂无数据"));
        // Visibility is read from the view itself, because the dump's text alone does not prove
        // the empty view is shown.
        assertEquals(View.VISIBLE, host.top().findViewById(com.yx.hospitalonline.R.id.empty_view).getVisibility());
        host.command("tap tv_cancel");

        host.command("tap tv_new_patient");
        assertEquals(NewPatientListActivity.class, host.top().getClass());
        tapRow(host, "rv_recycler_view", "陈乐乐");
        assertEquals(NewPatientActivity.class, host.top().getClass());
        host.command("tap tv_back_order");
        host.command("tap tv_commit");
        assertEquals("请填写拒绝原因", ShadowToast.getTextOfLatestToast());
        // The refused commit keeps the register's STATUS at "1"; only a commit with a reason sets
        // it to "3".
        assertEquals("1", Store.str(row(host, "clinicRegisters", "REGISTER_ID", "1501"), "STATUS"));
        host.command("type tv_content 非本科室患者");
        host.command("tap tv_commit");
        assertEquals("拒绝成功", ShadowToast.getTextOfLatestToast());
        assertEquals("3", Store.str(row(host, "clinicRegisters", "REGISTER_ID", "1501"), "STATUS"));
        assertEquals(NewPatientListActivity.class, host.top().getClass());
        assertTrue(screen(host).contains("已拒绝"));
        // A refusal creates no staff-patient relation for patient 3002.
        assertNull(host.backend.getStore().find("staffPatientRels", r -> "3002".equals(Store.str(r, "PATIENT_ID"))));
        host.command("tap fl_back");

        // The first tap opens the group on the patients tab, and the second opens the patient's
        // page.
        tapRow(host, "recycler_patient", "高血压");
        tapRow(host, "recycler_patient", "陈明");
        assertEquals(NewPatientSuccessfulActivity.class, host.top().getClass());
        host.command("tap tv_add_remark");
        host.command("tap tv_title_right");
        assertEquals("请输入备注描述", ShadowToast.getTextOfLatestToast());
        assertEquals(AddClinicalRemarkActivity.class, host.top().getClass());
        // The empty remark is refused, so relation 601 still has exactly its one seeded remark.
        assertEquals(1, rows(host, "clinicalRemarks", "REL_ID", "601").size());
    }
}
