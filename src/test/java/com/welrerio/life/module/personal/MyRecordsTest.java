/*
 * Tests the personal records screens. It seeds collections and contacts through Backend.call, then
 * checks that the screens list them, dial from their bottom dialogs and cancel a collection. It
 * also checks the name editor's validation and result, and the second login step's resend and
 * SMS-driven login. Inbox is a content provider registered under the "sms" authority; it answers
 * every query with the single message the test puts in its static body before notifying the inbox
 * Uri.
 */
package com.welrerio.life.module.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welrerio.life.R;
import com.welrerio.life.TestApp;
import com.welrerio.life.backend.Backend;
import com.welrerio.life.module.personal.collection.CollectionActivity;
import com.welrerio.life.module.personal.collection.entity.CollectionInfo;
import com.welrerio.life.module.personal.contact.ContactActivity;
import com.welrerio.life.module.personal.contact.entity.ContactInfo;
import com.welrerio.life.module.personal.user.loginstep.InputSmsCodeActivitys;
import com.welrerio.life.module.personal.user.useredit.UserEditNameActivity;
import com.welrerio.life.module.utils.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyRecordsTest {

	private Backend backend;
	private PrefUtil pref;

	@Before
	public void setUp() throws Exception {
		backend = Backend.get();
		pref = PrefUtil.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Pairs the arguments as key, value in turn; fields("uid", "u-col", "pid", "1") gives
	 * {uid=u-col, pid=1}. An odd count makes kv[i + 1] go past the end and throw.
	 */
	static Map<String, String> fields(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	@Test
	public void collectionsCallAndCancel() throws Exception {
		pref.setUID("u-col");
		// Two collections are posted straight to the Backend before the screen loads, so it must
		// show both.
		backend.call("postcollection", fields("uid", "u-col", "pid", "1"));
		backend.call("postcollection", fields("uid", "u-col", "pid", "5"));
		// The controller is kept so the lifecycle can be driven down to destroy at the end.
		ActivityController<CollectionActivity> screen = Robolectric.buildActivity(CollectionActivity.class).setup();
		CollectionActivity a = screen.get();
		ListView list = a.findViewById(R.id.list_collection);
		TestApp.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("刘淑珍", ((CollectionInfo) list.getAdapter().getItem(1)).getName());

		list.performItemClick(null, 0, 0);
		TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottomDialog_col_dail));
		assertEquals("tel:13800130001", shadowOf(a).getNextStartedActivity().getDataString());
		// Each row click opens a fresh dialog; this one cancels the first collection, and the list
		// reloads to one row.
		list.performItemClick(null, 0, 0);
		TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottomDialog_col_cancelCol));
		TestApp.until(() -> list.getAdapter().getCount() == 1);
		assertEquals("刘淑珍", ((CollectionInfo) list.getAdapter().getItem(0)).getName());

		// leaving with a dialog open takes the dialog away
		list.performItemClick(null, 0, 0);
		Dialog open = ShadowDialog.getLatestDialog();
		// Driving the screen through pause, stop and destroy while the dialog shows must leave
		// that dialog no longer showing.
		screen.pause().stop().destroy();
		assertFalse(open.isShowing());
	}

	@Test
	public void contactsListWhoWasCalledAndCallAgain() throws Exception {
		pref.setUID("u-con");
		backend.call("postcontact", fields("uid", "u-con", "pid", "3"));
		ContactActivity a = Robolectric.buildActivity(ContactActivity.class).setup().get();
		ListView list = a.findViewById(R.id.list_contact);
		TestApp.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("王春梅", ((ContactInfo) list.getAdapter().getItem(0)).getName());
		list.performItemClick(null, 0, 0);
		TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottomDialog_tel_dail));
		assertEquals("tel:13800130003", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void editNameNeedsAName() {
		UserEditNameActivity a = Robolectric.buildActivity(UserEditNameActivity.class).setup().get();
		TestApp.click(a.findViewById(R.id.btn_personal_userEditName_ok));
		// An empty name shows the error text and keeps the screen open; a filled name returns
		// RESULT_OK with the name as "etName".
		assertEquals(View.VISIBLE, a.findViewById(R.id.txt_personal_userEditName_nameError).getVisibility());
		assertFalse(a.isFinishing());
		((EditText) a.findViewById(R.id.edit_personal_userEditName_inputName)).setText("张三");
		TestApp.click(a.findViewById(R.id.btn_personal_userEditName_ok));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("张三", shadowOf(a).getResultIntent().getStringExtra("etName"));
	}

	/** the phone's inbox: one unread message */
	public static class Inbox extends ContentProvider {
		/**
		 * Static so the test can set it before Robolectric creates the provider. Every query
		 * returns it as the only row of a one-column "body" cursor, whatever the Uri, projection,
		 * selection or order.
		 */
		static String body;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "body" });
			c.addRow(new Object[] { body });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void secondLoginStepResendsAndLogsIn() {
		// Starts logged out, so the later getLogined check shows that this screen did the login.
		pref.setLogined(false);
		InputSmsCodeActivitys a = Robolectric.buildActivity(InputSmsCodeActivitys.class,
				new Intent().putExtra("phone", "13944440004").putExtra("smsCode", "000001")).setup().get();
		TestApp.click(a.findViewById(R.id.btn_getSmsCode));
		TestApp.until(() -> "验证码已发送至您手机，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		// the message with the code arrives without the signature after it; the screen reads it and logs in
		Inbox.body = "欢迎注册小跑生活，您的验证码为：" + backend.codes.get("13944440004");
		Robolectric.setupContentProvider(Inbox.class, "sms");
		// Without this notification the screen never queries the inbox, and the code would never
		// be filled in.
		a.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		TestApp.until(a::isFinishing);
		assertEquals(backend.codes.get("13944440004"), ((EditText) a.findViewById(R.id.edit_inputSmsCode)).getText().toString());
		assertTrue(pref.getLogined());
		// The stored UID must be the one the Backend gave this phone number.
		assertEquals(backend.users.get("13944440004").get("uid"), pref.getUID());
	}
}
