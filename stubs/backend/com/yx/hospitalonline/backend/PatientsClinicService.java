// Backend stand-in (the real hospital backend is not available): clinicService — what the patients
// tab changes: groups (add, rename, delete, move members), a relation's remark, focus, free consult
// and deletion, clinical remarks, patient check-ins (getClinic / auditClinic) and add requests.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Works on the tables patientGroups and staffPatientRels (see ClinicService), and on
 * clinicalRemarks (ID, STAFF_USER_ID, REL_ID, USER_ID, REMARK, PICS, CREATE_TIME),
 * clinicRegisters (REGISTER_ID, STAFF_USER_ID, OP_USER_ID, PATIENT_ID, PT_CODE, SUGGEST_CODE,
 * CURRENT_STATE, HIS_MED_TIME, HIS_DEP_NAME, HIS_DIAGNOSE, STATUS 1 pending / 2 accepted / 3
 * refused, REFUSE_REASON, REGISTER_TIME) and staffPatientRelReqs (REL_ID, STAFF_USER_ID,
 * OP_USER_ID, PATIENT_NAME, PATIENT_SEX, PATIENT_IDCARD, REQ_STATUS 0 waiting, REQ_DATE).
 */
public final class PatientsClinicService extends BackendService {

    public PatientsClinicService() {
        super("clinicService");
        on("addPatientGroup", this::addPatientGroup);
        on("modPatientGroup", this::modPatientGroup);
        on("delPatientGroup", this::delPatientGroup);
        on("movePatientToGroup", this::movePatientToGroup);
        on("addRemark", this::addRemark);
        on("updateFocus", this::updateFocus);
        on("updateConsult", this::updateConsult);
        on("delStaffPatientRel", this::delStaffPatientRel);
        on("addStaffClinicalRemark", this::addStaffClinicalRemark);
        on("getStaffClinicalRemark", this::getStaffClinicalRemark);
        on("getClinic", this::getClinic);
        on("auditClinic", this::auditClinic);
        on("addStaffPatientRel", this::addStaffPatientRel);
        on("getStaffPatientRelReq", this::getStaffPatientRelReq);
    }

    private JsonObject addPatientGroup(Call c) {
        String staff = c.str("staffUserId");
        String name = c.str("groupName").trim();
        if (name.isEmpty()) {
            return fail("请输入分组名称");
        }
        if (groupNamed(c, staff, name, "") != null) {
            return fail("分组已存在");
        }
        int order = 0;
        for (JsonObject g : c.store.where("patientGroups", "STAFF_USER_ID", staff)) {
            try {
                order = Math.max(order, Integer.parseInt(Store.str(g, "ORDERR_NO")));
            } catch (NumberFormatException ignored) {
            }
        }
        JsonObject g = new JsonObject();
        g.addProperty("GROUP_ID", c.store.nextId("patientGroups", "GROUP_ID"));
        g.addProperty("STAFF_USER_ID", staff);
        g.addProperty("GROUP_NAME", name);
        g.addProperty("ORDERR_NO", String.valueOf(order + 1));
        g.addProperty("CREATE_TIME", Store.now());
        c.store.insert("patientGroups", g);
        JsonObject r = ok();
        r.addProperty("groupId", Store.str(g, "GROUP_ID"));
        return r;
    }

    private JsonObject modPatientGroup(Call c) {
        JsonObject g = ownGroup(c, c.str("groupId"));
        if (g == null) {
            return fail("分组不存在");
        }
        String name = c.str("groupName").trim();
        if (name.isEmpty()) {
            return fail("请填写组名称");
        }
        if (groupNamed(c, c.str("staffUserId"), name, Store.str(g, "GROUP_ID")) != null) {
            return fail("分组已存在");
        }
        JsonObject changes = new JsonObject();
        changes.addProperty("GROUP_NAME", name);
        c.store.update("patientGroups", "GROUP_ID", Store.str(g, "GROUP_ID"), changes);
        return ok();
    }

