// Backend stand-in (the real hospital backend is not available): cmsService — the real-name face
// check (personVerify). There is no face service: the photo must be present and the name and ID
// number must belong to one registered user.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

/** Each check is logged in table personVerifications. */
public final class CmsService extends BackendService {

    public CmsService() {
        super("cmsService");
        on("personVerify", this::personVerify);
    }

    /** info is the match score the app compares with 80: "98.5" for a match, "0" otherwise. */
    private JsonObject personVerify(Call c) {
        if (!c.has("image")) {
            return fail("未检测到人脸");
        }
        String name = c.str("name").trim();
        String idCard = c.str("idcard").trim();
        JsonObject user = idCard.isEmpty() ? null : c.store.find("users", u ->
                idCard.equalsIgnoreCase(Store.str(u, "ID_CARD")) && name.equals(Store.str(u, "NAME_CN")));
        String score = user != null ? "98.5" : "0";
        JsonObject log = new JsonObject();
        log.addProperty("NAME", name);
        log.addProperty("ID_CARD", idCard);
        log.addProperty("USER_ID", Store.str(user, "USER_ID"));
        log.addProperty("SCORE", score);
        log.addProperty("CREATE_TIME", Store.now());
        c.store.insert("personVerifications", log);
        JsonObject r = ok();
        r.addProperty("info", score);
        return r;
    }
}
