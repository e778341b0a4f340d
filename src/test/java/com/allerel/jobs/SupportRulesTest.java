/*
 * Robolectric tests of the limits on feedback and of reply read-state, run against the stub shop
 * server. They reuse the static helpers of `SupportJobsTest`, so the app, login and screen order
 * are the same as in that class. Each test checks both the screen (a toast, a button's enabled
 * state, a badge's visibility) and the server's record of the user's feedback. `seeded` picks the
 * server's pre-seeded feedback entry.
 */
package com.allerel.jobs;

import android.view.View;
import android.widget.EditText;

import com.allerel.R;
import com.allerel.gui.fragment.FeedbackFragment;
import com.allerel.gui.fragment.SettingFragment;
import com.allerel.gui.fragment.feedback.FeedbackDetail;
import com.allerel.gui.fragment.feedback.FeedbackEdit;
import com.allerel.gui.fragment.feedback.FeedbackList;
import com.allerel.host.AppHost;
import com.allerel.stubserver.ShopSupport;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static com.allerel.jobs.SupportJobsTest.click;
import static com.allerel.jobs.SupportJobsTest.find;
import static com.allerel.jobs.SupportJobsTest.me;
import static com.allerel.jobs.SupportJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the support jobs rest on: what feedback the app and the server take, and replies read once opened. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class SupportRulesTest {

    /** Empty text is stopped by the app; text over 500 characters by the server, whose message shows. Neither is kept. */
    @Test
    public void feedbackNeedsTextOfAtMost500Characters() {
        SupportJobsTest.profileTab();
        open(R.id.parSetting, SettingFragment.class);
        View edit = open(R.id.parFeedback, FeedbackEdit.class);
        // Records how many feedback entries the server holds so the end can show that neither
        // rejected send was stored.
        int held = ShopSupport.feedbacks(me()).size();
        // Commits with the text left empty; the app itself must refuse with a toast.
        edit.findViewById(R.id.commit).performClick();
        AppHost.advance(1000);
        assertEquals("请填写意见", AccountJobsTest.toast());
        SupportJobsTest.back();
        // Switches to the older form, reached from Settings after `back()`.
        View form = open(R.id.fragment_setting_feedback, FeedbackFragment.class);
        EditText text = (EditText) form.findViewById(R.id.feedback_edit_text);
        // Text of only spaces must leave the save button disabled.
        text.setText("   ");
        assertFalse(form.findViewById(R.id.profile_setting_save_button).isEnabled());
        // Builds 501 copies of one character: `new char[501]` is 501 NUL characters, and `replace`
        // turns each into that character. This is one over the server's 500 limit, so the app
        // sends it and the server's message appears as the toast.
        text.setText(new String(new char[501]).replace('\0', '慢'));
        form.findViewById(R.id.profile_setting_save_button).performClick();
        AppHost.advance(1500);
        assertEquals("反馈内容不能超过500字", AccountJobsTest.toast());
        assertEquals(held, ShopSupport.feedbacks(me()).size());
    }

    /** An answered feedback shows its reply, marked unread until its detail is opened, which the server records. */
    @Test
    public void answeredFeedbackIsReadOnceOpened() {
        // The older profile page from `profileFromReturns` is the one with the `parFeedback` entry
        // to the list.
        SupportJobsTest.profileFromReturns();
        View list = open(R.id.parFeedback, FeedbackList.class);
        // Reads the server's pre-seeded answered feedback before opening it, so its starting
        // `read` flag decides the expected badge.
        JsonObject answered = seeded(ShopSupport.feedbacks(me()));
        View row = find(list, "感谢建议，夜间模式已在排期中。");
        while (row.findViewById(R.id.tv4) == null) row = (View) row.getParent();
        // The marker must be hidden if the server already records the feedback as read, and shown
        // if not.
        assertEquals(answered.get("read").getAsBoolean() ? View.GONE : View.VISIBLE, row.findViewById(R.id.tv4).getVisibility());
        click(list, "希望增加夜间模式");
        assertEquals(FeedbackDetail.class, AppHost.top().getClass());
        assertTrue(AppHost.texts(AppHost.top().getView()).containsAll(java.util.Arrays.asList("客服回复", "感谢建议，夜间模式已在排期中。")));
        // Opening the detail must make the server record the entry as read.
        assertTrue(seeded(ShopSupport.feedbacks(me())).get("read").getAsBoolean());
    }

    private static JsonObject seeded(List<JsonObject> all) {
        // Finds the entry whose `feedbackId` is "1", or returns null if there is none.
        for (JsonObject f : all) if (f.get("feedbackId").getAsString().equals("1")) return f;
        return null;
    }
}
