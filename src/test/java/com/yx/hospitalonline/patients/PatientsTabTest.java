package com.yx.hospitalonline.patients;

import static com.yx.hospitalonline.patients.PatientsTestSupport.patientsTab;
import static com.yx.hospitalonline.patients.PatientsTestSupport.row;
import static com.yx.hospitalonline.patients.PatientsTestSupport.screen;
import static com.yx.hospitalonline.patients.PatientsTestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.MainActivity;
import com.yx.hospitalonline.backend.Store;
import com.yx.hospitalonline.ui.patient.AddClinicalRemarkActivity;
import com.yx.hospitalonline.ui.patient.ChooseGroupActivity;
import com.yx.hospitalonline.ui.patient.FocusOnPatientsListActivity;
import com.yx.hospitalonline.ui.patient.GroupManagementActivity;
import com.yx.hospitalonline.ui.patient.NewPatientActivity;
import com.yx.hospitalonline.ui.patient.NewPatientListActivity;
import com.yx.hospitalonline.ui.patient.NewPatientSuccessfulActivity;
import com.yx.hospitalonline.ui.patient.PatientSetting2Activity;
import com.yx.hospitalonline.ui.patient.SearchPatientActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/**
 * J10: the patients tab lists the doctor's patients by group; a new group, an accepted check-in, a
 * clinical remark, the focus mark and a move to another group all reach the backend and show where
 * the app lists them again.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PatientsTabTest {

    @Test
    public void groupsNewPatientRemarkAndMove() throws Exception {
        AppRunner.AppHost host = patientsTab();
        String tab = screen(host);
        assertTrue(tab, tab.contains("未分组") && tab.contains("高血压") && tab.contains("复诊随访"));

        // a new group, from group management
        host.command("tap tv_group_manager");
        assertEquals(GroupManagementActivity.class, host.top().getClass());
        host.command("tap btn_add");
        host.command("type et_input 糖尿病");
        host.command("tap tv_title_right");
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        JsonObject group = row(host, "patientGroups", "GROUP_NAME", "糖尿病");
        assertNotNull(group);
        assertTrue(screen(host).contains("糖尿病"));
        host.command("tap fl_back");
        assertEquals(MainActivity.class, host.top().getClass());
        assertTrue(screen(host).contains("糖尿病"));

        // a patient's check-in, accepted from the new patients list
        host.command("tap tv_new_patient");
        assertEquals(NewPatientListActivity.class, host.top().getClass());
        tapRow(host, "rv_recycler_view", "陈乐乐");
        assertEquals(NewPatientActivity.class, host.top().getClass());
        host.command("tap tv_accept_order");
        assertEquals("接收成功", ShadowToast.getTextOfLatestToast());
        assertEquals(NewPatientListActivity.class, host.top().getClass());
        assertTrue(screen(host).contains("报道成功"));
        JsonObject rel = host.backend.getStore().find("staffPatientRels",
                r -> "101".equals(Store.str(r, "STAFF_USER_ID")) && "3002".equals(Store.str(r, "PATIENT_ID")));
        assertNotNull(rel);
        host.command("tap fl_back");

        // the accepted patient is found by the tab's search and opens the patient's page
        host.command("tap edit_search");
        assertEquals(SearchPatientActivity.class, host.top().getClass());
        host.command("type edit_search 陈乐");
        assertTrue(screen(host).contains("陈乐乐"));
        host.command("item rv_recycler_view 0");
        assertEquals(NewPatientSuccessfulActivity.class, host.top().getClass());

        // a clinical remark shows in the page's remark list
        host.command("tap tv_add_remark");
        assertEquals(AddClinicalRemarkActivity.class, host.top().getClass());
        host.command("type et_title 心悸一周，建议动态心电图");
        host.command("tap tv_title_right");
        assertEquals(NewPatientSuccessfulActivity.class, host.top().getClass());
        assertTrue(screen(host).contains("心悸一周，建议动态心电图"));

        // marked for focus and moved into the new group: the tab lists the patient under it
        host.command("tap tv_title_right");
        assertEquals(PatientSetting2Activity.class, host.top().getClass());
        host.command("tap sb_setting_switch");
        assertEquals("已设为重点关注", ShadowToast.getTextOfLatestToast());
        assertEquals("1", Store.str(rel, "FOCUS"));
        host.command("tap siv_group");
        assertEquals(ChooseGroupActivity.class, host.top().getClass());
        tapRow(host, "rv_recycler_view", "糖尿病");
        host.command("tap tv_title_right");
        assertEquals(PatientSetting2Activity.class, host.top().getClass());
        assertEquals(Store.str(group, "GROUP_ID"), Store.str(rel, "GROUP_ID"));
        host.command("tap fl_back");
        host.command("tap fl_back");
        assertEquals(SearchPatientActivity.class, host.top().getClass());
        host.command("tap tv_cancel");
        assertEquals(MainActivity.class, host.top().getClass());
        Thread.sleep(300); // the moved patient's group list reloads on return
        host.waitIdle();
        tapRow(host, "recycler_patient", "糖尿病");
        for (int i = 0; i < 50 && !screen(host).contains("陈乐乐"); i++) { // the group's rows load in the background
            Thread.sleep(100);
            host.waitIdle();
        }
        assertTrue(screen(host).contains("陈乐乐"));

        // and among the focus patients
        host.command("tap tv_focus_on");
        assertEquals(FocusOnPatientsListActivity.class, host.top().getClass());
        assertTrue(screen(host).contains("陈乐乐"));
    }
}
