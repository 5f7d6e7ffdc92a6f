// Backend stand-in (the real hospital backend is not available): regService.getArea — the areas
// (provinces and their cities) the hospital search offers, for the sign-in screens.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Table areas: AREA_ID, AREA_NAME, NODE_LEVEL ("2" province, "3" city), ARE_AREA_ID (parent), IS_LEAF, STATUS. */
public final class SigninRegService extends BackendService {

    public SigninRegService() {
        super("regService");
        on("getArea", this::getArea);
    }

    /** Areas of nodeLevel, or the children of areAreaId: areaList, areaCount. */
    private JsonObject getArea(Call c) {
        List<JsonObject> rows = c.store.filter("areas", a ->
                (!c.has("nodeLevel") || c.str("nodeLevel").equals(Store.str(a, "NODE_LEVEL")))
                        && (!c.has("areAreaId") || c.str("areAreaId").equals(Store.str(a, "ARE_AREA_ID")))
                        && (!c.has("areaId") || c.str("areaId").equals(Store.str(a, "AREA_ID")))
                        && !"D".equals(Store.str(a, "STATUS")));
        rows.sort(Store.byColumn("AREA_ID"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : page(rows, c)) {
            JsonObject o = Store.copy(a);
            o.addProperty("IS_LEAF", c.store.where("areas", "ARE_AREA_ID", Store.str(a, "AREA_ID")).isEmpty() ? "Y" : "N");
            out.add(o);
        }
        JsonObject r = ok();
        r.add("areaList", array(out));
        r.addProperty("areaCount", String.valueOf(rows.size()));
        return r;
    }
}
