package com.yx.hospitalonline.rx;


import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.yx.hospitalonline.AppRunner;
import com.yx.fingerprintlib.utils.SPUtil;

import io.rong.imlib.IMStore;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

/** Shared steps of the prescribing tests: sign in, signing setup, the consult chat, record and drugs. */
public final class RxTestSupport {
    private RxTestSupport() {
    }

    /** Starts the app and logs in through LoginActivity with the account and password. */
    static AppRunner.AppHost signIn(String phone, String password) throws Exception {
        // No account remembered by an earlier test in this JVM: the launcher shows the full login.
        SPUtil.getInstance().remove("USER_ACCOUNT");
        AppRunner.AppHost host = AppRunner.AppHost.start();
        host.waitIdle();
        com.yx.hospitalonline.main.MainTestSupport.logIn(host, phone, password);
        return host;
    }

    static AppRunner.AppHost signInDoctor() throws Exception {
        return signIn("13800000001", "doctor123");
    }

    static AppRunner.AppHost signInPharmacist() throws Exception {
        AppRunner.AppHost host = signIn("13800000003", "pharm123");
        host.command("allow"); // the storage prompt the pharmacist's main screen opens with
        return host;
    }

    /**
     * 签名管理 from the person tab's settings: the certificate downloaded and the stamp drawn, which
     * the screen uploads and stores; then back to the first tab.
     */
    static void setUpSigning(AppRunner.AppHost host) throws Exception {
        host.command("tap rb_mine");
        host.command("tap tv_setting");
        host.command("item rv_list 2");
        host.command("allow");
        host.command("tap rl_no_cer");
        host.command("tap rl_no_tp");
        host.command("back");
        host.command("back");
        host.command("tap rb_message");
    }

    /** Data items (no header or footer) in the list of that id. */
    static int count(AppRunner.AppHost host, String listId) {
        RecyclerView rv = (RecyclerView) host.find(listId);
        return rv.getAdapter() == null ? 0 : ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size();
    }

    /** Opens the chat of the follow-up consult 802 with patient 刘洋 from the conversation list. */
    static void openConsultChat(AppRunner.AppHost host) throws Exception {
        host.command("tap 刘洋");
    }

    /**
     * Quick prescribing from the workbench for 赵强 (account 203): the backend opens a follow-up
     * consult with the IM group "3004_1001"; on the consult's message the app opens its chat.
     */
    static void openQuickConsultChat(AppRunner.AppHost host) throws Exception {
        host.command("tap rb_work");
        host.command("item recycler_work 0");
        host.command("item view_recycler 0");
        search(host, "edit_search", "赵强");
        host.command("item rv_recycler_view 0");
        host.command("tap tv_ok");
        host.command("tap tv_diagnose");
        host.command("type edit_search 高血压");
        host.command("item rv_recycler_view 0");
        host.command("tap tv_title_right");
        host.command("tap btn_commit");
    }

    /** Writes and submits the consult's medical record (电子病历) with a searched diagnosis. */
    public static void writeRecord(AppRunner.AppHost host, String diagnosisQuery) throws Exception {
        host.command("tap tv_dzbl");
        fillRecord(host, diagnosisQuery);
    }

    /** On the open record: complaint, history and a searched diagnosis, submitted. */
    public static void fillRecord(AppRunner.AppHost host, String diagnosisQuery) throws Exception {
        host.command("tap mr_main_suit");
        host.command("type et_input 头晕三天");
        host.command("tap tv_title_right");
        host.command("tap mr_illness");
        host.command("type et_input 血压偏高一周");
        host.command("tap tv_title_right");
        host.command("tap mr_diagnose");
        host.command("type edit_search " + diagnosisQuery);
        host.command("item rv_recycler_view 0");
        host.command("tap tv_title_right");
        host.command("tap btn_commit");
    }

    /** From the chat: 医嘱, 西药处方. */
    static void openWesternPrescription(AppRunner.AppHost host) throws Exception {
        host.command("tap tv_yz");
        host.command("item view_recycler 0");
    }

    /** In the drug list: searches, adds the first hit with the dose and days, confirms the usage. */
    static void addDrug(AppRunner.AppHost host, String query, String dose, String days) throws Exception {
        host.command("type edit_search " + query);
        host.command("tap tv_add_medicine");
        host.command("type edit_grain_num " + dose);
        host.command("type edit_drug_days_num " + days);
        host.command("tap tv_title_right");
    }

    /** Types the text and presses the keyboard's done key. */
    static void search(AppRunner.AppHost host, String id, String text) throws Exception {
        host.command("type " + id + " " + text);
        host.command("key " + id);
    }

    /** The messages of every conversation whose content is of the class. */
    static List<Message> messagesOf(Class<?> content) {
        List<Message> out = new ArrayList<>();
        for (Conversation c : IMStore.getInstance().getConversationList()) {
            for (Message m : IMStore.getInstance().getMessages(c.getConversationType(), c.getTargetId())) {
                if (content.isInstance(m.getContent())) out.add(m);
            }
        }
        return out;
    }
}
