/*
 * Opens the SDK activity with the invoke extra and checks the options prompt it shows: its labels,
 * the visibility set by prompt options, the unread-chat badge, a tap on report bug and a tap
 * outside. Each test starts the SDK first. invoke() builds a new activity on every call, so find()
 * always reads the latest one. tearDown turns every prompt option back on.
 */
package com.instabug.library.invocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.instabug.library.Instabug;
import com.instabug.library.InstabugActivity;
import com.instabug.library.R;
import com.instabug.library.bugreporting.BugReportingController;
import com.instabug.library.bugreporting.model.Bug;
import com.instabug.library.bugreporting.presenter.BugReportFragment;
import com.instabug.library.messaging.cache.ChatsCacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InvocationFragmentTest {
	private InstabugActivity activity;

	@Before
	public void setUp() {
		Instabug.start((Application) RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		Instabug.setPromptOptionsEnabled(true, true, true);
	}

	private void invoke() {
		// With EXTRA_INVOKE set to true, the activity opens on the options screen that the tests
		// below inspect.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstabugActivity.class).putExtra(InstabugActivity.EXTRA_INVOKE, true);
		activity = Robolectric.buildActivity(InstabugActivity.class, intent).setup().get();
	}

	private View find(int id) {
		return activity.findViewById(id);
	}

	@Test
	public void showsTheOptionsAndAReportBugTapStartsABugReport() {
		invoke();
		assertEquals("Talk to us", ((TextView) find(R.id.instabug_option_talk_to_us_text)).getText().toString());
		assertEquals(View.VISIBLE, find(R.id.instabug_option_send_feedback).getVisibility());
		// branding shows once: in the screen, not in the activity footer
		assertEquals(View.GONE, find(R.id.instabug_pbi_footer).getVisibility());

		// Tapping report bug must start a bug of type BUG on the controller and put a
		// BugReportFragment in the fragment container.
		find(R.id.instabug_option_report_bug).performClick();
		assertEquals(Bug.Type.BUG, BugReportingController.getInstance().getBug().getType());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.instabug_fragment_container) instanceof BugReportFragment);
	}

	@Test
	public void promptOptionsHideChatsAndFeedback() {
		// Judging by the visibilities asserted below, the three flags map to talk to us, report
		// bug and send feedback, in that order.
		Instabug.setPromptOptionsEnabled(false, true, false);
		invoke();
		assertEquals(View.GONE, find(R.id.instabug_option_talk_to_us).getVisibility());
		assertEquals(View.VISIBLE, find(R.id.instabug_option_report_bug).getVisibility());
		assertEquals(View.GONE, find(R.id.instabug_option_send_feedback).getVisibility());
	}

	@Test
	public void unreadBadgeShowsOnlyAnUnreadCount() {
		// A cached chat with zero unread messages leaves the badge hidden. Putting the same chat
		// id again with 3 unread, then opening a fresh activity, shows the badge with the text 3.
		ChatsCacheManager.putChat(new ChatsCacheManager.Chat("chat-1", 0));
		invoke();
		assertEquals(View.GONE, find(R.id.instabug_inbox_messages_count).getVisibility());

		ChatsCacheManager.putChat(new ChatsCacheManager.Chat("chat-1", 3));
		invoke();
		TextView badge = (TextView) find(R.id.instabug_inbox_messages_count);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());
	}

	@Test
	public void tapOutsideTheOptionsCloses() {
		invoke();
		// The dialog container stands for the area outside the options; clicking it finishes the
		// activity.
		find(R.id.instabug_invocation_dialog_container).performClick();
		assertTrue(activity.isFinishing());
	}
}
