// Backend stand-in (the real hospital backend is not available): kangfuService — the detail of a
// service item a rehabilitation team offers: its introduction, the products it is sold as, the team.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Tables kfItems (ID, NAME, INTRODUCE as HTML, BANNER_URL) and kfProducts (ID, KF_ITEMS_ID,
 * PRODUCT_NAME, PRICE, SERVICE_LEN in months, STOCK, STATUS), reached from a team's row of
 * kfTeamItems (TEAM_KF_ITEMS_ID, TEAM_ID, ID = kfItems.ID).
 */
public final class GroupsKangfuService extends BackendService {

    public GroupsKangfuService() {
        super("kangfuService");
        on("findKfProductDetail", this::findKfProductDetail);
    }

    /** kfItemId is a TEAM_KF_ITEMS_ID: kfItems, kfProductlist (on sale), teamBase, teamUserList. */
    private JsonObject findKfProductDetail(Call c) {
        JsonObject teamItem = c.store.find("kfTeamItems", "TEAM_KF_ITEMS_ID", c.str("kfItemId"));
        if (teamItem == null) {
            return fail("服务项目不存在");
        }
        String itemId = Store.str(teamItem, "ID");
        JsonObject item = c.store.find("kfItems", "ID", itemId);
        JsonObject items = new JsonObject();
        items.addProperty("id", itemId);
        items.addProperty("bannerUrl", Store.str(item, "BANNER_URL"));
        items.addProperty("introduce", Store.str(item, "INTRODUCE"));

        List<JsonObject> products = new ArrayList<>();
        for (JsonObject p : c.store.where("kfProducts", "KF_ITEMS_ID", itemId)) {
            if (!"D".equals(Store.str(p, "STATUS"))) {
                products.add(Store.copy(p));
            }
        }

        String teamId = Store.str(teamItem, "TEAM_ID");
        JsonObject team = c.store.find("kfTeams", "TEAM_ID", teamId);
        JsonObject base = new JsonObject();
        base.addProperty("ID", teamId);
        base.addProperty("NAME", Store.str(team, "NAME"));
        base.addProperty("INTRODUCE", Store.str(team, "INTRODUCE"));
        base.addProperty("ORG_ID", Store.str(team, "ORG_ID"));
        base.addProperty("ORG_NAME", Store.str(c.store.find("orgs", "ORG_ID", Store.str(team, "ORG_ID")), "ORG_NAME"));
        base.addProperty("DEP_ID", Store.str(team, "DEP_ID"));
        base.addProperty("TEAM_TYPE", Store.str(team, "TEAM_TYPE"));

        List<JsonObject> users = new ArrayList<>();
        for (JsonObject m : c.store.where("kfTeamUsers", "TEAM_ID", teamId)) {
            JsonObject staff = c.store.find("staff", "STAFF_ID", Store.str(m, "STAFF_ID"));
            if (staff == null) {
                continue;
            }
            JsonObject u = new JsonObject();
            u.addProperty("ID", Store.str(m, "TEAM_USER_ID"));
            u.addProperty("STAFF_ID", Store.str(staff, "STAFF_ID"));
            u.addProperty("STAFF_NAME", Store.str(staff, "STAFF_NAME"));
            u.addProperty("STAFF_TYPE", Store.str(staff, "STAFF_TYPE_NAME"));
            u.addProperty("DEP_NAME", Store.str(c.store.find("deps", "DEP_ID", Store.str(staff, "DEP_ID")), "DEP_NAME"));
            u.addProperty("STRONG_DIS", Store.str(staff, "GOOT_AT"));
            users.add(u);
        }

        JsonObject r = ok();
        r.add("kfItems", items);
        r.add("kfProductlist", array(products));
        r.add("teamBase", base);
        r.add("teamUserList", array(users));
        return r;
    }
}
