/*
 * Drives a doctor's follow-up work through the whole app under Robolectric, using text commands on
 * AppRunner.AppHost ("tap", "item", "type", "back") and checking the top activity, the latest
 * toast and rows of the backend Store. Each test starts from openCentre, which saves the seeded
 * doctor before the app starts and walks from the workbench into the follow-up centre. The helpers
 * share one approach: lay a view tree out at phone size, then search its visible text views. The
 * tests cover plans made from templates and by hand, content sent to a patient, refusals of empty
 * input, and summaries saved and reused as templates.
 */
package com.yx.hospitalonline.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.MainActivity;
import com.yx.hospitalonline.R;
import com.yx.hospitalonline.backend.Store;
import com.yx.hospitalonline.bean.info.IMExtraBean;
import com.yx.hospitalonline.bean.result.StaffInfoResult;
import com.yx.hospitalonline.ui.followup.AddOftenUseContentActivity;
import com.yx.hospitalonline.ui.followup.CareReminderActivity;
import com.yx.hospitalonline.ui.followup.ChooseQuestionnaireActivity;
import com.yx.hospitalonline.ui.followup.CreateFollowUpPlanActivity;
import com.yx.hospitalonline.ui.followup.FollowUpCenterActivity;
import com.yx.hospitalonline.ui.followup.FollowUpHisActivity;
import com.yx.hospitalonline.ui.followup.FollowUpPlanArticleContentActivity;
import com.yx.hospitalonline.ui.followup.FollowupPlanDetailActivity;
import com.yx.hospitalonline.ui.followup.FollowupPlanModifyActivity;
import com.yx.hospitalonline.ui.followup.FollowupPlanTemplateLibraryActivity;
import com.yx.hospitalonline.ui.followup.FollowupPlanTitleDetailActivity;
import com.yx.hospitalonline.ui.followup.MyArticleActivity;
import com.yx.hospitalonline.ui.followup.MyArticleTemplateActivity;
import com.yx.hospitalonline.ui.followup.MyFollowupPlanActivity;
import com.yx.hospitalonline.ui.followup.QuestionnaireActivity;
import com.yx.hospitalonline.ui.followup.QuestionnaireTemplateActivity;
import com.yx.hospitalonline.ui.followup.SummaryForSecActivity;
import com.yx.hospitalonline.ui.followup.SummaryTemplateActivity;
import com.yx.hospitalonline.ui.followup.OftenUserListActivity;
import com.yx.hospitalonline.ui.followup.SummaryActivity;
import com.yx.hospitalonline.ui.im.ChatActivity;
import com.yx.hospitalonline.ui.im.ChooseArticleForChatActivity;
import com.yx.hospitalonline.ui.im.ChooseQuestionnaireForChatActivity;
import com.yx.hospitalonline.ui.im.FollowupPlanForChatActivity;
import com.yx.hospitalonline.ui.patient.NewPatientSuccessfulActivity;
import com.yx.hospitalonline.utils.UserUtilsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** J17: the follow-up centre, reached from the workbench of a signed-in doctor. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text laid out as on the screen
public class FollowupTest {

    /** Stores the seeded doctor as a login does, starts the app and opens the follow-up centre. */
    static AppRunner.AppHost openCentre() throws Exception {
        // The user is saved before AppHost.start so the app opens signed in; STAFF_ID "1001" is
        // the owner that later Store queries filter plans by.
        UserUtilsKt.saveUser(new Gson().fromJson("{\"USER_ID\":\"101\",\"STAFF_ID\":\"1001\",\"ORG_ID\":\"1\","
                + "\"EXPERT_TYPE\":\"1\",\"STAFF_NAME\":\"张伟\",\"USER_UNIQUE_ID\":\"18b35f1ba9f24008875ee70e3728adbd\"}",
                StaffInfoResult.StaffInfoBean.class));
        // The looper is paused, so waitIdle runs the work posted during start-up before the top
        // activity is checked.
        AppRunner.AppHost host = AppRunner.AppHost.start();
        host.waitIdle();
        assertEquals(MainActivity.class, host.top().getClass());
        // The return values of these commands are ignored, so a missing view surfaces only as the
        // class assertion that follows.
        host.command("tap rb_work");
        host.command("item recycler_work 1");
        assertEquals(FollowUpCenterActivity.class, host.top().getClass());
        return host;
    }

