// Backend stand-in (the real hospital backend is not available): userService — accounts, login,
// registration (expert records) and user / patient look-ups.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Tables: users (USER_ID, LOGON_ACCT, MOBILE, MD5_LOGON_PWD, USER_TYPE_ID "3" staff / "1" patient
 * account, USER_UNIQUE_ID, NAME_CN, ...), staff (one row per user and organisation: STAFF_ID,
 * USER_ID, ORG_ID, STAFF_STATUS, EXPERT_TYPE ...), experts (registration data: EXPERT_ID,
 * AMS_USER_ID = USER_ID, STATUS "0" filling in / "1" submitted / "2" approved), patients
 * (PATIENT_ID, USER_ID of the patient account), sessions, imTokens.
 */
public final class UserService extends BackendService {

    public UserService() {
        super("userService");
        on("loginUserOrgList", this::loginUserOrgList);
        on("loginUser", this::loginUser);
        on("checkUserOn", this::checkUserOn);
        on("updateUser", this::updateUser);
        on("addAmsExpert", this::addAmsExpert);
        on("getAmsExpert", this::getAmsExpert);
        on("updateAmsExpert", this::updateAmsExpert);
        on("getUserInfo", this::getUserInfo);
        on("getUserPatient", this::getUserPatient);
    }

    /** The account (logon name or mobile) of the user type, or null. */
    static JsonObject findAccount(Store store, String account, String userTypeId) {
        if (account == null || account.trim().isEmpty()) {
            return null;
        }
        String acct = account.trim();
        return store.find("users", u -> (acct.equals(Store.str(u, "LOGON_ACCT")) || acct.equals(Store.str(u, "MOBILE")))
                && (userTypeId == null || userTypeId.isEmpty() || userTypeId.equals(Store.str(u, "USER_TYPE_ID"))));
    }

    /** The user row as sent to the app: a copy without the password columns. */
    static JsonObject publicUser(JsonObject user) {
        JsonObject u = Store.copy(user);
        u.remove("LOGON_PWD");
        u.remove("MD5_LOGON_PWD");
        return u;
    }

    /** Organisations the account may log in to; empty for an unknown account or a wrong password. */
    private JsonObject loginUserOrgList(Call c) {
        JsonObject r = ok();
        List<JsonObject> orgs = new ArrayList<>();
        JsonObject user = findAccount(c.store, c.str("logonAcct"), c.str("userTypeId"));
        boolean pwdOk = user != null
                && (!c.params.has("logonPwd") || md5(c.str("logonPwd")).equals(Store.str(user, "MD5_LOGON_PWD")));
        if (pwdOk) {
            String userId = Store.str(user, "USER_ID");
            for (JsonObject staff : c.store.where("staff", "USER_ID", userId)) {
                JsonObject org = c.store.find("orgs", "ORG_ID", Store.str(staff, "ORG_ID"));
                JsonObject o = new JsonObject();
                o.addProperty("ORG_ID", Store.str(staff, "ORG_ID"));
                o.addProperty("ORG_NAME", Store.str(org, "ORG_NAME"));
                orgs.add(o);
            }
            if (orgs.isEmpty()) {
                // not yet a staff member anywhere: the organisation of the registration, maybe none yet
                JsonObject expert = c.store.find("experts", "AMS_USER_ID", userId);
                JsonObject o = new JsonObject();
                o.addProperty("ORG_ID", Store.str(expert, "ORG_ID"));
                o.addProperty("ORG_NAME", Store.str(expert, "ORG_NAME"));
                orgs.add(o);
            }
        }
        r.add("data", array(orgs));
        return r;
    }