    /** Deletes the group; its patients become ungrouped. */
    private JsonObject delPatientGroup(Call c) {
        JsonObject g = ownGroup(c, c.str("groupId"));
        if (g == null) {
            return fail("分组不存在");
        }
        String id = Store.str(g, "GROUP_ID");
        for (JsonObject rel : c.store.filter("staffPatientRels", r -> id.equals(Store.str(r, "GROUP_ID")))) {
            setRel(c, Store.str(rel, "REL_ID"), "GROUP_ID", "");
        }
        c.store.remove("patientGroups", r -> id.equals(Store.str(r, "GROUP_ID")));
        return ok();
    }

    /** Moves the relations relId (comma separated) into groupId; "0" takes them out of any group. */
    private JsonObject movePatientToGroup(Call c) {
        String groupId = c.str("groupId");
        if (!"0".equals(groupId) && ownGroup(c, groupId) == null) {
            return fail("分组不存在");
        }
        List<String> relIds = c.list("relId");
        if (relIds.isEmpty()) {
            return fail("请选择患者");
        }
        for (String relId : relIds) {
            if (ownRel(c, relId) == null) {
                return fail("患者不存在");
            }
        }
        for (String relId : relIds) {
            setRel(c, relId, "GROUP_ID", "0".equals(groupId) ? "" : groupId);
        }
        return ok();
    }

    private JsonObject addRemark(Call c) {
        return change(c, "REMARK", c.str("remark"));
    }

    /** The settings screens show the answer's info as a toast. */
    private JsonObject updateFocus(Call c) {
        boolean on = "1".equals(c.str("focus"));
        JsonObject r = change(c, "FOCUS", on ? "1" : "0");
        if ("success".equals(Store.str(r, "result"))) {
            r.addProperty("info", on ? "已设为重点关注" : "已取消重点关注");
        }
        return r;
    }

    private JsonObject updateConsult(Call c) {
        JsonObject r = change(c, "FREE_CONSULT", c.str("freeConsult"));
        if ("success".equals(Store.str(r, "result"))) {
            setRel(c, c.str("relId"), "CONSULT_COUNT", c.str("consultCount"));
            r.addProperty("info", "1".equals(c.str("freeConsult")) ? "已设为免费问诊" : "已取消免费问诊");
        }
        return r;
    }

    private JsonObject delStaffPatientRel(Call c) {
        JsonObject rel = ownRel(c, c.str("relId"));
        if (rel == null) {
            return fail("患者不存在");
        }
        String relId = Store.str(rel, "REL_ID");
        c.store.remove("staffPatientRels", r -> relId.equals(Store.str(r, "REL_ID")));
        JsonObject r = ok();
        r.addProperty("info", "删除成功");
        return r;
    }

    private JsonObject addStaffClinicalRemark(Call c) {
        if (c.str("remark").trim().isEmpty()) {
            return fail("请输入备注描述");
        }
        JsonObject rel = c.store.find("staffPatientRels", "REL_ID", c.str("relId"));
        if (rel == null) {
            return fail("患者不存在");
        }
        JsonObject row = new JsonObject();
        row.addProperty("ID", c.store.nextId("clinicalRemarks", "ID"));
        row.addProperty("STAFF_USER_ID", Store.str(rel, "STAFF_USER_ID"));
        row.addProperty("REL_ID", Store.str(rel, "REL_ID"));
        row.addProperty("USER_ID", c.str("userId", Store.str(rel, "OP_USER_ID")));
        row.addProperty("REMARK", c.str("remark").trim());
        row.addProperty("PICS", c.str("pics"));
        row.addProperty("CREATE_TIME", Store.now());
        c.store.insert("clinicalRemarks", row);
        return ok();
    }

    /** The relation's clinical remarks, newest first: remarks. */
    private JsonObject getStaffClinicalRemark(Call c) {
        List<JsonObject> rows = c.store.where("clinicalRemarks", "REL_ID", c.str("relId"));
        rows.sort(Store.byColumn("CREATE_TIME").thenComparing(Store.byColumn("ID")).reversed());
        JsonObject r = ok();
        r.add("remarks", array(page(rows, c)));
        return r;
    }

    /** The doctor's patient check-ins (by patientName part), newest first: clinics. */
    private JsonObject getClinic(Call c) {
        String staff = c.str("staffUserId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject reg : c.store.where("clinicRegisters", "STAFF_USER_ID", staff)) {
            JsonObject o = register(c.store, reg);
            if (c.has("patientName") && !Store.str(o, "PATIENT_NAME").contains(c.str("patientName").trim())) {
                continue;
            }
            out.add(o);
        }
        out.sort(Store.byColumn("REGISTER_TIME").reversed());
        JsonObject r = ok();
        r.add("clinics", array(page(out, c)));
        return r;
    }

