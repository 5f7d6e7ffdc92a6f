// Backend stand-in (the real hospital backend is not available): productService — inspection
// (检验 ORG_JY) and examination (检查 ORG_JC) orders a doctor issued, as the report lists read them.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Table productOrders: TJ_ID, STAFF_ID, DOC_USER_ID, EXTERNAL_SRC_ID (the record's or consult's
 * business id), CHILD_CODE (ORG_JY / ORG_JC), IS_USED (A void, B waiting, C confirmed), TJ_STATUS,
 * STATUS_STR, USER_NAME, USER_ID_CARD, OP_USER_ID, ORG_NAME, ORDER_PRICE, ORDER_TIME, CREATE_TIME,
 * list (the order's items: productName, ...).
 */
public final class PatientsProductService extends BackendService {

    public PatientsProductService() {
        super("productService");
        on("getMultipleProductOrderByCondition", this::getMultipleProductOrderByCondition);
    }

    /** Orders by staffId, externalSrcId, childCodesStr, isUsed, custName and creation dates, newest first: resultMapList. */
    private JsonObject getMultipleProductOrderByCondition(Call c) {
        if (c.has("codesStartwithStr")) {
            return ServicePackProductService.packOrders(c); // bought service packs (STAFF_SER_TC)
        }
        List<String> codes = c.list("childCodesStr");
        List<JsonObject> rows = c.store.filter("productOrders", o ->
                (!c.has("staffId") || c.str("staffId").equals(Store.str(o, "STAFF_ID")))
                        && (!c.has("externalSrcId") || c.str("externalSrcId").equals(Store.str(o, "EXTERNAL_SRC_ID")))
                        && (codes.isEmpty() || codes.contains(Store.str(o, "CHILD_CODE")))
                        && (!c.has("isUsed") || c.str("isUsed").equals(Store.str(o, "IS_USED")))
                        && (!c.has("custName") || Store.str(o, "USER_NAME").contains(c.str("custName")))
                        && (!c.has("startCreateTime") || Store.str(o, "CREATE_TIME").compareTo(c.str("startCreateTime")) >= 0)
                        && (!c.has("endCreateTime") || Store.str(o, "CREATE_TIME").substring(0, Math.min(10, Store.str(o, "CREATE_TIME").length()))
                                .compareTo(c.str("endCreateTime")) <= 0));
        rows.sort(Store.byColumn("ORDER_TIME").reversed());
        List<JsonObject> out = new ArrayList<>();
        int rn = c.intParam("MIN_ROWS", 0) + 1;
        for (JsonObject o : page(rows, c)) {
            JsonObject copy = Store.copy(o);
            copy.addProperty("RN", String.valueOf(rn++));
            out.add(copy);
        }
        JsonObject r = ok();
        r.add("resultMapList", array(out));
        return r;
    }
}
