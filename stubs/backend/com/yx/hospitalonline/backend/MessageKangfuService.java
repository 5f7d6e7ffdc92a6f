// Backend stand-in (the real hospital backend is not available): kangfuService — the care teams
// ("my groups") a staff member belongs to, their members, and the service items a team offers.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Tables kfTeams (TEAM_ID, NAME, ORG_ID, DEP_ID, INTRODUCE, PUBLIC_STATUS, STATUS, TEAM_TYPE,
 * CREATE_USER_ID, CREATE_TIME), kfTeamUsers (TEAM_USER_ID, TEAM_ID, STAFF_ID, IS_LEADER,
 * IS_RECEIVER, IS_OPERATE, SERVICE, INTRODUCE) and kfTeamItems (TEAM_KF_ITEMS_ID, TEAM_ID, ID,
 * NAME, IMG_URL, BANNER_URL, TYPES_ID, PUBLIC_STATUS, ORG_ID, CREATE_TIME). Answers use the
 * camel-case names of the app's TeamAllBean and UserInfo.
 */
public final class MessageKangfuService extends BackendService {

    public MessageKangfuService() {
        super("kangfuService");
        on("getTeamAllList", this::getTeamAllList);
        on("getKfItemsByTeamId", this::getKfItemsByTeamId);
    }

    /** Teams by teamId, or those staffId is a member of, with publicStatus when given (rows). */
    private JsonObject getTeamAllList(Call c) {
        List<String> mine = new ArrayList<>();
        if (c.has("staffId")) {
            for (JsonObject m : c.store.where("kfTeamUsers", "STAFF_ID", c.str("staffId"))) {
                mine.add(Store.str(m, "TEAM_ID"));
            }
        }
        List<JsonObject> teams = c.store.filter("kfTeams", t ->
                (!c.has("teamId") || c.str("teamId").equals(Store.str(t, "TEAM_ID")))
                        && (!c.has("staffId") || mine.contains(Store.str(t, "TEAM_ID")))
                        && (!c.has("publicStatus") || c.str("publicStatus").equals(Store.str(t, "PUBLIC_STATUS")))
                        && !"D".equals(Store.str(t, "STATUS")));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : page(teams, c)) {
            out.add(team(c.store, t));
        }
        JsonObject r = ok();
        r.add("rows", array(out));
        return r;
    }

    /** A team with its members joined to their staff, department and user rows. */
    private static JsonObject team(Store store, JsonObject t) {
        JsonObject o = new JsonObject();
        String teamId = Store.str(t, "TEAM_ID");
        JsonObject org = store.find("orgs", "ORG_ID", Store.str(t, "ORG_ID"));
        JsonObject dep = store.find("deps", "DEP_ID", Store.str(t, "DEP_ID"));
        o.addProperty("teamId", teamId);
        o.addProperty("name", Store.str(t, "NAME"));
        o.addProperty("introduce", Store.str(t, "INTRODUCE"));
        o.addProperty("orgId", Store.str(t, "ORG_ID"));
        o.addProperty("orgName", Store.str(org, "ORG_NAME"));
        o.addProperty("depId", Store.str(t, "DEP_ID"));
        o.addProperty("depName", Store.str(dep, "DEP_NAME"));
        o.addProperty("publicStatus", Store.str(t, "PUBLIC_STATUS"));
        o.addProperty("status", Store.str(t, "STATUS"));
        o.addProperty("teamType", Store.str(t, "TEAM_TYPE"));
        o.addProperty("createUserId", Store.str(t, "CREATE_USER_ID"));
        o.addProperty("createTime", Store.str(t, "CREATE_TIME"));
        JsonArray users = new JsonArray();
        for (JsonObject m : store.where("kfTeamUsers", "TEAM_ID", teamId)) {
            JsonObject staff = store.find("staff", "STAFF_ID", Store.str(m, "STAFF_ID"));
            if (staff == null) {
                continue;
            }
            JsonObject user = store.find("users", "USER_ID", Store.str(staff, "USER_ID"));
            JsonObject staffDep = store.find("deps", "DEP_ID", Store.str(staff, "DEP_ID"));
            JsonObject u = new JsonObject();
            u.addProperty("teamUserId", Store.str(m, "TEAM_USER_ID"));
            u.addProperty("teamId", teamId);
            u.addProperty("staffId", Store.str(staff, "STAFF_ID"));
            u.addProperty("userId", Store.str(staff, "USER_ID"));
            u.addProperty("staffName", Store.str(staff, "STAFF_NAME"));
            u.addProperty("staffTypeName", Store.str(staff, "STAFF_TYPE_NAME"));
            u.addProperty("expertType", Store.str(staff, "EXPERT_TYPE"));
            u.addProperty("staffDepName", Store.str(staffDep, "DEP_NAME"));
            u.addProperty("depId", Store.str(staff, "DEP_ID"));
            u.addProperty("iconUrl", Store.str(user, "ICON_URL"));
            u.addProperty("introduce", Store.str(m, "INTRODUCE"));
            u.addProperty("isLeader", Store.str(m, "IS_LEADER"));
            u.addProperty("isReceiver", Store.str(m, "IS_RECEIVER"));
            u.addProperty("isOperate", Store.str(m, "IS_OPERATE"));
            u.addProperty("service", Store.str(m, "SERVICE"));
            users.add(u);
        }
        o.add("userInfoList", users);
        o.addProperty("teamUserCount", String.valueOf(users.size()));
        return o;
    }

    /** The service items of teamId (rows). */
    private JsonObject getKfItemsByTeamId(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject item : c.store.where("kfTeamItems", "TEAM_ID", c.str("teamId"))) {
            rows.add(Store.copy(item));
        }
        JsonObject r = ok();
        r.add("rows", array(rows));
        return r;
    }
}
