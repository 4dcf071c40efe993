/*
 * Covers the moving-company screens against Backend data: the paged list and its filters, the
 * detail with call and collect, the nearby map and its provider list. setUp gives the device a
 * last known fix. The first test briefly gives the first city the id "9" so the list opens without
 * that city's districts, restoring "1" in finally so the later steps see them; it then pages,
 * filters, opens map and detail, and reruns the list while one provider is sent without its
 * rating. Unlike the household detail, a logged-out call tap here leads to UserLoginActivity.
 */
package com.welrerio.life.module.index.items.movehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrerio.life.R;
import com.welrerio.life.TestApp;
import com.welrerio.life.backend.Backend;
import com.welrerio.life.module.index.items.movehouse.entity.ServerMoveHouse;
import com.welrerio.life.module.personal.user.UserLoginActivity;
import com.welrerio.life.module.utils.PrefUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoveHouseTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.get();
		TestApp.locateAt(116.404, 39.915);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void listPagesMovingCompaniesAndOpensMapAndDetail() throws Exception {
		// without the districts of its city the list shows the whole city
		JSONObject city = backend.data.getJSONArray("cities").getJSONObject(0);
		// The city id is changed on the Backend's own data, so only screens built inside the try
		// see it; finally puts "1" back even if the wait fails.
		city.put("city_id", "9");
		try {
			PullToRefreshListView all = Robolectric.buildActivity(MoveHouseListActivity.class).setup().get()
					.findViewById(R.id.list_movehouse_pull);
			TestApp.until(() -> TestApp.rows(all) != null);
		} finally {
			city.put("city_id", "1");
		}
		MoveHouseListActivity a = Robolectric.buildActivity(MoveHouseListActivity.class).setup().get();
		PullToRefreshListView list = a.findViewById(R.id.list_movehouse_pull);
		TestApp.until(() -> TestApp.rows(list) != null);
		// The first page holds 2 companies, and one footer click gives the no-more footer text and
		// disables the footer.
		assertEquals(2, TestApp.rows(list).getCount());
		View foot = a.findViewById(R.id.rLayout_footView);
		TestApp.click(foot);
		TestApp.until(() -> "暂无更多数据".equals(text(a, R.id.txt_list_foot)));
		assertFalse(foot.isEnabled());

		TestApp.click(a.findViewById(R.id.txt_down_switch_movehouse_sort));
		TestApp.pick(R.id.list_down_popupwindow, 2); // 价格最低
		// Sort position 2 puts this company first.
		TestApp.until(() -> "蚂蚁搬家小分队".equals(((ServerMoveHouse) TestApp.rows(list).getItem(0)).getName()));
		TestApp.click(a.findViewById(R.id.txt_down_switch_movehouse_zone));
		TestApp.pick(R.id.list_down_dis, 1); // 东城区
		TestApp.pick(R.id.list_down_street, 2); // 东直门
		// District 1 with area 2 leaves a single row.
		TestApp.until(() -> TestApp.rows(list).getCount() == 1);
		// a district with areas, left without an area, then another filter: the whole district
		TestApp.click(a.findViewById(R.id.txt_down_switch_movehouse_zone));
		TestApp.pick(R.id.list_down_dis, 3); // 朝阳区
		// The district popup is dismissed without an area; the following sort pick must then
		// reload the whole district, leaving one row.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		TestApp.click(a.findViewById(R.id.txt_down_switch_movehouse_sort));
		TestApp.pick(R.id.list_down_popupwindow, 2); // 价格最低
		TestApp.until(() -> TestApp.rows(list).getCount() == 1
				&& "安达搬家一队".equals(((ServerMoveHouse) TestApp.rows(list).getItem(0)).getName()));

		TestApp.click(a.findViewById(R.id.btn_movehouse_list_map_nearby));
		// The map button passes typeId "15"; taking its intent here leaves the detail's intent
		// next in the queue.
		assertEquals("15", shadowOf(a).getNextStartedActivity().getStringExtra("typeId"));
		// Position 1 is the first data row because the header takes position 0.
		list.getRefreshableView().performItemClick(null, 1, 1);
		MoveHouseDetailActivity d = Robolectric.buildActivity(MoveHouseDetailActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("安达搬家一队", text(d, R.id.txt_movehouse_detail_serName));
		assertEquals("8:00-20:00", text(d, R.id.txt_movehouse_detail_serTime));
		assertEquals("长途搬家", text(d, R.id.txt_movehouse_detail_typeName4));
		assertEquals("1500元起", text(d, R.id.txt_movehouse_detail_typePrice4));
		// The fourth service type is filled in and its row is shown.
		assertEquals(View.VISIBLE, d.findViewById(R.id.rLayout_movehouse_detail_typeMore4).getVisibility());

		PrefUtil pref = PrefUtil.getInstance(d);
		pref.setLogined(false);
		TestApp.click(d.findViewById(R.id.btn_movehouse_detail_call));
		// With the login flag cleared, the call tap goes to UserLoginActivity.
		assertEquals(UserLoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		pref.setLogined(true);
		pref.setUID("u-move");
		TestApp.click(d.findViewById(R.id.btn_movehouse_detail_call));
		TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottomDialog_tel_dail));
		assertEquals("tel:01065120501", shadowOf(d).getNextStartedActivity().getDataString());
		// The dial also records "u-move|301" in Backend.contacts after a request.
		TestApp.until(() -> backend.contacts.contains("u-move|301"));
		TestApp.click(d.findViewById(R.id.btn_movehouse_detail_collect));
		TestApp.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		// a company the server sends without a rating opens too
		TestApp.withoutRating("安达搬家一队", () -> {
			MoveHouseListActivity unrated = Robolectric.buildActivity(MoveHouseListActivity.class).setup().get();
			PullToRefreshListView rows = unrated.findViewById(R.id.list_movehouse_pull);
			TestApp.until(() -> TestApp.rows(rows) != null);
			rows.getRefreshableView().performItemClick(null, 1, 1);
			MoveHouseDetailActivity shown = Robolectric.buildActivity(MoveHouseDetailActivity.class,
					shadowOf(unrated).getNextStartedActivity()).setup().get();
			assertEquals("安达搬家一队", text(shown, R.id.txt_movehouse_detail_serName));
		});
	}

	@Test
	public void mapOfMovingCompaniesLeadsToTheirProviders() {
		MoveHouseNearbyMapActivity m = Robolectric.buildActivity(MoveHouseNearbyMapActivity.class,
				new Intent().putExtra("typeId", "15")).setup().get();
		MapView map = m.findViewById(R.id.gd_map_view);
		// With typeId "15" the map shows 2 company markers.
		TestApp.until(() -> TestApp.markers(map).getChildCount() == 2);
		// The second marker's info window names its company; tapping it passes corpId "5" and the
		// same typeId on to the nearby list.
		TestApp.click(TestApp.markers(map).getChildAt(1));
		assertEquals("安达搬家公司", ((TextView) TestApp.infoWindow(map).findViewById(R.id.txt_info1)).getText().toString());
		TestApp.click(TestApp.infoWindow(map));
		Intent nearby = shadowOf(m).getNextStartedActivity();
		assertEquals("5", nearby.getStringExtra("corpId"));
		assertEquals("15", nearby.getStringExtra("typeId"));

		MoveHouseNearbyListActivity n = Robolectric.buildActivity(MoveHouseNearbyListActivity.class, nearby).setup().get();
		ListView lv = n.findViewById(R.id.list_movehouse_nearby);
		TestApp.until(() -> lv.getAdapter() != null);
		assertEquals(1, lv.getAdapter().getCount());
		// The nearby list has no header, so position 0 is its only provider, sent on as
		// "moveHouse".
		lv.performItemClick(null, 0, 0);
		ServerMoveHouse p = (ServerMoveHouse) shadowOf(n).getNextStartedActivity().getSerializableExtra("moveHouse");
		assertEquals("安达搬家一队", p.getName());
	}
}
