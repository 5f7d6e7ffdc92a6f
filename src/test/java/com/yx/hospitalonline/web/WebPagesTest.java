/*
 * Two Robolectric tests check how the app shows web pages and rich text, with the main looper
 * paused. The first starts the whole app through AppRunner.AppHost, taps views by id or by their
 * visible text, and checks the URL and title that SCWebViewActivity shows. The second opens
 * RichTextActivity directly, passing title and HTML extras, and checks the exact HTML that the
 * activity hands to its WebView.
 */
package com.yx.hospitalonline.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.R;
import com.yx.hospitalonline.RichTextActivity;
import com.yx.hospitalonline.ui.SCWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** J26: web pages and rich text. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WebPagesTest {

    @Test
    public void agreementLinkOpensItsWebPage() throws Exception {
        // A first start: the agreements are not accepted yet (the preferences cache outlives
        // earlier tests of this JVM).
        SPUtils.getInstance("login_data").clear();
        AppRunner.AppHost host = AppRunner.AppHost.start();
        // In PAUSED looper mode, work posted while the app starts stays queued until the looper
        // idles, so this wait must come before the first tap.
        host.waitIdle();
        host.command("tap tv_xy");
        assertEquals(SCWebViewActivity.class, host.top().getClass());
        ViewGroup content = host.top().findViewById(R.id.ll_content);
        // The WebView is taken by position, as the last child of ll_content, not by id. The cast
        // fails if another view is added after it.
        WebView page = (WebView) content.getChildAt(content.getChildCount() - 1);
        // Only the end of the path is checked, so the host part of the loaded URL can change
        // without breaking the test.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/doctor.html"));
        TextView title = host.top().findViewById(R.id.titleView).findViewById(R.id.tv_title);
        assertEquals("用户协议", title.getText().toString());
        // agreed: the login screen's tips link to the privacy policy
        host.command("back"); // the page's 加载中
        host.command("back");
        host.command("tap tv_ok");
        host.command("tap 《隐私权政策》");
        // The title is looked up again on the new top activity, because the earlier view belongs
        // to the page that was closed.
        title = host.top().findViewById(R.id.titleView).findViewById(R.id.tv_title);
        assertEquals("隐私权政策", title.getText().toString());
    }

    @Test
    public void richTextBreaksLongParagraphs() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RichTextActivity.class)
                .putExtra(RichTextActivity.TITLE, "说明书")
                .putExtra(RichTextActivity.CONTENT, "<p>一段很长的说明</p>");
        // setup() runs create, start and resume, so the page has been loaded by the time it is
        // read.
        RichTextActivity activity = Robolectric.buildActivity(RichTextActivity.class, intent).setup().get();
        WebView page = activity.findViewById(R.id.wv_webView);
        // The expected string shows the paragraph gaining the word-break:break-all style. The test
        // compares it with the exact data passed to loadDataWithBaseURL.
        assertEquals("<p style=\"word-break:break-all\">一段很长的说明</p>",
                shadowOf(page).getLastLoadDataWithBaseURL().data);
    }
}