    /** The seeded patient 3001 as a chat hands it over. */
    static IMExtraBean patient() {
        // The user id "201" matches the TARGET_ID extras and the USER_ID checked on followUpTasks
        // rows, so sent items are tied to this patient.
        IMExtraBean patient = new IMExtraBean();
        patient.setUserId("201");
        patient.setPatientId("3001");
        patient.setIdCard("420103196205080051");
        patient.setName("陈明");
        patient.setSex("1");
        return patient;
    }

    /** Runs a host command and fails, showing the screen, when the view or row is not there. */
    static void run(AppRunner.AppHost host, String command) throws Exception {
        // command returns null on success and a message otherwise; the error appends the current
        // screen dump so a failing step shows what was visible.
        String out = host.command(command);
        if (out != null) throw new AssertionError(command + ": " + out + "\n" + host.screen());
    }

    /** Whether a text view under root (laid out as on a phone) shows text. */
    static boolean shows(View root, String text) {
        // Measures and lays out the whole window at exactly 1080 by 1920 so RecyclerViews bind and
        // place their rows; without this pass, find could see no rows at all.
        View top = root.getRootView();
        top.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        top.layout(0, 0, 1080, 1920);
        return find(root, text) != null;
    }

    /**
     * Depth-first search that returns the first visible TextView whose text contains the given
     * text; an invisible or gone view hides its whole subtree, and an empty text matches any
     * visible TextView.
     */
    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        // The match is a substring test, so "天" matches a row reading "后7 天".
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps the row of a list showing text (as the patients tab lists groups and patients). */
    static void tapRowShowing(AppRunner.AppHost host, String list, String text) throws Exception {
        RecyclerView rv = (RecyclerView) host.find(list);
        // Called only for its layout side effect; the rows searched below are just the laid-out
        // children, so a row beyond the 1920-pixel height is not found.
        shows(rv, text);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (find(rv.getChildAt(i), text) != null) {
                // The adapter position is read from the child rather than using the loop index,
                // because a child's index in the RecyclerView need not equal its adapter position.
                run(host, "item " + list + " " + rv.getChildAdapterPosition(rv.getChildAt(i)));
                return;
            }
        }
        throw new AssertionError("no row showing " + text + "\n" + host.screen());
    }

    /** Taps the child view of the first row of the list on a tab's page. */
    static void tapInPage(AppRunner.AppHost host, View page, String child) {
        RecyclerView rv = page.findViewById(R.id.rv_recycler_view);
        // The empty text matches nothing in particular; the call only lays the list out so that
        // position 0 has a view holder.
        shows(rv, "");
        // The child id is resolved from its resource name at run time; if the first row or that
        // child is absent, the chained calls throw a NullPointerException.
        int id = rv.getResources().getIdentifier(child, "id", rv.getContext().getPackageName());
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(id).performClick();
        // Waiting lets the screen opened by the click come to the top before the caller checks it.
        host.waitIdle();
    }

    /** Opens the follow-up tool "pick" of the chat's common tools (随访 menu). */
    static void chatFollowUpTool(AppRunner.AppHost host, int pick) throws Exception {
        // Each step goes through run so a missing menu row fails with the screen; the tests pass 5
        // to reach the summary screen.
        run(host, "tap tv_cygj");
        run(host, "item view_recycler 1");
        run(host, "item view_recycler " + pick);
    }

    /** The view of the fragment at index of a two-tab screen, its pages laid out and loaded. */
    static View page(AppRunner.AppHost host, java.util.List<Fragment> fragments, int index) {
        // Lays out the whole decor view so the tab fragments create and place their views, then
        // waits for their loading; getView is null for a fragment whose view was never created.
        shows(host.top().getWindow().getDecorView(), "");
        host.waitIdle();
        return fragments.get(index).getView();
    }

    @Test
    public void planFromTemplateAndOftenUsedContentAreListed() throws Exception {
        AppRunner.AppHost host = openCentre();
        // In the plan list, btn_commit opens a chooser whose row 1 leads to the template library
        // and row 0 to a hand-written plan.
        host.command("tap tv_sfjh");
        assertEquals(MyFollowupPlanActivity.class, host.top().getClass());
        host.command("tap btn_commit");
        host.command("item view_recycler 1");
        assertEquals(FollowupPlanTemplateLibraryActivity.class, host.top().getClass());
        assertNotNull(host.find("高血压随访计划"));
        // Ticks the first template and confirms it, which copies it into the doctor's own plans.
        host.command("tap iv_check");
        host.command("tap tv_title_right");
        assertEquals(MyFollowupPlanActivity.class, host.top().getClass());
        assertNotNull(host.find("高血压随访计划"));
        // A TEMPLATE_ID on a row owned by staff 1001 shows the plan came from the library rather
        // than being typed.
        assertNotNull(host.backend.getStore().find("followUpPlans", r ->
                "1001".equals(Store.str(r, "STAFF_ID")) && r.has("TEMPLATE_ID")));

        // A plan written by hand, with its base time.
        host.command("tap btn_commit");
        // Row 0 of the chooser opens the form for a plan written by hand; the type, title, base
        // time, price, length and introduction are filled in that order.
        host.command("item view_recycler 0");
        host.command("tap tv_type");
        host.command("item view_recycler 0");
        host.command("type et_title 糖尿病随访计划");
        host.command("tap tv_bt");
        host.command("tap tv_select_confirm"); // the wheel's default, 末次月经
        host.command("tap tv_price");
        host.command("type ace_price 50");
        host.command("tap tv_select_confirm");
        host.command("type et_timeLen 30");
        host.command("type et_introduce 控制血糖，每月复查");
        host.command("tap tv_title_right");
        assertEquals(MyFollowupPlanActivity.class, host.top().getClass());
        assertNotNull(host.find("糖尿病随访计划"));
        // The wheel's default base time is stored as type "4"; if the wheel's default option
        // changes, this value changes with it.
        assertEquals("4", Store.str(host.backend.getStore().find("followUpPlans", "TITLE", "糖尿病随访计划"), "BASE_TIME_TYPE"));

        // Back to the centre, so the chat screen started next is opened from it and returns to it.
        host.command("back");

        // From a patient's chat: the library's plan is added again, listed, and sent to the patient.
        IMExtraBean patient = patient();
        // The chat screen is started directly with the extras a chat passes; with IS_SEND_KEY set,
        // confirming on this screen sends the ticked plan to the patient.
        host.top().startActivity(new Intent(host.top(), FollowupPlanForChatActivity.class)
                .putExtra("TARGET_ID", "201").putExtra("IS_SEND_KEY", true).putExtra("IM_EXTRA_KEY", patient));
        host.waitIdle();
        assertEquals(FollowupPlanForChatActivity.class, host.top().getClass());
        host.command("tap btn_commit");
        assertEquals(FollowupPlanTemplateLibraryActivity.class, host.top().getClass());
        // Ticks the iv_check at index 2, a different template from the one ticked before, so its
        // title can be told apart in the list.
        run(host, "tap iv_check 2");
        host.command("tap tv_title_right");
        assertEquals(FollowupPlanForChatActivity.class, host.top().getClass());
        assertNotNull(host.find("术后康复随访"));
        host.command("tap iv_cb");
        host.command("tap tv_title_right");
        // After sending, the screen closes back to the centre; one followUpRecords row and a task
        // for user 201 are written.
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals(FollowUpCenterActivity.class, host.top().getClass());
        assertEquals(1, host.backend.getStore().table("followUpRecords").size());
        assertEquals("201", Store.str(host.backend.getStore().table("followUpTasks").get(0), "USER_ID"));
        host.command("tap tv_sfjh");
        host.command("tap tv_see"); // the plan just sent (newest first): its patient, with the age
        // The age is matched by \d+ so the check does not depend on the current date; the name and
        // sex "1", shown as 男, come from the handed-over patient.
        assertTrue(host.screen(), ((TextView) host.find("tv_time")).getText().toString().matches("陈明 +男 +\\d+岁"));
        host.command("back");
        host.command("back");

        // The care reminder list adds an often-used phrase that is then listed.
        host.command("tap tv_gxtx");
        assertEquals(OftenUserListActivity.class, host.top().getClass());
        host.command("tap btn_commit");
        assertEquals(AddOftenUseContentActivity.class, host.top().getClass());
        host.command("type ed_conxt 饭后散步半小时");
        host.command("tap tv_title_right");
        assertEquals(OftenUserListActivity.class, host.top().getClass());
        assertNotNull(host.find("饭后散步半小时"));
    }

    @Test
    public void emptyPlanSummaryAndContentAreRefused() throws Exception {
        AppRunner.AppHost host = openCentre();
        host.command("tap tv_sfjh");
        host.command("tap btn_commit");
        host.command("item view_recycler 0");
        assertEquals(CreateFollowUpPlanActivity.class, host.top().getClass());
        // The form checks its fields in order: the plan type is refused first, then the name once
        // a type is chosen.
        host.command("tap tv_title_right");
        assertEquals("请选择计划类型", ShadowToast.getTextOfLatestToast());
        host.command("tap tv_type");
        host.command("item view_recycler 0");
        host.command("tap tv_title_right");
        assertEquals("请输入计划名称", ShadowToast.getTextOfLatestToast());
        // Row 3 of the add menu opens the care reminder screen, which refuses an empty reminder
        // and stays open.
        run(host, "tap v_add2");
        host.command("item view_recycler 3");
        host.command("tap tv_title_right");
        assertEquals("请输入关心提醒", ShadowToast.getTextOfLatestToast());
        assertEquals(CareReminderActivity.class, host.top().getClass());
        // Two backs leave the reminder screen and the plan form for the plan list.
        host.command("back");
        host.command("back");

        host.command("tap btn_commit");
        host.command("item view_recycler 1");
        // Confirming the library with no template ticked is refused.
        host.command("tap tv_title_right");
        assertEquals("请选择模板", ShadowToast.getTextOfLatestToast());
        host.command("back");
        host.command("back");

        host.command("tap tv_gxtx");
        host.command("tap btn_commit");
        host.command("tap tv_title_right");
        assertEquals("请输入常用语", ShadowToast.getTextOfLatestToast());
        assertEquals(AddOftenUseContentActivity.class, host.top().getClass());
        host.command("back");

        // The summary is written from a patient's chat, which hands over the patient.
        IMExtraBean patient = patient();
        // The summary screen is started with the patient's extras as a chat would; submitting an
        // empty summary is refused and writes nothing.
        host.top().startActivity(new Intent(host.top(), SummaryActivity.class)
                .putExtra("TARGET_ID", "201")
                .putExtra("IM_EXTRA_KEY", patient));
        host.waitIdle();
        assertEquals(SummaryActivity.class, host.top().getClass());
        host.command("tap tv_submit");
        assertEquals("请将必填项填写完成", ShadowToast.getTextOfLatestToast());
        assertEquals(1, host.backend.getStore().table("followUpSummaries").size()); // the seeded one
    }

    @Test
    public void modifiedPlanArticleQuestionnaireSummaryAndHistory() throws Exception {
        AppRunner.AppHost host = openCentre();
        // The same Store instance serves the whole test, so counts read at the end include every
        // step before.
        Store store = host.backend.getStore();

        // An article and a questionnaire of the hospital's libraries become the doctor's own.
        run(host, "tap tv_jhwz");
        assertEquals(MyArticleActivity.class, host.top().getClass());
        run(host, "tap btn_commit");
        assertEquals(MyArticleTemplateActivity.class, host.top().getClass());
        run(host, "tap iv_item_check");
        run(host, "tap tv_title_right");
        assertEquals(MyArticleActivity.class, host.top().getClass());
        // The picked article template is now listed under the doctor's own articles.
        assertTrue(shows(host.find("rv_recycler_view"), "术后伤口护理须知"));
        run(host, "tap tv_info");
        assertEquals(FollowUpPlanArticleContentActivity.class, host.top().getClass());
        // The article is shown by loading HTML data into the WebView; the shadow keeps the last
        // data so its text can be checked.
        assertTrue(shadowOf((WebView) host.find("wv_webView")).getLastLoadDataWithBaseURL().data.contains("保持伤口清洁干燥"));
        run(host, "back");
        run(host, "back");
        run(host, "tap tv_dcb");
        assertEquals(QuestionnaireActivity.class, host.top().getClass());
        run(host, "tap btn_commit");
        assertEquals(QuestionnaireTemplateActivity.class, host.top().getClass());
        run(host, "tap iv_item_check");
        run(host, "tap tv_title_right");
        assertEquals(QuestionnaireActivity.class, host.top().getClass());
        assertTrue(shows(host.find("rv_recycler_view"), "术后康复情况调查表"));
        run(host, "back");

        // A plan from the template library, renamed and given the questionnaire in its first task ...
        run(host, "tap tv_sfjh");
        run(host, "tap btn_commit");
        run(host, "item view_recycler 1");
        run(host, "tap iv_check");
        run(host, "tap tv_title_right");
        assertEquals(MyFollowupPlanActivity.class, host.top().getClass());
        run(host, "tap tv_see");
        assertEquals(FollowupPlanDetailActivity.class, host.top().getClass());
        run(host, "tap tv_detail");
        assertEquals(FollowupPlanTitleDetailActivity.class, host.top().getClass());
        assertTrue(shows(host.find("rv_list"), "天")); // a task's day: 后7 天
        run(host, "tap tv_title_right");
        // Row 0 of the title-bar menu opens the plan's edit screen.
        run(host, "item view_recycler 0");
        assertEquals(FollowupPlanModifyActivity.class, host.top().getClass());
        run(host, "type et_title 高血压随访计划（修订）");
        // Row 0 of the add menu picks a questionnaire for the task, the one the doctor made their
        // own above.
        run(host, "tap v_add2");
        run(host, "item view_recycler 0");
        assertEquals(ChooseQuestionnaireActivity.class, host.top().getClass());
        run(host, "tap iv_cb");
        run(host, "tap tv_title_right");
        assertTrue(shows(host.find("rv_list"), "术后康复情况调查表"));
        // ... and an often-used phrase as its care reminder (in place of the template's)
        run(host, "tap v_add2");
        run(host, "item view_recycler 3");
        assertEquals(CareReminderActivity.class, host.top().getClass());
        // The often-used list offers its first phrase, which becomes the plan's care reminder.
        run(host, "tap tv_often_use");
        run(host, "tap tv_use");
        run(host, "tap tv_title_right");
        assertTrue(shows(host.find("rv_list"), "请按时服药，有不适及时联系。"));
        // Saving the edit returns to the plan list under the new title.
        run(host, "tap tv_title_right");
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MyFollowupPlanActivity.class, host.top().getClass());
        assertTrue(shows(host.find("rv_recycler_view"), "高血压随访计划（修订）"));
        // The plan's tasks are stored as a single string field, so the questionnaire's title is
        // found by a substring check.
        assertTrue(Store.str(store.find("followUpPlans", "TITLE", "高血压随访计划（修订）"), "HID_TASK_ITEM_DATAS")
                .contains("术后康复情况调查表"));
        run(host, "back");
        run(host, "back");

        // From the patient's follow-up history: the plan, the article and the questionnaire are sent;
        // the left list shows the tasks (the plan's new care reminder among them), the right one the plan.
        run(host, "tap rb_patient");
        // Rows are found by their text because the positions of groups and patients depend on the
        // seeded data.
        tapRowShowing(host, "recycler_patient", "高血压");
        tapRowShowing(host, "recycler_patient", "陈明");
        assertEquals(NewPatientSuccessfulActivity.class, host.top().getClass());
        run(host, "tap tv_follow_his");
        assertEquals(FollowUpHisActivity.class, host.top().getClass());
        // The history activity is kept because the screens opened from it change the top; its
        // fragments are read after the sends.
        FollowUpHisActivity his = (FollowUpHisActivity) host.top();
        run(host, "tap tv_follow_his");
        // On the history screen's menu, row 0 sends a plan, row 1 an article and row 3 a
        // questionnaire; each screen returns here after sending.
        run(host, "item view_recycler 0");
        assertEquals(FollowupPlanForChatActivity.class, host.top().getClass());
        run(host, "tap iv_cb");
        run(host, "tap tv_title_right");
        run(host, "tap tv_follow_his");
        run(host, "item view_recycler 1");
        assertEquals(ChooseArticleForChatActivity.class, host.top().getClass());
        run(host, "tap iv_cb");
        run(host, "tap tv_title_right");
        run(host, "tap tv_follow_his");
        run(host, "item view_recycler 3");
        assertEquals(ChooseQuestionnaireForChatActivity.class, host.top().getClass());
        run(host, "tap iv_cb");
        run(host, "tap tv_title_right");
        assertEquals(FollowUpHisActivity.class, host.top().getClass());
        View tasks = page(host, his.getMFragments(), 0);
        // Each text is also the assertion message, so a failure names the missing item.
        for (String text : new String[]{"患教文章：", "术后伤口护理须知", "术后康复情况调查表", "请按时服药，有不适及时联系。"}) {
            assertTrue(text, shows(tasks, text));
        }
        assertTrue(shows(page(host, his.getMFragments(), 1), "高血压随访计划（修订）"));
        assertTrue(shows(page(host, his.getMFragments(), 1), "就诊日期：")); // the plan's base time
        // Counts every followUpTasks row of user 201 after the three sends; a task added or lost
        // anywhere changes it from 5.
        assertEquals(5, store.filter("followUpTasks", t -> "201".equals(Store.str(t, "USER_ID"))).size());
        run(host, "back");
        run(host, "back");
        // Another patient's history lists none of them.
        tapRowShowing(host, "recycler_patient", "复诊随访");
        tapRowShowing(host, "recycler_patient", "赵强");
        run(host, "tap tv_follow_his");
        his = (FollowUpHisActivity) host.top();
        // Another patient's history does not show the sent article, so sends are kept per patient.
        assertFalse(shows(page(host, his.getMFragments(), 0), "术后伤口护理须知"));
        run(host, "back");
        run(host, "back");
        run(host, "tap rb_work"); // the article sent, not yet read
        run(host, "item recycler_work 1");
        run(host, "tap tv_jhwz");
        // The article list shows a read count of 0 for the article just sent.
        assertTrue(shows(host.find("rv_recycler_view"), "0已读"));
        run(host, "back");
        run(host, "back");

        // The rehabilitation consultation's chat, from 团队订单: a summary saved as a template, used
        // for the next summary, which then shows in the patient's summary history.
        run(host, "tap rb_mine");
        run(host, "tap tv_tddd");
        // Opens the first team order; its status tip leads to the consultation's chat.
        run(host, "item rv_recycler_view 0");
        run(host, "tap tv_status_tips"); // 问诊
        assertEquals(ChatActivity.class, host.top().getClass());
        chatFollowUpTool(host, 5);
        assertEquals(SummaryActivity.class, host.top().getClass());
        // The date and visit pickers are confirmed with their default values, which the summary
        // requires.
        run(host, "tap rl_cy_date");
        run(host, "tap tv_confirm");
        run(host, "tap rl_sfqj");
        run(host, "tap tv_confirm");
        run(host, "tap tv_confirm");
        run(host, "type tv_dis 腰椎间盘突出术后");
        run(host, "type tv_kfqk 可下地行走");
        run(host, "type tv_kfjy 坚持康复训练");
        // Saving the summary as a template asks for a title and refuses an empty one.
        run(host, "tap tv_add_often_r");
        run(host, "tap tv_commit");
        assertEquals("标题必填", ShadowToast.getTextOfLatestToast());
        run(host, "type tv_content 腰椎术后小结");
        run(host, "tap tv_commit");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Back leaves the summary screen for the chat, so the tool is opened again to use the
        // saved template.
        run(host, "back");
        chatFollowUpTool(host, 5);
        run(host, "tap tv_choose_mr");
        assertEquals(SummaryTemplateActivity.class, host.top().getClass());
        SummaryTemplateActivity templates = (SummaryTemplateActivity) host.top();
        View tpl = page(host, templates.getMFragments(), 0);
        assertTrue(shows(tpl, "腰椎术后小结"));
        // Uses the first template on the templates page, which opens the choice of sections to
        // copy.
        tapInPage(host, tpl, "item_use");
        assertEquals(SummaryForSecActivity.class, host.top().getClass());
        // Committing with no section ticked is refused; ticking all then copies every section.
        run(host, "tap btn_commit");
        assertEquals("请最少选择一项", ShadowToast.getTextOfLatestToast());
        run(host, "tap cb_sec_all"); // the refused commit left every section as it was
        run(host, "tap btn_commit");
        assertEquals(SummaryActivity.class, host.top().getClass());
        // The field filled from the template proves the copy reached the summary form.
        assertEquals("坚持康复训练", ((TextView) host.find("tv_kfjy")).getText().toString());
        run(host, "tap tv_submit");
        assertEquals(ChatActivity.class, host.top().getClass());
        chatFollowUpTool(host, 5);
        run(host, "tap tv_choose_mr");
        templates = (SummaryTemplateActivity) host.top();
        // Page 1 of the template screen lists the patient's submitted summaries with their
        // diagnosis.
        assertTrue(shows(page(host, templates.getMFragments(), 1), "出院诊断：腰椎间盘突出术后"));
        // The summaries table grows by two rows during this test.
        assertEquals(3, store.table("followUpSummaries").size()); // with the seeded one
    }

    @Test
    public void unpickedTemplatesAndEmptyEditsAreRefused() throws Exception {
        AppRunner.AppHost host = openCentre();
        run(host, "tap tv_jhwz");
        run(host, "tap btn_commit");
        // Confirming the article library with nothing ticked is refused and the library stays
        // open.
        run(host, "tap tv_title_right");
        assertEquals("请选择一个模板", ShadowToast.getTextOfLatestToast());
        assertEquals(MyArticleTemplateActivity.class, host.top().getClass());
        run(host, "back");
        run(host, "back");
        run(host, "tap tv_dcb");
        run(host, "tap btn_commit");
        // The questionnaire screen shows the same refusal text, so the toast is reset first;
        // otherwise the article screen's toast would satisfy the check.
        ShadowToast.reset();
        run(host, "tap tv_title_right");
        assertEquals("请选择一个模板", ShadowToast.getTextOfLatestToast());
        assertEquals(QuestionnaireTemplateActivity.class, host.top().getClass());
        // No collect row was written by either refusal.
        assertEquals(0, host.backend.getStore().table("staffCollects").size());
        run(host, "back");
        run(host, "back");

        // Editing a plan: an emptied name is refused.
        run(host, "tap tv_sfjh");
        run(host, "tap btn_commit");
        run(host, "item view_recycler 1");
        run(host, "tap iv_check");
        run(host, "tap tv_title_right");
        run(host, "tap tv_see");
        run(host, "tap tv_detail");
        run(host, "tap tv_title_right");
        run(host, "item view_recycler 0");
        assertEquals(FollowupPlanModifyActivity.class, host.top().getClass());
        // Typing with no text clears the title field.
        run(host, "type et_title");
        run(host, "tap tv_title_right");
        assertEquals("请输入计划名称", ShadowToast.getTextOfLatestToast());
        // The refused save leaves the stored title as the template's; staff 1001 owns only this
        // plan, so find returns it.
        assertEquals("高血压随访计划", Store.str(host.backend.getStore().find("followUpPlans",
                r -> "1001".equals(Store.str(r, "STAFF_ID"))), "TITLE"));
    }
}
