// Backend stand-in (the real hospital backend is not available): newsService.getMcNews — the
// organisation's published texts by type code (e.g. HL-ZQTYS-D, the nursing informed consent).
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Table news: NEWS_ID, ORG_ID, NEWS_TYPE_CODE, NEWS_TYPE, TYPE_NAME, NEWS_TOPIC, NEWS_TEXT (HTML),
 * STATE, IS_TOP, PUBLISH_DATE, START_DATE, PUBLISH_MAN, OPERATOR, VIEWS.
 */
public final class OrdersNewsService extends BackendService {

    public OrdersNewsService() {
        super("newsService");
        on("getMcNews", this::getMcNews);
    }

    /** News of orgId and newsTypeCode, page pageNo (from 1) of pageSize: news and count. */
    private JsonObject getMcNews(Call c) {
        List<JsonObject> rows = c.store.filter("news", n ->
                (!c.has("orgId") || c.str("orgId").equals(Store.str(n, "ORG_ID")))
                        && (!c.has("newsTypeCode") || c.str("newsTypeCode").equals(Store.str(n, "NEWS_TYPE_CODE"))));
        int size = c.intParam("pageSize", 10);
        int pageNo = Math.max(1, c.intParam("pageNo", 1));
        List<JsonObject> out = new ArrayList<>();
        for (int i = (pageNo - 1) * size; i < Math.min(rows.size(), pageNo * size); i++) {
            JsonObject n = Store.copy(rows.get(i));
            n.addProperty("RN", i + 1);
            out.add(n);
        }
        JsonObject r = ok();
        r.add("news", array(out));
        r.addProperty("count", rows.size());
        return r;
    }
}
