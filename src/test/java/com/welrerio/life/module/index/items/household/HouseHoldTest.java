/*
 * Exercises the household worker screens against Backend data: the paged list, its district, area,
 * sort and type filters, the detail with its photo, call and collect buttons, the nearby-company
 * map with its worker list, and the extra filter screen. setUp zeroes the stored locate time and
 * gives the device a last known GPS fix at 116.404, 39.915, which the first test reads back from
 * PrefUtil as "116.404,39.915". loadedList builds the list and waits for its first rows; detailOf
 * uses it to open a worker's detail from the intent the list started. Popup choices are made by
 * position through TestApp.pick, so the positions depend on the order of the Backend's districts,
 * areas, sorts and types.
 */
package com.welrerio.life.module.index.items.household;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrerio.life.R;
import com.welrerio.life.TestApp;
import com.welrerio.life.backend.Backend;
import com.welrerio.life.module.index.items.household.entity.ServerHouseKeep;
import com.welrerio.life.module.personal.user.loginstep.InputSmsCodeActivity;
import com.welrerio.life.module.utils.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HouseHoldTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.get();
		// The locate time is zeroed and the fix set before any list screen is built, so each
		// test's list starts from this position.
		PrefUtil.getInstance(RuntimeEnvironment.getApplication()).setLocateTime(0);
		TestApp.locateAt(116.404, 39.915);
	}

	private static String firstName(PullToRefreshListView list) {
		// TestApp.rows unwraps the header and footer, so getItem(0) is the first data row rather
		// than the header.
		return ((ServerHouseKeep) TestApp.rows(list).getItem(0)).getName();
	}

	private HouseHoldListActivity loadedList() {
		HouseHoldListActivity a = Robolectric.buildActivity(HouseHoldListActivity.class).setup().get();
		PullToRefreshListView list = a.findViewById(R.id.list_household_pull);
		// rows gives null until the list has an adapter, so this waits for the first page to
		// arrive.
		TestApp.until(() -> TestApp.rows(list) != null);
		return a;
	}

	@Test
	public void listLocatesAndPagesUntilTheServerHasNoMore() {
		HouseHoldListActivity a = loadedList();
		PullToRefreshListView list = a.findViewById(R.id.list_household_pull);
		assertEquals("116.404,39.915", PrefUtil.getInstance(a).getLocateCoor());
		// The first page holds 5 workers.
		assertEquals(5, TestApp.rows(list).getCount());
		assertEquals("张秀兰", firstName(list));

		View foot = a.findViewById(R.id.rLayout_footView);
		TestApp.click(foot);
		// One footer click adds a single row, taking the count from 5 to 6.
		TestApp.until(() -> TestApp.rows(list).getCount() == 6);
		TestApp.click(foot);
		TextView footText = a.findViewById(R.id.txt_list_foot);
		// The next click finds nothing more: the footer text changes, the footer is disabled and
		// the count stays at 6.
		TestApp.until(() -> "暂无数据".equals(footText.getText().toString()));
		assertFalse(foot.isEnabled());
		assertEquals(6, TestApp.rows(list).getCount());

		// the first row opens its worker; the list's header row comes before it
		list.getRefreshableView().performItemClick(null, 1, 1);
		// The started intent carries the clicked worker under "houseKeep" as a Serializable.
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals("张秀兰", ((ServerHouseKeep) detail.getSerializableExtra("houseKeep")).getName());
	}

	@Test
	public void districtAreaAndSortFiltersReloadTheList() {
		HouseHoldListActivity a = loadedList();
		PullToRefreshListView list = a.findViewById(R.id.list_household_pull);

		TestApp.click(a.findViewById(R.id.lLayout_down_switch_household_zone));
		// pick taps a row of the list inside the latest popup, so the district pick must come
		// before the area list it opens.
		TestApp.pick(R.id.list_down_dis, 3); // 朝阳区
		TestApp.pick(R.id.list_down_street, 2); // 望京
		// Both the count and the first name are checked, so the wait ends only after the filtered
		// reload has replaced the first page.
		TestApp.until(() -> TestApp.rows(list).getCount() == 1 && "赵凤英".equals(firstName(list)));

		// a district with areas, left without picking an area, searches the whole district
		TestApp.click(a.findViewById(R.id.lLayout_down_switch_household_zone));
		TestApp.pick(R.id.list_down_dis, 1); // 东城区
		// Dismissing the popup without an area leaves the district filter on its own; the zone
		// label then shows the district name.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		TestApp.click(a.findViewById(R.id.lLayout_down_switch_household_sort));
		// The sort is added on top of the district filter: 2 rows, cheapest first.
		TestApp.pick(R.id.list_down_popupwindow, 2); // 价格最低
		TestApp.until(() -> TestApp.rows(list).getCount() == 2 && "李桂芳".equals(firstName(list)));
		assertEquals("东城区", ((TextView) a.findViewById(R.id.txt_down_switch_household_zone)).getText().toString());

		TestApp.click(a.findViewById(R.id.lLayout_down_switch_household_type));
		TestApp.pick(R.id.list_down_popupwindow, 2); // 月嫂
		// The type filter stacks on district and sort; the single remaining row must also report
		// that type through getCurType.
		TestApp.until(() -> TestApp.rows(list).getCount() == 1 && "李桂芳".equals(firstName(list))
				&& "月嫂".equals(((ServerHouseKeep) TestApp.rows(list).getItem(0)).getCurType()));
	}

	private HouseHoldDetailActivity detailOf(String name) {
		HouseHoldListActivity list = loadedList();
		PullToRefreshListView lv = list.findViewById(R.id.list_household_pull);
		// Each loaded row is compared by name; the list position is i + 1 because the header takes
		// position 0, so the name must be among the first-page rows.
		for (int i = 0; i < TestApp.rows(lv).getCount(); i++) {
			if (name.equals(((ServerHouseKeep) TestApp.rows(lv).getItem(i)).getName())) {
				lv.getRefreshableView().performItemClick(null, i + 1, i + 1);
			}
		}
		// The detail is built from the intent the list started, just as the device would launch
		// it.
		return Robolectric.buildActivity(HouseHoldDetailActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the large photo is decoded as the device does
	public void detailShowsTheWorkerCallsAndCollects() {
		// Starting logged out makes the first call tap go to SMS login instead of the dial dialog.
		PrefUtil pref = PrefUtil.getInstance(RuntimeEnvironment.getApplication());
		pref.setLogined(false);
		HouseHoldDetailActivity d = detailOf("李桂芳");
		assertEquals("30元/小时", ((TextView) d.findViewById(R.id.txt_household_detail_serPrice)).getText().toString());
		assertEquals("满族", ((TextView) d.findViewById(R.id.txt_household_detail_serRace)).getText().toString());
		assertEquals("东城好帮手家政", ((TextView) d.findViewById(R.id.txt_household_detail_serComp)).getText().toString());

		// the photo opens large
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// External storage is reported mounted before the photo tap; the large view then counts as
		// loaded only once its drawable is a BitmapDrawable.
		TestApp.click(d.findViewById(R.id.img_household_detail_serIc));
		ImageView large = ShadowDialog.getLatestDialog().findViewById(R.id.img_head_dialog);
		TestApp.until(() -> large.getDrawable() instanceof BitmapDrawable);
		// The photo dialog is dismissed so the later getLatestDialog returns the call dialog.
		ShadowDialog.getLatestDialog().dismiss();

		TestApp.click(d.findViewById(R.id.btn_household_detail_call));
		assertEquals(InputSmsCodeActivity.class.getName(),
				shadowOf(d).getNextStartedActivity().getComponent().getClassName());

		pref.setLogined(true);
		pref.setUID("u-detail");
		TestApp.click(d.findViewById(R.id.btn_household_detail_call));
		// The dial button in the bottom dialog starts ACTION_CALL with the worker's number.
		TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottomDialog_tel_dail));
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800130002", call.getDataString());
		// The call also records "u-detail|2" in Backend.contacts after a request, which is why the
		// test waits; CommentTest's write step checks pairs of this form.
		TestApp.until(() -> backend.contacts.contains("u-detail|2"));

		TestApp.click(d.findViewById(R.id.btn_household_detail_collect));
		TestApp.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// A second collect of the same worker is refused with a different toast.
		TestApp.click(d.findViewById(R.id.btn_household_detail_collect));
		TestApp.until(() -> "请勿重复收藏".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void mapShowsNearbyCompaniesAndOpensTheirWorkers() throws Exception {
		Intent start = new Intent().putExtra("typeId", "7").putExtra("typeName", "月嫂");
		HouseHoldNearbyMapActivity m = Robolectric.buildActivity(HouseHoldNearbyMapActivity.class, start).setup().get();
		MapView map = m.findViewById(R.id.gd_map_view);
		// With type "7" the map shows 2 company markers.
		TestApp.until(() -> TestApp.markers(map).getChildCount() == 2);
		// a company without a coordinate is left off the map
		TestApp.withUnplacedCopy("东城好帮手家政", () -> {
			MapView again = Robolectric.buildActivity(HouseHoldNearbyMapActivity.class, start).setup().get()
					.findViewById(R.id.gd_map_view);
			TestApp.until(() -> TestApp.markers(again).getChildCount() == 2);
		});
		TextView first = (TextView) TestApp.markers(map).getChildAt(0);
		assertEquals("东城好帮手家政", first.getText().toString());
		// Tapping a marker row opens its info window; tapping the window starts the nearby list
		// with that company's corpId, "1" here.
		TestApp.click(first);
		View window = TestApp.infoWindow(map);
		assertEquals("东城区王府井大街8号", ((TextView) window.findViewById(R.id.txt_info2)).getText().toString());
		TestApp.click(window);
		Intent nearby = shadowOf(m).getNextStartedActivity();
		assertEquals("1", nearby.getStringExtra("corpId"));

		HouseHoldNearbyListActivity n = Robolectric.buildActivity(HouseHoldNearbyListActivity.class, nearby).setup().get();
		ListView lv = n.findViewById(R.id.list_household_nearby);
		TestApp.until(() -> lv.getAdapter() != null);
		assertEquals(1, lv.getAdapter().getCount());
		// The nearby list has no header, so position 0 is its only worker, who opens with the
		// "houseKeep" extra.
		lv.performItemClick(null, 0, 0);
		ServerHouseKeep w = (ServerHouseKeep) shadowOf(n).getNextStartedActivity().getSerializableExtra("houseKeep");
		assertEquals("李桂芳", w.getName());
	}

	@Test
	public void filterScreenReturnsTheChosenFilters() {
		HouseHoldMoreFilterActivity f = Robolectric.buildActivity(HouseHoldMoreFilterActivity.class).setup().get();
		((RadioButton) f.findViewById(R.id.radioBtn_household_filter_type_per)).setChecked(true);
		((RadioButton) f.findViewById(R.id.radioBtn_household_filter_experience_13)).setChecked(true);
		((RadioButton) f.findViewById(R.id.radioBtn_household_filter_price_less1)).setChecked(true);
		// The three checked buttons come back as extras: "s" for Iscorp, "1-3" for exp and
		// "0-1000" for price, with RESULT_OK, and the screen finishes.
		TestApp.click(f.findViewById(R.id.btn_household_more_filter_ok));
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
		Intent r = shadowOf(f).getResultIntent();
		assertEquals("s", r.getStringExtra("Iscorp"));
		assertEquals("1-3", r.getStringExtra("exp"));
		assertEquals("0-1000", r.getStringExtra("price"));
		assertTrue(f.isFinishing());
	}
}
