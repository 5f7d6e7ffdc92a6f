// Backend stand-in (the real hospital backend is not available): consultService — the members of
// a rehabilitation-team group chat (the IM group of a DZ_KFGL_ZX order): list them, invite team
// members into the group, let a member leave or be removed.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Table imGroupMembers: GROUP_ID (the order's RY_GROUP_ID), USER_ID (an account of table users),
 * JOIN_TIME. Answers use the column names of the app's GroupUserBean (an account row) with
 * staffInfo (StaffInfo) for staff accounts.
 */
public final class GroupsConsultService extends BackendService {

    public GroupsConsultService() {
        super("consultService");
        on("queryUser", this::queryUser);
        on("join", this::join);
        on("quit", this::quit);
    }

    /** The members of groupId in joining order, staff with their role in team teamId (groupUserQuery). */
    private JsonObject queryUser(Call c) {
        String teamId = c.str("teamId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : c.store.where("imGroupMembers", "GROUP_ID", c.str("groupId"))) {
            JsonObject user = c.store.find("users", "USER_ID", Store.str(m, "USER_ID"));
            if (user == null) {
                continue;
            }
            JsonObject o = Store.copy(user);
            o.remove("MD5_LOGON_PWD");
            o.remove("LOGON_PWD");
            JsonObject staff = c.store.find("staff", "USER_ID", Store.str(user, "USER_ID"));
            if (staff != null) {
                o.add("staffInfo", staffInfo(c.store, staff, teamId));
            }
            out.add(o);
        }
        JsonObject r = ok();
        r.add("groupUserQuery", array(out));
        return r;
    }

    private static JsonObject staffInfo(Store store, JsonObject staff, String teamId) {
        String staffId = Store.str(staff, "STAFF_ID");
        JsonObject role = store.find("kfTeamUsers", t -> teamId.equals(Store.str(t, "TEAM_ID"))
                && staffId.equals(Store.str(t, "STAFF_ID")));
        JsonObject org = store.find("orgs", "ORG_ID", Store.str(staff, "ORG_ID"));
        JsonObject dep = store.find("deps", "DEP_ID", Store.str(staff, "DEP_ID"));
        JsonObject s = new JsonObject();
        s.addProperty("STAFF_ID", staffId);
        s.addProperty("USER_ID", Store.str(staff, "USER_ID"));
        s.addProperty("TEAM_ID", role == null ? "" : teamId);
        s.addProperty("EXPERT_TYPE", Store.str(staff, "EXPERT_TYPE"));
        s.addProperty("STAFF_TYPE", Store.str(staff, "STAFF_TYPE_NAME"));
        s.addProperty("IS_LEADER", Store.str(role, "IS_LEADER"));
        s.addProperty("IS_RECEIVER", Store.str(role, "IS_RECEIVER"));
        s.addProperty("IS_OPERATE", Store.str(role, "IS_OPERATE"));
        s.addProperty("INTRODUCE", Store.str(role, "INTRODUCE"));
        s.addProperty("ORG_NAME", Store.str(org, "ORG_NAME"));
        s.addProperty("ORG_GRADE_NAME", Store.str(org, "ORG_GRADE_NAME"));
        s.addProperty("DEP_NAME", Store.str(dep, "DEP_NAME"));
        return s;
    }

    /** Adds the accounts of userId (comma separated) that are not members yet to groupId. */
    private JsonObject join(Call c) {
        String groupId = c.str("groupId");
        List<String> users = c.list("userId");
        if (users.isEmpty()) {
            return fail("请选择成员");
        }
        if (c.store.find("dz", "RY_GROUP_ID", groupId) == null) {
            return fail("群聊不存在");
        }
        for (String userId : users) {
            if (c.store.find("users", "USER_ID", userId) == null) {
                return fail("用户不存在");
            }
        }
        for (String userId : users) {
            if (member(c.store, groupId, userId) == null) {
                JsonObject row = new JsonObject();
                row.addProperty("GROUP_ID", groupId);
                row.addProperty("USER_ID", userId);
                row.addProperty("JOIN_TIME", Store.now());
                c.store.insert("imGroupMembers", row);
            }
        }
        return ok();
    }

    /** Removes userId from groupId (the member leaving, or removed by the receiver). */
    private JsonObject quit(Call c) {
        String groupId = c.str("groupId");
        String userId = c.str("userId");
        if (member(c.store, groupId, userId) == null) {
            return fail("该用户不在群聊中");
        }
        c.store.remove("imGroupMembers", m -> groupId.equals(Store.str(m, "GROUP_ID"))
                && userId.equals(Store.str(m, "USER_ID")));
        return ok();
    }

    private static JsonObject member(Store store, String groupId, String userId) {
        return store.find("imGroupMembers", m -> groupId.equals(Store.str(m, "GROUP_ID"))
                && userId.equals(Store.str(m, "USER_ID")));
    }
}
