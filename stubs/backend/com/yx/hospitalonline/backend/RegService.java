// Backend stand-in (the real hospital backend is not available): regService — organisations
// (hospitals) and their departments.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Tables orgs (ORG_ID, ORG_NAME, AREA_ID, STATUS ...) and deps (DEP_ID, ORG_ID, PARENT_ID, DEP_NAME ...). */
public final class RegService extends BackendService {

    public RegService() {
        super("regService");
        on("getOrg", this::getOrg);
        on("getDep", this::getDep);
    }

    /** Hospitals of the area (AREA_ID starts with areaId), by status and name part: orgList, orgCount. */
    private JsonObject getOrg(Call c) {
        List<JsonObject> rows = c.store.filter("orgs", o ->
                (!c.has("areaId") || Store.str(o, "AREA_ID").startsWith(c.str("areaId")))
                        && (!c.has("status") || c.str("status").equals(Store.str(o, "STATUS")))
                        && (!c.has("orgName") || Store.str(o, "ORG_NAME").contains(c.str("orgName").trim()))
                        && (!c.has("orgId") || c.str("orgId").equals(Store.str(o, "ORG_ID"))));
        rows.sort(Store.byColumn("SORT_RANK"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : page(rows, c)) {
            out.add(Store.copy(o));
        }
        JsonObject r = ok();
        r.add("orgList", array(out));
        r.addProperty("orgCount", String.valueOf(rows.size()));
        return r;
    }

    /** Departments of orgId: top level (parentIdIsNull Y) or the children of parentId: depList. */
    private JsonObject getDep(Call c) {
        boolean top = !"N".equals(c.str("parentIdIsNull")) && !c.has("parentId");
        List<JsonObject> rows = c.store.filter("deps", d ->
                (!c.has("orgId") || c.str("orgId").equals(Store.str(d, "ORG_ID")))
                        && (top ? Store.str(d, "PARENT_ID").isEmpty() : c.str("parentId").equals(Store.str(d, "PARENT_ID")))
                        && (!c.has("status") || c.str("status").equals(Store.str(d, "STATUS"))));
        rows.sort(Store.byColumn("SORT_RANK"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : page(rows, c)) {
            JsonObject o = Store.copy(d);
            JsonObject org = c.store.find("orgs", "ORG_ID", Store.str(d, "ORG_ID"));
            o.addProperty("ORG_NAME", Store.str(org, "ORG_NAME"));
            o.addProperty("ORG_SHORT_NAME", Store.str(org, "ORG_SHORT_NAME"));
            o.addProperty("IS_LEAF", c.store.where("deps", "PARENT_ID", Store.str(d, "DEP_ID")).isEmpty() ? "Y" : "N");
            out.add(o);
        }
        JsonObject r = ok();
        r.add("depList", array(out));
        return r;
    }
}