    /**
     * Accepts (status 2: the patient becomes the doctor's patient, with the check-in's visit
     * details) or refuses (status 3, with refuseReason) a pending check-in.
     */
    private JsonObject auditClinic(Call c) {
        JsonObject reg = c.store.find("clinicRegisters", "REGISTER_ID", c.str("registerId"));
        if (reg == null || !c.str("staffUserId").equals(Store.str(reg, "STAFF_USER_ID"))) {
            return fail("报到信息不存在");
        }
        if (!"1".equals(Store.str(reg, "STATUS"))) {
            return fail("该报到已处理");
        }
        String status = c.str("status");
        if (!"2".equals(status) && !"3".equals(status)) {
            return fail("状态错误");
        }
        if ("3".equals(status) && c.str("refuseReason").isEmpty()) {
            return fail("请填写拒绝原因");
        }
        JsonObject changes = new JsonObject();
        changes.addProperty("STATUS", status);
        changes.addProperty("REFUSE_REASON", c.str("refuseReason"));
        c.store.update("clinicRegisters", "REGISTER_ID", c.str("registerId"), changes);
        if ("2".equals(status)) {
            String staff = Store.str(reg, "STAFF_USER_ID");
            JsonObject rel = c.store.find("staffPatientRels", r -> staff.equals(Store.str(r, "STAFF_USER_ID"))
                    && Store.str(reg, "PATIENT_ID").equals(Store.str(r, "PATIENT_ID")));
            JsonObject fields = new JsonObject();
            for (String col : new String[]{"REGISTER_ID", "PT_CODE", "SUGGEST_CODE", "CURRENT_STATE",
                    "HIS_MED_TIME", "HIS_DEP_NAME", "HIS_DIAGNOSE", "REGISTER_TIME"}) {
                fields.addProperty(col, Store.str(reg, col));
            }
            fields.addProperty("VISIT_DATE", Store.str(reg, "HIS_MED_TIME"));
            if (rel == null) {
                JsonObject row = fields.deepCopy();
                row.addProperty("REL_ID", c.store.nextId("staffPatientRels", "REL_ID"));
                row.addProperty("STAFF_USER_ID", staff);
                row.addProperty("OP_USER_ID", Store.str(reg, "OP_USER_ID"));
                row.addProperty("PATIENT_ID", Store.str(reg, "PATIENT_ID"));
                row.addProperty("GROUP_ID", "");
                row.addProperty("FOCUS", "0");
                row.addProperty("FREE_CONSULT", "0");
                row.addProperty("REMARK", "");
                row.addProperty("DISEASE", Store.str(reg, "HIS_DIAGNOSE"));
                row.addProperty("STATUS", "1");
                row.addProperty("REFUSE_REASON", "");
                row.addProperty("CREATE_TIME", Store.now());
                c.store.insert("staffPatientRels", row);
            } else {
                c.store.update("staffPatientRels", "REL_ID", Store.str(rel, "REL_ID"), fields);
            }
        }
        return ok();
    }

    /** The doctor asks a patient account to become his patient: a request waiting for the patient. */
    private JsonObject addStaffPatientRel(Call c) {
        String staff = c.str("staffUserId");
        String user = c.str("paientUserId");
        if (c.store.find("users", "USER_ID", user) == null) {
            return fail("用户不存在");
        }
        if (c.store.find("staffPatientRels", r -> staff.equals(Store.str(r, "STAFF_USER_ID"))
                && user.equals(Store.str(r, "OP_USER_ID"))) != null) {
            return fail("该患者已是您的患者");
        }
        JsonObject req = new JsonObject();
        req.addProperty("REQ_ID", c.store.nextId("staffPatientRelReqs", "REQ_ID"));
        req.addProperty("REL_ID", "");
        req.addProperty("STAFF_USER_ID", staff);
        req.addProperty("OP_USER_ID", user);
        req.addProperty("USER_ID", user);
        req.addProperty("PATIENT_NAME", c.str("patientName"));
        req.addProperty("PATIENT_SEX", c.str("patientSex"));
        req.addProperty("PATIENT_IDCARD", c.str("patientIdcard"));
        req.addProperty("REQ_STATUS", "0");
        req.addProperty("STATUS", "1");
        req.addProperty("REQ_DATE", Store.now());
        c.store.insert("staffPatientRelReqs", req);
        return ok();
    }