    /**
     * Login by password (logonPwd) or by the device's stored USER_UNIQUE_ID (fingerprint, face,
     * SMS code and the silent re-login send userUniqueId, the last one with an empty account).
     */
    private JsonObject loginUser(Call c) {
        String account = c.str("logonAcct").trim();
        JsonObject user;
        if (!account.isEmpty()) {
            user = findAccount(c.store, account, c.str("userTypeId"));
        } else if (c.has("userUniqueId")) {
            user = c.store.find("users", "USER_UNIQUE_ID", c.str("userUniqueId"));
        } else {
            return fail("请输入账号");
        }
        if (user == null) {
            return fail("账号不存在");
        }
        if (c.params.has("logonPwd")) {
            if (!md5(c.str("logonPwd")).equals(Store.str(user, "MD5_LOGON_PWD"))) {
                return fail("账号或密码错误");
            }
        } else if (c.has("userUniqueId")) {
            if (!c.str("userUniqueId").equals(Store.str(user, "USER_UNIQUE_ID"))) {
                return fail("登录信息已失效，请使用密码登录");
            }
        } else {
            return fail("请输入密码");
        }
        if ("0".equals(Store.str(user, "USER_STATUS"))) {
            return fail("账号已停用");
        }
        String userId = Store.str(user, "USER_ID");
        String orgId = c.has("orgId") ? c.str("orgId") : "";
        JsonObject staff = c.store.find("staff", s -> userId.equals(Store.str(s, "USER_ID"))
                && (orgId.isEmpty() || orgId.equals(Store.str(s, "ORG_ID"))));
        JsonObject expert = c.store.find("experts", "AMS_USER_ID", userId);

        JsonObject info = publicUser(user);
        info.addProperty("STAFF_ID", Store.str(staff, "STAFF_ID"));
        String status;
        if (staff != null) {
            status = Store.str(staff, "STAFF_STATUS");
        } else {
            status = expert != null && "1".equals(Store.str(expert, "STATUS")) ? "1" : "0";
        }
        info.addProperty("STAFF_STATUS", status);
        info.addProperty("EXPERT_ID", Store.str(expert, "EXPERT_ID"));
        info.addProperty("VISIT_STATUS", Store.str(staff, "VISIT_STATUS"));

        String token = "tk-" + UUID.randomUUID().toString().replace("-", "");
        JsonObject session = new JsonObject();
        session.addProperty("TOKEN", token);
        session.addProperty("USER_ID", userId);
        session.addProperty("STAFF_ID", Store.str(staff, "STAFF_ID"));
        session.addProperty("ORG_ID", staff != null ? Store.str(staff, "ORG_ID") : orgId);
        session.addProperty("CREATE_TIME", Store.now());
        c.store.insert("sessions", session);
        info.addProperty("TOKEN", token);

        user.addProperty("LAST_LOGIN_TIME", Store.now());
        if (c.has("deviceToken")) {
            user.addProperty("DEVICE_TOKEN", c.str("deviceToken"));
        }

        JsonObject ry = new JsonObject();
        if ("Y".equals(c.str("ry"))) {
            JsonObject im = c.store.find("imTokens", "USER_ID", userId);
            if (im == null) {
                im = new JsonObject();
                im.addProperty("USER_ID", userId);
                im.addProperty("TOKEN", "ry-" + userId + "-" + UUID.randomUUID().toString().replace("-", ""));
                c.store.insert("imTokens", im);
            }
            ry.addProperty("token", Store.str(im, "TOKEN"));
            ry.addProperty("userId", userId);
            MainImCloud.tokenIssued(c.store, userId, Store.str(im, "TOKEN"));
        } else {
            ry.addProperty("token", "");
            ry.addProperty("userId", userId);
        }

        JsonObject r = ok();
        r.add("userInfo", info);
        r.addProperty("TOKEN", token);
        r.add("ry", ry);
        return r;
    }

    /** userInfo of the account, absent when it is not registered. */
    private JsonObject checkUserOn(Call c) {
        JsonObject r = ok();
        JsonObject user = findAccount(c.store, c.str("logonAcct"), c.str("userTypeId"));
        if (user != null) {
            r.add("userInfo", publicUser(user));
        }
        return r;
    }

