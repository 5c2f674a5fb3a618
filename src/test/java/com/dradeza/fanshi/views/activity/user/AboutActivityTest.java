/*
 * Checks the about and feedback screens. The first test reads the version label and checks that
 * the rating row opens the in-app web page with a title and a rating URL. The second runs the
 * feedback form through its empty and too-short checks, then sends a valid message and finds it
 * recorded by the test server.
 */
package com.dradeza.fanshi.views.activity.user;

import android.content.Intent;
import android.widget.TextView;

import com.dradeza.fanshi.AppTest;
import com.dradeza.fanshi.R;
import com.dradeza.fanshi.views.activity.pay.HelpH5Activity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutActivityTest extends AppTest {

    @Test
    public void aboutShowsTheVersionAndOpensTheRatingPage() throws Exception {
        // Started without signing in, so this check does not depend on a session.
        AboutActivity about = start(AboutActivity.class, null);
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        click(about, R.id.pingfenL);
        Intent rating = shadowOf(about).getNextStartedActivity();
        assertEquals(HelpH5Activity.class.getName(), rating.getComponent().getClassName());
        assertEquals("应用评分", rating.getStringExtra("title"));
        assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.dradeza.fanshi", rating.getStringExtra("url"));
    }

    @Test
    public void feedbackOfTenToTwoHundredCharactersIsSent() throws Exception {
        signIn("13800135678", "123456").finish();
        FadeBackActivity feedback = start(FadeBackActivity.class, null);
        click(feedback, R.id.commit_advice);
        assertEquals("请输入你的意见", lastToast());
        // A three-character message is rejected with the inline error label, and the screen stays
        // open instead of sending.
        type(feedback, R.id.your_advice, "太短了");
        click(feedback, R.id.commit_advice);
        assertTrue(shown(feedback.findViewById(R.id.error_tips)));
        assertFalse(feedback.isFinishing());

        type(feedback, R.id.your_advice, "希望可以按专业筛选学长学姐");
        click(feedback, R.id.commit_advice);
        waitFor(feedback::isFinishing);
        assertEquals("提交成功", lastToast());
        // The test server keeps each feedback it receives in order, and this is the only one sent.
        assertEquals("希望可以按专业筛选学长学姐", server.feedbacks.get(0).getString("message"));
    }
}
