// Backend stand-in (the real hospital backend is not available): hosManagerService — a doctor's
// medicine and equipment templates (药械模板: named lists of goods, specs and counts) and the specs
// of one goods item.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Table gdPackTemps: G_ID, STAFF_ID, G_TYPE, TEMP_NAME, TEMP_DES, DELETE_FLAG "0"/"1", CREATE_TIME,
 * ITEMS (JSON array of {gId, specId, gdNUM, gdName, specName}); goods and their spec from meGoods.
 */
public final class StoreTemplateService extends BackendService {

    public StoreTemplateService() {
        super("hosManagerService");
        on("findGdPackTempList", this::findGdPackTempList);
        on("findGdPackTempById", this::findGdPackTempById);
        on("addGdPackTemp", this::addGdPackTemp);
        on("updateGdPackTemp", this::updateGdPackTemp);
        on("deleteGdPackTemp", this::deleteGdPackTemp);
        on("findSpecListByBaseId", this::findSpecListByBaseId);
    }

    private static JsonArray items(Call c) {
        try {
            JsonElement e = JsonParser.parseString(c.str("gdBaseLists"));
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    /** The staff member's templates not deleted, newest first (rows). */
    private JsonObject findGdPackTempList(Call c) {
        List<JsonObject> rows = c.store.filter("gdPackTemps", t -> c.str("staffId").equals(Store.str(t, "STAFF_ID"))
                && !"1".equals(Store.str(t, "DELETE_FLAG")));
        rows.sort(Store.byColumn("G_ID").reversed());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : FollowupPlanService.pageOf(rows, c)) {
            JsonObject o = Store.copy(t);
            o.remove("ITEMS");
            out.add(o);
        }
        JsonObject r = ok();
        r.add("rows", array(out));
        r.addProperty("total", rows.size());
        return r;
    }

    /** One template (gId): data {gdDefault, baseList with each line's price and type from the goods}. */
    private JsonObject findGdPackTempById(Call c) {
        JsonObject t = c.store.find("gdPackTemps", "G_ID", c.str("gId"));
        if (t == null || "1".equals(Store.str(t, "DELETE_FLAG"))) return fail("模板不存在");
        JsonArray base = new JsonArray();
        double amount = 0;
        int count = 0;
        for (JsonElement e : JsonParser.parseString(Store.str(t, "ITEMS")).getAsJsonArray()) {
            JsonObject line = e.getAsJsonObject().deepCopy();
            JsonObject g = c.store.find("meGoods", "ID", Store.str(line, "gId"));
            line.addProperty("unitPrice", Store.str(g, "PRICE"));
            line.addProperty("equipmentType", Store.str(g, "EQUIPMENT_TYPE"));
            line.addProperty("baseType", Store.str(g, "BASE_TYPE"));
            line.addProperty("usage", Store.str(g, "USAGE"));
            line.addProperty("imgUrl", "");
            line.addProperty("specDelFlg", g == null ? "1" : "0");
            int n = (int) number(Store.str(line, "gdNUM"));
            count += n;
            amount += n * number(Store.str(g, "PRICE"));
            base.add(line);
        }
        JsonObject d = new JsonObject();
        d.addProperty("gId", Store.str(t, "G_ID"));
        d.addProperty("staffId", Store.str(t, "STAFF_ID"));
        d.addProperty("tempName", Store.str(t, "TEMP_NAME"));
        d.addProperty("tempDes", Store.str(t, "TEMP_DES"));
        d.addProperty("deleteFlag", Store.str(t, "DELETE_FLAG"));
        d.addProperty("gtype", Store.str(t, "G_TYPE"));
        d.addProperty("createTime", Store.str(t, "CREATE_TIME"));
        d.addProperty("totalAmt", amount);
        d.addProperty("totalCnt", String.valueOf(count));
        JsonObject data = new JsonObject();
        data.add("gdDefault", d);
        data.add("baseList", base);
        JsonObject r = ok();
        r.add("data", data);
        return r;
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private JsonObject addGdPackTemp(Call c) {
        if (!c.has("tempName")) return fail("请填写模板名称");
        JsonObject t = new JsonObject();
        t.addProperty("G_ID", c.store.nextId("gdPackTemps", "G_ID"));
        t.addProperty("STAFF_ID", c.str("staffId"));
        t.addProperty("G_TYPE", "1");
        t.addProperty("DELETE_FLAG", "0");
        t.addProperty("CREATE_TIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        fill(t, c);
        c.store.insert("gdPackTemps", t);
        return ok();
    }

    private JsonObject updateGdPackTemp(Call c) {
        JsonObject t = c.store.find("gdPackTemps", "G_ID", c.str("gId"));
        if (t == null) return fail("模板不存在");
        JsonObject ch = new JsonObject();
        fill(ch, c);
        c.store.update("gdPackTemps", "G_ID", c.str("gId"), ch);
        return ok();
    }

    private static void fill(JsonObject t, Call c) {
        t.addProperty("TEMP_NAME", c.str("tempName"));
        t.addProperty("TEMP_DES", c.str("tempDes"));
        t.addProperty("ITEMS", items(c).toString());
    }

    private JsonObject deleteGdPackTemp(Call c) {
        JsonObject ch = new JsonObject();
        ch.addProperty("DELETE_FLAG", "1");
        if (c.store.find("gdPackTemps", "G_ID", c.str("gId")) == null) return fail("模板不存在");
        c.store.update("gdPackTemps", "G_ID", c.str("gId"), ch);
        return ok();
    }

    /** The specs of one goods item (gbBaseId): data [{id, gbBaseId, spec, price}]. */
    private JsonObject findSpecListByBaseId(Call c) {
        JsonArray specs = new JsonArray();
        JsonObject g = c.store.find("meGoods", "ID", c.str("gbBaseId"));
        if (g != null) {
            JsonObject s = new JsonObject();
            s.addProperty("id", Store.str(g, "SPEC_ID"));
            s.addProperty("gbBaseId", Store.str(g, "ID"));
            s.addProperty("spec", Store.str(g, "SPEC"));
            s.addProperty("price", Store.str(g, "PRICE"));
            specs.add(s);
        }
        JsonObject r = ok();
        r.add("data", specs);
        return r;
    }
}
