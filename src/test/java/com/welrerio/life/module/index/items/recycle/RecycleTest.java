/*
 * Covers the recycling screens. It tests the list with its district, street and sort filters and
 * its paging footer, and the detail screen's call and collect actions. It also follows the map to
 * the nearby list and on to the detail screen, keyed by a service type. setUp zeroes the stored
 * locate time and fixes the position, so every test loads against the same place and Backend data.
 * Screens reach the Backend asynchronously, so each check waits with TestApp.until before it reads
 * views or Backend state.
 */
package com.welrerio.life.module.index.items.recycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrerio.life.R;
import com.welrerio.life.TestApp;
import com.welrerio.life.backend.Backend;
import com.welrerio.life.module.index.items.ModelStaticData;
import com.welrerio.life.module.index.items.recycle.entity.ServerRecycle;
import com.welrerio.life.module.utils.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecycleTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.get();
		// Runs before each test, so no screen starts from a locate time or position left by an
		// earlier test.
		PrefUtil.getInstance(RuntimeEnvironment.getApplication()).setLocateTime(0);
		TestApp.locateAt(116.404, 39.915);
	}

	/**
	 * Reads the name of the row at adapter position 0 of the pull-to-refresh list's rows.
	 */
	private static String first(PullToRefreshListView list) {
		return ((ServerRecycle) TestApp.rows(list).getItem(0)).getName();
	}

	@Test
	public void listShowsRecyclersOfItsTypesAndFilters() {
		RecycleListActivity a = Robolectric.buildActivity(RecycleListActivity.class).setup().get();
		PullToRefreshListView list = a.findViewById(R.id.list_recycle_pull);
		TestApp.until(() -> TestApp.rows(list) != null);
		assertEquals(2, TestApp.rows(list).getCount());
		assertEquals("王师傅回收", first(list));
		// The static type data is filled while the list loads, so it is only checked after the
		// rows arrive.
		assertEquals("回收电脑", ModelStaticData.recycleSerTypeDatas.get(1).getType_name());
		View foot = a.findViewById(R.id.rLayout_footView);
		// The footer is clicked to fetch another page, and the test waits until it is disabled.
		TestApp.click(foot);
		TestApp.until(() -> !foot.isEnabled());

		TestApp.click(a.findViewById(R.id.lLayout_down_switch_recycle_zone));
		// TestApp.pick chooses a position in the popup list with the given id; the district pick
		// opens the street list used next.
		TestApp.pick(R.id.list_down_dis, 3); // 朝阳区
		TestApp.pick(R.id.list_down_street, 2); // 望京
		TestApp.until(() -> TestApp.rows(list).getCount() == 1 && "绿源回收站".equals(first(list)));
		// a district with areas, left without an area, then another filter: the whole district
		TestApp.click(a.findViewById(R.id.lLayout_down_switch_recycle_zone));
		TestApp.pick(R.id.list_down_dis, 2); // 西城区
		// Closing the popup after picking only a district leaves the street unset, so the sort
		// pick that follows must filter on the whole district and yield one row.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		TestApp.click(a.findViewById(R.id.lLayout_down_switch_recycle_sort));
		TestApp.pick(R.id.list_down_popupwindow, 1); // 距离最近
		TestApp.until(() -> TestApp.rows(list).getCount() == 1 && "王师傅回收".equals(first(list)));

		// Position 1 is the first data row, because position 0 of the refreshable view is taken by
		// a header.
		list.getRefreshableView().performItemClick(null, 1, 1);
		RecycleDetailActivity d = Robolectric.buildActivity(RecycleDetailActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("8年服务经验", ((TextView) d.findViewById(R.id.txt_recycle_detail_serExp)).getText().toString());
		PrefUtil pref = PrefUtil.getInstance(d);
		// Login and UID are set before calling, so the Backend can record the contact under this
		// user.
		pref.setLogined(true);
		pref.setUID("u-recycle");
		TestApp.click(d.findViewById(R.id.btn_recycle_detail_call));
		TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottomDialog_tel_dail));
		assertEquals("tel:13900130101", shadowOf(d).getNextStartedActivity().getDataString());
		// The Backend keeps each contact as "uid|id", here this user and recycler 101.
		TestApp.until(() -> backend.contacts.contains("u-recycle|101"));
		TestApp.click(d.findViewById(R.id.btn_recycle_detail_collect));
		TestApp.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void mapLeadsToTheCompanysRecyclersWithTheirType() throws Exception {
		Intent start = new Intent().putExtra("typeId", "11").putExtra("typeName", "回收家电");
		// The map is first built inside TestApp.withUnplacedCopy for the same company, and it must
		// still end up with exactly one marker.
		TestApp.withUnplacedCopy("绿色回收公司", () -> {
			MapView unplaced = Robolectric.buildActivity(RecycleNearbyMapActivity.class, start).setup().get()
					.findViewById(R.id.gd_map_view);
			TestApp.until(() -> TestApp.markers(unplaced).getChildCount() == 1);
		});
		RecycleNearbyMapActivity m = Robolectric.buildActivity(RecycleNearbyMapActivity.class, start).setup().get();
		MapView map = m.findViewById(R.id.gd_map_view);
		TestApp.until(() -> TestApp.markers(map).getChildCount() == 1);
		TestApp.click(TestApp.markers(map).getChildAt(0));
		assertEquals("绿色回收公司", ((TextView) TestApp.infoWindow(map).findViewById(R.id.txt_info1)).getText().toString());
		// Clicking the info window starts the nearby list and carries the type extras on to it.
		TestApp.click(TestApp.infoWindow(map));

		Intent nearby = shadowOf(m).getNextStartedActivity();
		RecycleNearbyListActivity n = Robolectric.buildActivity(RecycleNearbyListActivity.class, nearby).setup().get();
		ListView lv = n.findViewById(R.id.list_recycle_nearby);
		TestApp.until(() -> lv.getAdapter() != null);
		lv.performItemClick(null, 0, 0);
		RecycleDetailActivity d = Robolectric.buildActivity(RecycleDetailActivity.class,
				shadowOf(n).getNextStartedActivity()).setup().get();
		assertEquals("王师傅回收", ((TextView) d.findViewById(R.id.txt_recycle_detail_serName)).getText().toString());
		// The type name comes from the typeName extra given to the map screen, passed through the
		// nearby list.
		assertEquals("服务类型-回收家电", ((TextView) d.findViewById(R.id.txt_recycle_detail_serType)).getText().toString());
		assertFalse(d.isFinishing());

		// a recycler the server sends without a rating opens too
		TestApp.withoutRating("王师傅回收", () -> {
			RecycleNearbyListActivity unrated = Robolectric.buildActivity(RecycleNearbyListActivity.class, nearby)
					.setup().get();
			ListView rows = unrated.findViewById(R.id.list_recycle_nearby);
			TestApp.until(() -> rows.getAdapter() != null);
			rows.performItemClick(null, 0, 0);
			RecycleDetailActivity shown = Robolectric.buildActivity(RecycleDetailActivity.class,
					shadowOf(unrated).getNextStartedActivity()).setup().get();
			assertEquals("王师傅回收", ((TextView) shown.findViewById(R.id.txt_recycle_detail_serName)).getText().toString());
		});
	}
}
