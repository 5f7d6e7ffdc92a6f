// Backend stand-in (the real hospital backend is not available): dzService — what the chat screen
// does to a consult order: accept (sureStatus / sureGuidanceStatus), refuse (cancelStatus), end
// (endStatus, TRANS_STATUS S) and resume (resumeStatus). Works on table dz (see DzService).
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Order status as ChatActivity reads it: D waiting, C in progress, R ended, J refused. */
public final class ChatDzService extends BackendService {

    public ChatDzService() {
        super("dzService");
        on("sureStatus", c -> accept(c));
        on("sureGuidanceStatus", c -> accept(c));
        on("cancelStatus", this::cancel);
        on("endStatus", this::end);
        on("resumeStatus", this::resume);
    }

    private static JsonObject order(Call c) {
        return c.store.find("dz", "DZ_ID", c.str("dzId"));
    }

    /** Accepting a waiting order starts it: C, start now, ends after DURATION hours (24 by default). */
    private JsonObject accept(Call c) {
        JsonObject d = order(c);
        if (d == null) return fail("订单不存在");
        if (!"D".equals(Store.str(d, "STATUS"))) return fail("该订单已处理");
        JsonObject ch = new JsonObject();
        ch.addProperty("STATUS", "C");
        ch.addProperty("START_TIME", Store.now());
        ch.addProperty("END_TIME", hoursFromNow(Store.str(d, "DURATION")));
        c.store.update("dz", "DZ_ID", c.str("dzId"), ch);
        return ok();
    }

    /** Refusing keeps the reason; the chat shows the order as refused (J). */
    private JsonObject cancel(Call c) {
        JsonObject d = order(c);
        if (d == null) return fail("订单不存在");
        if (!"D".equals(Store.str(d, "STATUS")) && !"C".equals(Store.str(d, "STATUS"))) return fail("该订单已处理");
        JsonObject ch = new JsonObject();
        ch.addProperty("STATUS", "J");
        ch.addProperty("CANCEL_REASON", c.str("cancelReason"));
        ch.addProperty("CANCEL_TYPE", "2");
        c.store.update("dz", "DZ_ID", c.str("dzId"), ch);
        return ok();
    }

    private JsonObject end(Call c) {
        JsonObject d = order(c);
        if (d == null) return fail("订单不存在");
        if (!"C".equals(Store.str(d, "STATUS"))) return fail("问诊未在进行中");
        JsonObject ch = new JsonObject();
        ch.addProperty("STATUS", "R");
        ch.addProperty("TRANS_STATUS", "S"); // ended normally: the chat shows its length and 恢复问诊
        ch.addProperty("END_TIME", Store.now());
        c.store.update("dz", "DZ_ID", c.str("dzId"), ch);
        return ok();
    }

    private JsonObject resume(Call c) {
        JsonObject d = order(c);
        if (d == null) return fail("订单不存在");
        if (!"R".equals(Store.str(d, "STATUS"))) return fail("问诊未结束");
        JsonObject ch = new JsonObject();
        ch.addProperty("STATUS", "C");
        ch.addProperty("TRANS_STATUS", "");
        ch.addProperty("END_TIME", hoursFromNow(Store.str(d, "DURATION")));
        c.store.update("dz", "DZ_ID", c.str("dzId"), ch);
        return ok();
    }

    private static String hoursFromNow(String hours) {
        long h = 24;
        try {
            h = Long.parseLong(hours);
        } catch (NumberFormatException ignored) {
            // 24 hours
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + h * 3600_000L));
    }
}
