// Backend stand-in (the real hospital backend is not available): regService getOrgConfig — a
// hospital's settings (table orgConfigs: CONFIG_ID, ORG_ID, CONFIG_TYPE, CONFIG_VALUE, OP_TIME),
// e.g. medicalRecordSignature Y/N read by the chat.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

public final class ChatRegService extends BackendService {

    public ChatRegService() {
        super("regService");
        on("getOrgConfig", this::getOrgConfig);
    }

    private JsonObject getOrgConfig(Call c) {
        JsonObject out = ok();
        out.add("orgConfigList", array(c.store.where("orgConfigs", "ORG_ID", c.str("orgId"))));
        return out;
    }
}
