/*
 * Robolectric tests that walk the app's screens against a Backend whose data and users the tests
 * read and change. setUp resets the state the tests share: the PrefUtil singleton, the list of
 * open tab activities and mounted storage. Each test starts activities and clicks views. It then
 * checks the next started activity, toasts, dialogs and what the backend stored. TestApp.until is
 * given the condition that background work must bring about.
 */
package com.welrerio.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrerio.life.backend.Backend;
import com.welrerio.life.module.guide.GuideActivity;
import com.welrerio.life.module.index.IndexActivity;
import com.welrerio.life.module.more.MoreActivity;
import com.welrerio.life.module.more.apprec.AppRecommendActivity;
import com.welrerio.life.module.personal.PersonalActivity;
import com.welrerio.life.module.personal.user.loginstep.InputSmsCodeActivity;
import com.welrerio.life.module.utils.FileUtil;
import com.welrerio.life.module.utils.PrefUtil;
import com.welrerio.life.module.utils.jazzyviewpager.JazzyViewPager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HubTest {

	private Backend backend;
	private PrefUtil pref;

	@Before
	public void setUp() throws Exception {
		// The same backend object whose data the tests change to steer what the app receives.
		backend = Backend.get();
		pref = PrefUtil.getInstance(RuntimeEnvironment.getApplication());
		// Cleared so tab activities opened by an earlier test do not carry over into this one.
		TabMainActivity.activities.clear();
		// the device has its storage card in
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** taps a view and lets its animation end */
	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling the main looper for a second runs the posted work, such as the tap animation,
		// before the started activity is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static String started(Activity a) {
		// Takes the next started activity off the shadow's queue, so each call sees a later start.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void guideOnTheFirstLaunchOnlyLeadsToTheMainTabs() throws Exception {
		pref.setHasGuide(""); // a first run
		// With no guide recorded, the launcher finishes itself and starts the guide.
		Activity first = launch();
		assertTrue(first.isFinishing());
		Intent guide = shadowOf(first).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		GuideActivity g = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		ViewPager pages = g.findViewById(R.id.vp_guide);
		assertEquals(4, pages.getAdapter().getCount());
		// The guide has four pages, and the done button sits on the last one, index 3.
		pages.setCurrentItem(3);
		TestApp.click(pages.getChildAt(3).findViewById(R.id.txt_guide_done));
		assertEquals(TabMainActivity.class.getName(), started(g));
		assertTrue(g.isFinishing());
		// A second launch goes straight to the main tabs, so finishing the guide must have
		// recorded it.
		assertEquals(TabMainActivity.class.getName(), started(launch()));
	}

	/** starts the manifest's launcher */
	@SuppressWarnings("unchecked")
	private static Activity launch() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// Reads the launcher class from the manifest, so the test follows whichever activity the
		// manifest marks.
		Intent start = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(start.getComponent().getClassName());
		return Robolectric.buildActivity(cls, start).setup().get();
	}

	@Test
	public void personalTabAsksForLoginUntilLoggedIn() {
		pref.setLogined(false);
		TabMainActivity t = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		// Logged out, the personal tab starts the SMS-code login and the tab host stays on the
		// index tab.
		TestApp.click(t.findViewById(R.id.rBtn_personal));
		Intent login = shadowOf(t).getNextStartedActivity();
		assertEquals(InputSmsCodeActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("indexTag", t.getTabHost().getCurrentTabTag());
		pref.setLogined(true);
		// A RESULT_OK from login, once the flag is set, switches to the personal tab.
		shadowOf(t).receiveResult(login, Activity.RESULT_OK, null);
		assertEquals("personalTag", t.getTabHost().getCurrentTabTag());
	}

	@Test
	public void homeShowsHeadlinesNoticeAndOpensEveryTile() throws Exception {
		// cancel set to 1 makes the notice's OK button leave the app, which the test checks at its
		// end.
		backend.data.getJSONObject("notice").put("cancel", "1");
		IndexActivity i = Robolectric.buildActivity(IndexActivity.class).setup().get();
		JazzyViewPager banner = i.findViewById(R.id.vPager_index);
		// The banner pages and the notice dialog both come from the backend, so the test waits for
		// both.
		TestApp.until(() -> banner.getAdapter() != null && ShadowDialog.getLatestDialog() != null);
		assertEquals(2, banner.getAdapter().getCount());
		ShadowDialog notice = shadowOf(ShadowDialog.getLatestDialog());
		assertEquals("公告", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_title)).getText().toString());

		// Logged out, the first five tiles open their modules and the order tile opens the login
		// screen. Once logged in, the order tile opens the orders tab.
		pref.setLogined(false);
		String[] expected = { "household.HouseHoldListActivity", "payorder.MoveHousePayOrderAddrAndTime",
				"repair.RepairListActivity", "recycle.RecycleListActivity", "orderhourly.OrderHourlyTimeAndType",
				"loginstep.InputSmsCodeActivity" };
		int[] tiles = { R.id.img_household_modu, R.id.img_to_movehouse_module, R.id.img_to_repair_modu,
				R.id.img_to_recycle_modu, R.id.img_orderhourly_modu, R.id.img_to_order_modu };
		// expected and tiles pair up by index, and class names are matched on their ending only.
		for (int n = 0; n < tiles.length; n++) {
			tap(i, tiles[n]);
			assertTrue(started(i).endsWith(expected[n]));
		}
		pref.setLogined(true);
		tap(i, R.id.img_to_order_modu);
		assertTrue(started(i).endsWith("order.TabOrderActivity"));

		// the notice says cancel: its OK leaves the app
		TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_notice_ok));
		assertTrue(i.isFinishing());
		// Puts cancel back to 0 for later tests.
		backend.data.getJSONObject("notice").put("cancel", "0");
	}

	@Test
	public void backTwiceLeavesTheApp() {
		IndexActivity i = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// the volume key is left to the system
		assertFalse(i.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// The first back press only shows the press-again toast; the second finishes the activity.
		i.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出小跑生活", ShadowToast.getTextOfLatestToast());
		assertFalse(i.isFinishing());
		i.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(i.isFinishing());
	}

	@Test
	public void moreRowsOpenTheirScreensAndDoTheirWork() throws Exception {
		MoreActivity m = Robolectric.buildActivity(MoreActivity.class).setup().get();
		TestApp.click(m.findViewById(R.id.rLayout_more_apprcm));
		// This intent is kept so the recommended-apps screen can be built from it later.
		Intent apps = shadowOf(m).getNextStartedActivity();
		assertTrue(apps.getComponent().getClassName().endsWith("apprec.AppRecommendActivity"));
		TestApp.click(m.findViewById(R.id.rLayout_sweep));
		assertTrue(started(m).endsWith("sweep.SweepCapActivity"));
		TestApp.click(m.findViewById(R.id.rLayout_more_feedb));
		assertTrue(started(m).endsWith("more.FeedBackActivity"));
		TestApp.click(m.findViewById(R.id.rLayout_about_us));
		assertTrue(started(m).endsWith("about.AboutUsActivity"));

		TestApp.click(m.findViewById(R.id.rLayout_personal_callus));
		// Confirming the call dialog starts a tel: intent.
		TestApp.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("tel:10000000000", shadowOf(m).getNextStartedActivity().getDataString());

		TestApp.click(m.findViewById(R.id.rLayout_personal_share));
		TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_share_to_sina));
		assertTrue(started(m).endsWith("sinashare.SinaShareActivity"));

		// the recommended apps' icons are kept in the picture cache, which clearing empties
		Robolectric.buildActivity(AppRecommendActivity.class, apps).setup();
		File pics = new File(FileUtil.getAppPicCacheDir());
		// Exactly two finished picture files must appear. .tmp files are downloads that
		// BitmapUtils has not yet renamed.
		TestApp.until(() -> pics.exists() && pics.list((dir, name) -> !name.endsWith(".tmp")).length == 2);
		TestApp.click(m.findViewById(R.id.rLayout_more_clearPicCache));
		TestApp.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		TestApp.until(() -> "清理成功".equals(ShadowToast.getTextOfLatestToast()));
		// pic is a subfolder of the cache folder, so emptying the cache folder deletes pic itself.
		assertFalse(pics.exists());

		// the same version as the app's offers no update; a newer one does
		TestApp.click(m.findViewById(R.id.rLayout_more_check_update));
		TestApp.until(() -> "当前为最新版".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject version = backend.data.getJSONObject("version");
		// The backend version is changed, and the finally block puts back 2.3.1, the value the
		// first check ran against, even if a check fails.
		version.put("code", "2.4.0");
		try {
			TestApp.click(m.findViewById(R.id.rLayout_more_check_update));
			TestApp.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& "有新版可以更新v2.4.0".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
			TestApp.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
			// a version the server leaves out is a failed check, and the next check still runs
			version.put("code", "");
			TestApp.click(m.findViewById(R.id.rLayout_more_check_update));
			TestApp.until(() -> "网络不给力呀".equals(ShadowToast.getTextOfLatestToast()));
			version.put("code", "2.3.1");
			TestApp.click(m.findViewById(R.id.rLayout_more_check_update));
			TestApp.until(() -> "当前为最新版".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			version.put("code", "2.3.1");
		}
	}

	/** picks a photo in the album and crops it */
	private static void choosePhoto(PersonalActivity p) {
		TestApp.click(p.findViewById(R.id.rLayout_personal_toEditHeadIcon));
		TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottomDialog_fromAlbum));
		Intent album = shadowOf(p).getNextStartedActivity();
		// The album result is a content URI, after which the activity is expected to start the
		// crop action.
		shadowOf(p).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(p).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap head = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		// The crop returns an 80x80 bitmap in the data extra, which the activity then uploads as
		// the head photo.
		shadowOf(p).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", head));
	}

	@Test
	public void personalShowsTheUserAndChangesNameAndPhoto() throws Exception {
		// Creates the user the profile shows; its uid goes into the preferences so the app acts as
		// that user.
		backend.user("13955550005");
		String uid = backend.users.get("13955550005").get("uid");
		pref.setLogined(true);
		pref.setLoginMod("phone");
		pref.setUID(uid);
		// The tab activity is built first so that logging out later has a tab host to return to
		// the index tab.
		TabMainActivity t = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		TestApp.until(() -> "13955550005".equals(text(p, R.id.txt_personal_tel)));
		assertEquals("未填写", text(p, R.id.txt_personal_name));

		TestApp.click(p.findViewById(R.id.rLayout_personal_toEtName));
		Intent edit = shadowOf(p).getNextStartedActivity();
		// The name editor's result arrives in the etName extra, and the activity sends it to the
		// backend and shows it.
		shadowOf(p).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("etName", "赵先生"));
		TestApp.until(() -> "赵先生".equals(text(p, R.id.txt_personal_name)));
		assertEquals("赵先生", backend.users.get("13955550005").get("name"));

		choosePhoto(p);
		TestApp.until(() -> backend.users.get("13955550005").containsKey("photo"));
		// an upload the server fails takes its progress dialog away
		Map<String, String> user = backend.users.remove("13955550005");
		// Reset so an earlier toast cannot satisfy the failure check.
		ShadowToast.reset();
		choosePhoto(p);
		TestApp.until(() -> "网络不给力呀".equals(ShadowToast.getTextOfLatestToast()));
		// The latest dialog here is the upload's progress dialog, which must be dismissed after
		// the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		backend.users.put("13955550005", user);

		TestApp.click(p.findViewById(R.id.txt_personal_exit));
		// Confirming exit clears the login flag and returns to the index tab, and the personal tab
		// then asks for login again.
		TestApp.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertFalse(pref.getLogined());
		assertEquals("indexTag", t.getTabHost().getCurrentTabTag());
		TestApp.click(t.findViewById(R.id.rBtn_personal));
		assertEquals(InputSmsCodeActivity.class.getName(), started(t));
	}
}