    /** Changes the user's columns from the parameters (logonPwd is kept as its MD5). */
    private JsonObject updateUser(Call c) {
        JsonObject user = c.store.find("users", "USER_ID", c.str("userId"));
        if (user == null) {
            return fail("用户不存在");
        }
        JsonObject changes = new JsonObject();
        applyParams(changes, c, "userId", "logonPwd", "userTypeId", "logonAcct", "validateId", "num");
        if (c.params.has("logonPwd")) {
            if (c.str("logonPwd").isEmpty()) {
                return fail("请输入密码");
            }
            changes.addProperty("MD5_LOGON_PWD", md5(c.str("logonPwd")));
        }
        changes.addProperty("OP_TIME", Store.now());
        c.store.update("users", "USER_ID", c.str("userId"), changes);
        if (c.has("iconUrl")) {
            for (JsonObject staff : c.store.where("staff", "USER_ID", c.str("userId"))) {
                staff.addProperty("STAFF_ICON", c.str("iconUrl"));
            }
        }
        return ok();
    }

    /** Registers an account and its (empty) expert record: expertId and userId. */
    private JsonObject addAmsExpert(Call c) {
        String account = c.str("logonAcct").trim();
        String userType = c.str("userTypeId", "3");
        if (account.isEmpty()) {
            return fail("请输入账号");
        }
        if (c.str("logonPwd").isEmpty()) {
            return fail("请输入密码");
        }
        if (findAccount(c.store, account, userType) != null) {
            return fail("该账号已注册");
        }
        String now = Store.now();
        String userId = c.store.nextId("users", "USER_ID");
        JsonObject user = new JsonObject();
        user.addProperty("USER_ID", userId);
        user.addProperty("LOGON_ACCT", account);
        user.addProperty("MOBILE", account);
        user.addProperty("MD5_LOGON_PWD", md5(c.str("logonPwd")));
        user.addProperty("USER_TYPE_ID", userType);
        user.addProperty("USER_UNIQUE_ID", UUID.randomUUID().toString().replace("-", ""));
        user.addProperty("USER_STATUS", "1");
        user.addProperty("IS_ACTIVE", "Y");
        user.addProperty("IS_CERT", "N");
        user.addProperty("NAME_CN", "");
        user.addProperty("ICON_URL", "");
        user.addProperty("CREATE_TIME", now);
        user.addProperty("OP_TIME", now);
        c.store.insert("users", user);

        String expertId = c.store.nextId("experts", "EXPERT_ID");
        JsonObject expert = new JsonObject();
        expert.addProperty("EXPERT_ID", expertId);
        expert.addProperty("AMS_USER_ID", userId);
        expert.addProperty("LOGIN_ACCT", account);
        expert.addProperty("MOBILE", account);
        expert.addProperty("EXPERT_TYPE", "1");
        expert.addProperty("STATUS", "0");
        expert.addProperty("CREATE_TIME", now);
        expert.addProperty("OP_TIME", now);
        c.store.insert("experts", expert);

        JsonObject r = ok();
        r.addProperty("expertId", expertId);
        r.addProperty("userId", userId);
        return r;
    }

    private static JsonObject findExpert(Call c) {
        if (c.has("expertId")) {
            return c.store.find("experts", "EXPERT_ID", c.str("expertId"));
        }
        if (c.has("loginAcct")) {
            String acct = c.str("loginAcct");
            return c.store.find("experts", e -> acct.equals(Store.str(e, "LOGIN_ACCT")) || acct.equals(Store.str(e, "MOBILE")));
        }
        if (c.has("userId")) {
            return c.store.find("experts", "AMS_USER_ID", c.str("userId"));
        }
        if (c.has("staffId")) {
            JsonObject staff = c.store.find("staff", "STAFF_ID", c.str("staffId"));
            return staff == null ? null : c.store.find("experts", "AMS_USER_ID", Store.str(staff, "USER_ID"));
        }
        return null;
    }