    private JsonObject getStaffPatientRelReq(Call c) {
        List<JsonObject> rows = c.store.filter("staffPatientRelReqs", r ->
                c.str("staffUserId").equals(Store.str(r, "STAFF_USER_ID"))
                        && (!c.has("opUserId") || c.str("opUserId").equals(Store.str(r, "OP_USER_ID")))
                        && (!c.has("reqStatus") || c.str("reqStatus").equals(Store.str(r, "REQ_STATUS"))));
        rows.sort(Store.byColumn(c.str("ORDER_BY_MENU", "REQ_DATE")));
        if (!"ASC".equalsIgnoreCase(c.str("ORDER_BY_DESC"))) {
            java.util.Collections.reverse(rows);
        }
        List<JsonObject> out = new ArrayList<>();
        int rn = 1;
        for (JsonObject row : page(rows, c)) {
            JsonObject o = Store.copy(row);
            o.addProperty("RN", String.valueOf(rn++));
            o.addProperty("ICON_URL", Store.str(c.store.find("users", "USER_ID", Store.str(row, "OP_USER_ID")), "ICON_URL"));
            out.add(o);
        }
        JsonObject r = ok();
        r.add("staffPatientRelReqs", array(out));
        return r;
    }

    // ---- helpers ----

    /** A check-in with its patient's and account's details (PatientRelBean). */
    private static JsonObject register(Store store, JsonObject reg) {
        JsonObject o = Store.copy(reg);
        JsonObject patient = store.find("patients", "PATIENT_ID", Store.str(reg, "PATIENT_ID"));
        JsonObject account = store.find("users", "USER_ID", Store.str(reg, "OP_USER_ID"));
        o.addProperty("USER_ID", Store.str(reg, "OP_USER_ID"));
        o.addProperty("OP_USER_NAME", Store.str(account, "NAME_CN"));
        o.addProperty("OP_ICON_URL", Store.str(account, "ICON_URL"));
        o.addProperty("PATIENT_NAME", Store.str(patient, "NAME"));
        o.addProperty("PATIENT_SEX", Store.str(patient, "SEX"));
        o.addProperty("PATIENT_IDCARD", Store.str(patient, "ID_CARD"));
        o.addProperty("PATIENT_PHONE", Store.str(patient, "MOBILE"));
        o.addProperty("PATIENT_ACC", Store.str(account, "LOGON_ACCT"));
        return o;
    }

    private static JsonObject groupNamed(Call c, String staff, String name, String exceptId) {
        return c.store.find("patientGroups", g -> staff.equals(Store.str(g, "STAFF_USER_ID"))
                && name.equals(Store.str(g, "GROUP_NAME")) && !exceptId.equals(Store.str(g, "GROUP_ID")));
    }

    private static JsonObject ownGroup(Call c, String groupId) {
        JsonObject g = c.store.find("patientGroups", "GROUP_ID", groupId);
        return g != null && c.str("staffUserId").equals(Store.str(g, "STAFF_USER_ID")) ? g : null;
    }

    private static JsonObject ownRel(Call c, String relId) {
        JsonObject rel = c.store.find("staffPatientRels", "REL_ID", relId);
        return rel != null && c.str("staffUserId").equals(Store.str(rel, "STAFF_USER_ID")) ? rel : null;
    }

    private static void setRel(Call c, String relId, String column, String value) {
        JsonObject changes = new JsonObject();
        changes.addProperty(column, value);
        c.store.update("staffPatientRels", "REL_ID", relId, changes);
    }

    /** Sets one column of the caller's relation relId. */
    private static JsonObject change(Call c, String column, String value) {
        if (ownRel(c, c.str("relId")) == null) {
            return fail("患者不存在");
        }
        setRel(c, c.str("relId"), column, value);
        return ok();
    }
}
