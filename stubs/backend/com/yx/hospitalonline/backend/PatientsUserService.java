// Backend stand-in (the real hospital backend is not available): userService — finding patients
// (the family members of the app's users) by name or phone, as the workbench patient search asks.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class PatientsUserService extends BackendService {

    public PatientsUserService() {
        super("userService");
        on("getPatientByNameOrPhone", this::getPatientByNameOrPhone);
    }

    /**
     * Patients whose name contains name, or whose phone (or account's phone) is phone, or (a
     * scanned patient code) whose id is patientId: list.
     */
    private JsonObject getPatientByNameOrPhone(Call c) {
        List<JsonObject> out = new ArrayList<>();
        String name = c.str("name").trim();
        String phone = c.str("phone").trim();
        String patientId = c.str("patientId").trim();
        if (!name.isEmpty() || !phone.isEmpty() || !patientId.isEmpty()) {
            for (JsonObject p : c.store.table("patients")) {
                JsonObject account = c.store.find("users", "USER_ID", Store.str(p, "USER_ID"));
                boolean hit = !patientId.isEmpty() ? patientId.equals(Store.str(p, "PATIENT_ID"))
                        : !name.isEmpty() ? Store.str(p, "NAME").contains(name)
                        : phone.equals(Store.str(p, "MOBILE")) || phone.equals(Store.str(account, "MOBILE"));
                if (!hit) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("PATIENTID", Store.str(p, "PATIENT_ID"));
                o.addProperty("USERID", Store.str(p, "USER_ID"));
                o.addProperty("NAME", Store.str(p, "NAME"));
                o.addProperty("SEX", Store.str(p, "SEX"));
                o.addProperty("IDCARD", Store.str(p, "ID_CARD"));
                o.addProperty("AGE", age(Store.str(p, "ID_CARD")));
                o.addProperty("ACCT", Store.str(account, "LOGON_ACCT"));
                o.addProperty("ACCTNAME", Store.str(account, "NAME_CN"));
                o.addProperty("ICONURL", Store.str(account, "ICON_URL"));
                out.add(o);
            }
        }
        JsonObject r = ok();
        r.add("list", array(page(out, c)));
        return r;
    }

    /** Whole years since the birth date of an 18-digit ID card number; "" otherwise. */
    private static String age(String idCard) {
        if (idCard.length() != 18) {
            return "";
        }
        try {
            int y = Integer.parseInt(idCard.substring(6, 10));
            int md = Integer.parseInt(idCard.substring(10, 14));
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - y;
            if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < md) {
                age--;
            }
            return String.valueOf(age);
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
