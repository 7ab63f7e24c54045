/*
 * Walks the more screen as a user would. Each of the first three rows must open the about screen
 * with its own title and its own bundled HTML asset, and the fourth row opens the feedback form. A
 * send while logged out starts the login screen for a result; the test runs that screen and hands
 * its result back. The stub server must then hold one new feedback row owned by the user who
 * logged in, and a later send with an empty title must add nothing.
 */
package com.alvatia.fast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.alvatia.fast.framework.ErrorMapping;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The "more" screen opens the three about pages and the feedback form (login first when logged out). */
public class FeedbackAboutJobTest extends AppTestSupport {

	@Test
	public void aboutPagesThenFeedbackAfterLogin() throws IOException {
		OtherActivity other = open(OtherActivity.class);
		// The three arrays line up by index: row i must open the about screen with title i and
		// asset page i.
		int[] rows = { R.id.about1_layout, R.id.about2_layout, R.id.about3_layout };
		int[] titles = { R.string.about_company, R.string.about_soft, R.string.contact_us };
		String[] pages = { "aboutCompany.html", "aboutSoft.html", "ContactUs.html" };
		for (int i = 0; i < 3; i++) {
			tap(other, rows[i]);
			AboutActivity about = follow(other, AboutActivity.class);
			assertEquals(about.getString(titles[i]), text(about, R.id.title));
			WebView page = about.findViewById(R.id.about_content);
			assertEquals("file:///android_asset/" + pages[i], shadowOf(page).getLastLoadedUrl());
			// Reading one byte proves the asset exists and is not empty, since read returns -1 at
			// the end of a stream.
			assertTrue(app.getAssets().open(pages[i]).read() >= 0);
		}

		tap(other, R.id.about4_layout);
		FeedBackActivity feedback = follow(other, FeedBackActivity.class);
		type(feedback, R.id.submissions_title, "建议");
		type(feedback, R.id.submissions_edit, "希望能按类别筛选任务");
		click(feedback, R.id.submissions_send);
		ShadowActivity.IntentForResult asked = shadowOf(feedback).getNextStartedActivityForResult();
		assertEquals(AuthrityActivity.class.getName(), asked.intent.getComponent().getClassName());
		AuthrityActivity auth = Robolectric.buildActivity(AuthrityActivity.class, asked.intent).setup().get();
		type(auth, R.id.user_name, "wangwu");
		type(auth, R.id.user_password, PASSWORD);
		click(auth, R.id.submitlogin);
		waitFor(auth::isFinishing);
		// Counted just before the login result is handed back, so the checks below see only the
		// row that this send adds.
		int before = server.feedback.size();
		shadowOf(feedback).receiveResult(asked.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
		waitForToast("您的意见已反馈");
		assertEquals(before + 1, server.feedback.size());
		assertEquals("希望能按类别筛选任务", server.feedback.get(before).content);
		assertEquals("wangwu", server.users.stream().filter(u -> u.id == server.feedback.get(before).userId)
				.findFirst().get().username);

		// With the title emptied, the send must fail with the message mapped to code 500 and leave
		// the count unchanged.
		type(feedback, R.id.submissions_title, "");
		click(feedback, R.id.submissions_send);
		waitForToast(ErrorMapping.getInstance().get(500));
		assertEquals(before + 1, server.feedback.size());
	}
}
