/*
 * Drives the comment list and comment-writing screens under Robolectric against the Backend, whose
 * data the tests read and change. The list test loads the first page, pages through the footer
 * until its text reports no more, and checks that the write button sends a logged-out user to SMS
 * login and a logged-in one to the write screen with their uid. It then reopens the list with no
 * active network and loads through the footer. The write test checks the rating label, the refusal
 * of empty text, the refusal until Backend.contacts holds the "uid|pid" pair, and a submit that
 * finishes with RESULT_OK.
 */
package com.welrerio.life.module.comment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welrerio.life.R;
import com.welrerio.life.TestApp;
import com.welrerio.life.backend.Backend;
import com.welrerio.life.module.comment.entity.ServerComment;
import com.welrerio.life.module.personal.user.loginstep.InputSmsCodeActivity;
import com.welrerio.life.module.utils.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.get();
	}

	@Test
	public void listShowsCommentsNewestFirstAndOpensWriting() {
		UserCommentListActivity a = Robolectric.buildActivity(UserCommentListActivity.class,
				new Intent().putExtra("pid", "1")).setup().get();
		ListView list = a.findViewById(R.id.list_comment_list);
		// The adapter is set only once the background request has answered; until idles the main
		// looper for up to 15 seconds before failing.
		TestApp.until(() -> list.getAdapter() != null);
		assertEquals("做饭很好吃，打扫也干净", ((ServerComment) list.getItemAtPosition(0)).getContent());
		assertEquals("小跑用户", ((ServerComment) list.getItemAtPosition(1)).getName());

		TestApp.click(a.findViewById(R.id.rLayout_footView));
		TextView foot = a.findViewById(R.id.txt_list_foot);
		// The footer click asks for the next page, and its text changes once the Backend has no
		// further comments for pid "1".
		TestApp.until(() -> "暂无更多评论".equals(foot.getText().toString()));

		PrefUtil pref = PrefUtil.getInstance(a);
		// The login flag is written to PrefUtil before each click, so the same button is routed
		// first to SMS login and then, with a uid set, to the write screen.
		pref.setLogined(false);
		TestApp.click(a.findViewById(R.id.btn_comment_list_toComment));
		assertEquals(InputSmsCodeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		pref.setLogined(true);
		pref.setUID("u-list");
		TestApp.click(a.findViewById(R.id.btn_comment_list_toComment));
		// getNextStartedActivity takes the intent off the queue, so the login intent consumed
		// above is gone and this one belongs to the second click.
		Intent write = shadowOf(a).getNextStartedActivity();
		assertEquals(UserCommentWriteActivity.class.getName(), write.getComponent().getClassName());
		assertEquals("u-list", write.getStringExtra("uid"));

		// opened without a network, the footer later loads the first page
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager net = shadowOf(cm);
		NetworkInfo on = cm.getActiveNetworkInfo();
		// The active NetworkInfo is saved before it is cleared, so the second list's setup shows
		// the offline toast and the network can be restored before its footer is clicked.
		net.setActiveNetworkInfo(null);
		UserCommentListActivity off = Robolectric.buildActivity(UserCommentListActivity.class,
				new Intent().putExtra("pid", "1")).setup().get();
		assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
		net.setActiveNetworkInfo(on);
		TestApp.click(off.findViewById(R.id.rLayout_footView));
		ListView offList = off.findViewById(R.id.list_comment_list);
		// Resolves once the list counts more than one item; the first item must then be the same
		// first comment the online list showed.
		TestApp.until(() -> offList.getCount() > 1);
		assertEquals("做饭很好吃，打扫也干净", ((ServerComment) offList.getItemAtPosition(0)).getContent());
	}

	@Test
	public void writingNeedsTextAndAnEarlierCall() {
		// uid "u-write" and pid "3" form the key "u-write|3" that the third submit needs in
		// Backend.contacts.
		Intent start = new Intent().putExtra("uid", "u-write").putExtra("pid", "3");
		UserCommentWriteActivity w = Robolectric.buildActivity(UserCommentWriteActivity.class, start).setup().get();
		((RatingBar) w.findViewById(R.id.ratBar_comment_write_ServerQuality)).setRating(2);
		// Setting the bar in code is enough to update the label: 2 stars give the "(2.0)" suffix.
		assertEquals("一般(2.0)", ((TextView) w.findViewById(R.id.txt_comment_write_rat)).getText().toString());

		TestApp.click(w.findViewById(R.id.btn_comment_write_submit));
		// The empty-text refusal is checked at once after the click, with no waiting, so it is
		// decided before any request.
		assertEquals("请输入您的评论内容", ShadowToast.getTextOfLatestToast());

		((EditText) w.findViewById(R.id.edit_comment_write)).setText("还行");
		TestApp.click(w.findViewById(R.id.btn_comment_write_submit));
		// This refusal arrives after a request, so the test waits for the toast instead of
		// asserting it directly.
		TestApp.until(() -> "您从未联系过对方，无法评价".equals(ShadowToast.getTextOfLatestToast()));

		// Adding the pair to the Backend's contacts is the only change between the refused and the
		// accepted submit.
		backend.contacts.add("u-write|3");
		TestApp.click(w.findViewById(R.id.btn_comment_write_submit));
		// The screen finishes after a successful submit; the success toast and RESULT_OK are
		// checked once it is finishing.
		TestApp.until(w::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
	}
}
