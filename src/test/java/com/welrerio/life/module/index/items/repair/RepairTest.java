/*
 * Covers the repair screens in two paths, both run against the same fixed position set in setUp.
 * The first is the list with its sort popup and the detail screen's after-sales and price text.
 * The second goes from a company marker on the map, through its info window and the nearby list,
 * to a detail screen showing the chosen service type.
 */
package com.welrerio.life.module.index.items.repair;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrerio.life.R;
import com.welrerio.life.TestApp;
import com.welrerio.life.backend.Backend;
import com.welrerio.life.module.index.items.ModelStaticData;
import com.welrerio.life.module.index.items.repair.entity.ServerRepair;
import com.welrerio.life.module.utils.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RepairTest {

	@Before
	public void setUp() throws Exception {
		Backend.get();
		PrefUtil.getInstance(RuntimeEnvironment.getApplication()).setLocateTime(0);
		TestApp.locateAt(116.404, 39.915);
	}

	/**
	 * Reads the text of the TextView with this id in the given activity.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void listSortsRepairersAndDetailShowsAfterSales() {
		RepairListActivity a = Robolectric.buildActivity(RepairListActivity.class).setup().get();
		PullToRefreshListView list = a.findViewById(R.id.list_repair_pull);
		TestApp.until(() -> TestApp.rows(list) != null);
		// The static repair type data is only checked once the list has loaded its rows.
		assertEquals("家电维修", ModelStaticData.repairSerTypeDatas.get(1).getType_name());
		assertEquals(2, TestApp.rows(list).getCount());
		assertEquals("巧手刘师傅", ((ServerRepair) TestApp.rows(list).getItem(0)).getName());

		TestApp.click(a.findViewById(R.id.lLayout_down_switch_repair_sort));
		// Sort position 2 reorders the rows, and the test waits until the other repairer comes
		// first.
		TestApp.pick(R.id.list_down_popupwindow, 2); // 经验最高
		TestApp.until(() -> "老李修家具".equals(((ServerRepair) TestApp.rows(list).getItem(0)).getName()));
		// Positions 1 and 2 are the two data rows after the list's header; after the sort, the row
		// at 1 shows no after-sales.
		list.getRefreshableView().performItemClick(null, 1, 1);
		RepairDetailActivity none = Robolectric.buildActivity(RepairDetailActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("无售后", text(none, R.id.txt_repair_detail_serAfter));

		list.getRefreshableView().performItemClick(null, 2, 2);
		RepairDetailActivity d = Robolectric.buildActivity(RepairDetailActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("售后3个月", text(d, R.id.txt_repair_detail_serAfter));
		assertEquals("80元起", text(d, R.id.txt_repair_detail_serPrice));
	}

	@Test
	public void mapLeadsToTheCompanysRepairersWithTheirType() {
		// typeId selects the company's repairers; typeName is shown on the detail screen as
		// "服务类型-" followed by the name.
		Intent start = new Intent().putExtra("typeId", "39").putExtra("typeName", "家电维修");
		RepairNearbyMapActivity m = Robolectric.buildActivity(RepairNearbyMapActivity.class, start).setup().get();
		MapView map = m.findViewById(R.id.gd_map_view);
		TestApp.until(() -> TestApp.markers(map).getChildCount() == 1);
		TestApp.click(TestApp.markers(map).getChildAt(0));
		TestApp.click(TestApp.infoWindow(map));

		RepairNearbyListActivity n = Robolectric.buildActivity(RepairNearbyListActivity.class,
				shadowOf(m).getNextStartedActivity()).setup().get();
		ListView lv = n.findViewById(R.id.list_repair_nearby);
		TestApp.until(() -> lv.getAdapter() != null);
		// The nearby list holds both repairers of the marker's company; the one at position 1 has
		// one year of after-sales.
		assertEquals(2, lv.getAdapter().getCount());
		lv.performItemClick(null, 1, 1);
		RepairDetailActivity d = Robolectric.buildActivity(RepairDetailActivity.class,
				shadowOf(n).getNextStartedActivity()).setup().get();
		assertEquals("张师傅家电维修", text(d, R.id.txt_repair_detail_serName));
		assertEquals("服务类型-家电维修", text(d, R.id.txt_repair_detail_serType));
		assertEquals("售后1年", text(d, R.id.txt_repair_detail_serAfter));
	}
}
