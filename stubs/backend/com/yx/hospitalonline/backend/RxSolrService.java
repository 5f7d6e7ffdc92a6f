// Backend stand-in (the real hospital backend is not available): the "solr" search service the
// app asks for diagnoses (core icd10: western, chnIllness: Chinese medicine), table diagnoses.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** The request has no method; q is "TEXT or *TEXT*", start the offset and rows the count, as Solr's: solrResult, solrCount. */
public final class RxSolrService extends BackendService {

    public RxSolrService() {
        super("solr");
        on("", this::search);
    }

    private JsonObject search(Call c) {
        String q = c.str("q").trim();
        int or = q.indexOf(" or ");
        String text = (or >= 0 ? q.substring(0, or) : q).replace("*", "").trim();
        String core = c.str("core", "icd10");
        List<JsonObject> rows = c.store.filter("diagnoses", d -> core.equals(Store.str(d, "CORE"))
                && (text.isEmpty() || Store.str(d, "ILL_NAME").contains(text) || Store.str(d, "ICD_CODE").contains(text)));
        int start = Math.max(0, c.intParam("start", 0));
        int end = Math.min(rows.size(), start + c.intParam("rows", rows.size()));
        List<JsonObject> out = new ArrayList<>();
        for (int i = start; i < end; i++) {
            JsonObject d = rows.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("icdCode", Store.str(d, "ICD_CODE"));
            o.addProperty("illCode", Store.str(d, "ILL_CODE"));
            o.addProperty("illName", Store.str(d, "ILL_NAME"));
            o.addProperty("icStaus", "false");
            out.add(o);
        }
        JsonObject r = ok();
        r.add("solrResult", array(out));
        r.addProperty("solrCount", rows.size());
        return r;
    }
}