    /** The expert record as data (absent when not found). */
    private JsonObject getAmsExpert(Call c) {
        JsonObject r = ok();
        JsonObject expert = findExpert(c);
        if (expert != null) {
            r.add("data", Store.copy(expert));
        }
        return r;
    }

    /** Changes the expert record from the parameters (nameCn also renames the user). */
    private JsonObject updateAmsExpert(Call c) {
        if (!c.has("expertId")) {
            return fail("缺少专家编号");
        }
        JsonObject expert = c.store.find("experts", "EXPERT_ID", c.str("expertId"));
        if (expert == null) {
            return fail("专家信息不存在");
        }
        JsonObject changes = new JsonObject();
        applyParams(changes, c, "expertId");
        if (c.has("orgId") && !c.has("orgName")) {
            changes.addProperty("ORG_NAME", Store.str(c.store.find("orgs", "ORG_ID", c.str("orgId")), "ORG_NAME"));
        }
        changes.addProperty("OP_TIME", Store.now());
        c.store.update("experts", "EXPERT_ID", c.str("expertId"), changes);
        if (c.has("nameCn")) {
            JsonObject user = c.store.find("users", "USER_ID", Store.str(expert, "AMS_USER_ID"));
            if (user != null) {
                user.addProperty("NAME_CN", c.str("nameCn"));
            }
        }
        return ok();
    }

    /** IM user info: userInfo [{userId, nameCn, iconUrl, expertType, ...}] for the ids in userIds. */
    private JsonObject getUserInfo(Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : c.list("userIds")) {
            JsonObject user = c.store.find("users", "USER_ID", id);
            if (user == null) {
                continue;
            }
            JsonObject staff = c.store.find("staff", "USER_ID", id);
            JsonObject o = new JsonObject();
            o.addProperty("userId", id);
            o.addProperty("nameCn", staff != null && !Store.str(staff, "STAFF_NAME").isEmpty()
                    ? Store.str(staff, "STAFF_NAME") : Store.str(user, "NAME_CN"));
            o.addProperty("nickName", Store.str(user, "NICK_NAME"));
            o.addProperty("iconUrl", Store.str(user, "ICON_URL"));
            o.addProperty("expertType", Store.str(staff, "EXPERT_TYPE"));
            o.addProperty("logonAcct", Store.str(user, "LOGON_ACCT"));
            o.addProperty("mobile", Store.str(user, "MOBILE"));
            o.addProperty("homeTel", Store.str(user, "HOME_TEL"));
            o.addProperty("sex", Store.str(user, "SEX"));
            o.addProperty("status", Store.str(staff, "STATUS"));
            o.addProperty("userStatus", Store.str(user, "USER_STATUS"));
            o.addProperty("userTypeId", Store.str(user, "USER_TYPE_ID"));
            o.addProperty("createTime", Store.str(user, "CREATE_TIME"));
            out.add(o);
        }
        JsonObject r = ok();
        r.add("userInfo", array(out));
        return r;
    }

    /** The patients (family members) of a patient account, or one patient: list. */
    private JsonObject getUserPatient(Call c) {
        List<JsonObject> out = new ArrayList<>();
        if (c.has("userId") || c.has("patientId") || c.has("idCard")) {
            for (JsonObject p : c.store.filter("patients", p ->
                    (!c.has("userId") || c.str("userId").equals(Store.str(p, "USER_ID")))
                            && (!c.has("patientId") || c.str("patientId").equals(Store.str(p, "PATIENT_ID")))
                            && (!c.has("idCard") || c.str("idCard").equalsIgnoreCase(Store.str(p, "ID_CARD"))))) {
                JsonObject o = Store.copy(p);
                o.addProperty("USER_ICON_URL", Store.str(c.store.find("users", "USER_ID", Store.str(p, "USER_ID")), "ICON_URL"));
                out.add(o);
            }
        }
        JsonObject r = ok();
        r.add("list", array(out));
        return r;
    }
}
