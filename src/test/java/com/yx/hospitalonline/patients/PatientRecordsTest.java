/*
 * Walks the doctor's path from the workbench's patient search to the patient's page, then into the
 * online medical records, one record with its prescription, and the record's inspection reports
 * down to a report's detail. Each step asserts the activity on top and the text read through
 * PatientsTestSupport.screen, so a wrong screen fails at the step where it appears.
 */
package com.yx.hospitalonline.patients;

import static com.yx.hospitalonline.patients.PatientsTestSupport.patientsTab;
import static com.yx.hospitalonline.patients.PatientsTestSupport.screen;
import static com.yx.hospitalonline.patients.PatientsTestSupport.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.ui.patient.PatientInfoActivity;
import com.yx.hospitalonline.ui.patient.WorkBenchSearchPatientActivity;
import com.yx.hospitalonline.ui.patient.info.InspectReportDetailActivity;
import com.yx.hospitalonline.ui.patient.info.InspectReportListActivity;
import com.yx.hospitalonline.ui.patient.info.MedicalRecordActivity;
import com.yx.hospitalonline.ui.prescription.MedicalRecordInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * J9 from patient info: a patient found from the workbench opens the patient's page; its online
 * medical records list the patient's records, a record opens with its advice and prescription, a
 * record's inspection reports list the reports of that record, and a report opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PatientRecordsTest {

    @Test
    public void medicalRecordToInspectionReport() throws Exception {
        AppRunner.AppHost host = patientsTab();
        host.command("tap rb_work");
        screen(host);
        host.command("item recycler_work 0");
        screen(host);
        // Position 0 of the workbench popup opens the patient search.
        host.command("item view_recycler 0");
        assertEquals(WorkBenchSearchPatientActivity.class, host.top().getClass());
        // The helper types the name into edit_search and runs the search, and the result row is
        // checked by its 姓名 label.
        search(host, "edit_search", "陈明");
        assertTrue(screen(host).contains("姓名：陈明"));
        host.command("tap tv_patient_info");
        assertEquals(PatientInfoActivity.class, host.top().getClass());
        assertTrue(screen(host).contains("陈明"));

        host.command("tap stv_info_medical_records");
        assertEquals(MedicalRecordActivity.class, host.top().getClass());
        String records = screen(host);
        assertTrue(records, records.contains("原发性高血压"));

        // The record row's date view is what opens the record.
        host.command("tap tv_date_year"); // the record itself, with the doctor's advice and its prescription
        assertEquals(MedicalRecordInfoActivity.class, host.top().getClass());
        String record = screen(host);
        assertTrue(record, record.contains("姓名：陈明") && record.contains("按时服药"));
        host.command("tap ll_dispose_layout");
        // The prescription part opens with a permission prompt, which has to be answered before
        // its text is read.
        host.command("allow");
        assertTrue(screen(host).contains("补充说明：饭后"));
        host.command("back");
        // Two backs close the prescription and the record, returning to the screen whose
        // tv_inspect_report opens the reports.
        host.command("back");

        host.command("tap tv_inspect_report");
        assertEquals(InspectReportListActivity.class, host.top().getClass());
        String reports = screen(host);
        // The list shows the report's title and its items joined by a comma.
        assertTrue(reports, reports.contains("检验报告单") && reports.contains("血常规,血脂四项"));
        host.command("item rv_recycler_view 0");
        assertEquals(InspectReportDetailActivity.class, host.top().getClass());
    }
}
