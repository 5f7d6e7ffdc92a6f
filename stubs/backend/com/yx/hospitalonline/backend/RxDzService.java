// Backend stand-in (the real hospital backend is not available): dzService.fastPresInLine: quick prescribing opens a free follow-up
// consult for the patient (table dz) with its IM group PATIENTID_STAFFID: dzId. The doctor then
// receives the consult's message (YST:consultMsg, its extra carrying the dzId) in that group.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.rong.imlib.model.Conversation;

public final class RxDzService extends BackendService {
    public RxDzService() {
        super("dzService");
        on("fastPresInLine", c -> {
            JsonObject patient = c.store.find("patients", "USER_ID", c.str("userId"));
            if (patient == null) {
                return fail("没有查询到患者");
            }
            JsonObject staff = c.store.find("staff", "STAFF_ID", c.str("staffId"));
            JsonObject dz = new JsonObject();
            String id = c.store.nextId("dz", "DZ_ID");
            dz.addProperty("DZ_ID", id);
            dz.addProperty("DZ_TYPE", c.str("dzCode", "DZ_FZ"));
            dz.addProperty("SRC_ID", "");
            dz.addProperty("STATUS", c.str("status", "C"));
            dz.addProperty("STAFF_ID", c.str("staffId"));
            dz.addProperty("OP_USER_ID", c.str("userId"));
            dz.addProperty("PATIENT_ID", Store.str(patient, "PATIENT_ID"));
            dz.addProperty("CONSULT_CON", c.str("memo"));
            dz.addProperty("PRICE", c.str("totalPrice", "0"));
            // The consult's IM group: patient and doctor ("PATIENTID_STAFFID").
            dz.addProperty("RY_GROUP_ID", Store.str(patient, "PATIENT_ID") + "_" + c.str("staffId"));
            dz.addProperty("EXT", c.str("ext"));
            dz.addProperty("CONSULT_TYPE", c.str("consultType"));
            dz.addProperty("ORG_ID", Store.str(staff, "ORG_ID"));
            dz.addProperty("isYb", "0");
            dz.addProperty("CREATE_TIME", Store.now());
            dz.addProperty("START_TIME", c.str("startTime", Store.now()));
            c.store.insert("dz", dz);
            JsonObject extra = c.str("ext").startsWith("{") ? JsonParser.parseString(c.str("ext")).getAsJsonObject() : new JsonObject();
            extra.addProperty("dzId", id);
            JsonObject consult = new JsonObject();
            consult.addProperty("content", c.str("memo"));
            consult.addProperty("consult_type", c.str("consultType"));
            consult.addProperty("dzId", id);
            consult.addProperty("status", Store.str(dz, "STATUS"));
            consult.addProperty("extra", extra.toString());
            MainImCloud.send(c.store, Store.str(staff, "USER_ID"), Conversation.ConversationType.GROUP,
                    Store.str(dz, "RY_GROUP_ID"), c.str("userId"), "YST:consultMsg", consult);
            JsonObject r = ok();
            r.addProperty("dzId", id);
            return r;
        });
    }
}
