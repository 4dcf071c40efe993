/*
 * Tests the order history screens. An hourly order can be cancelled once from its detail screen,
 * and a finished order cannot be cancelled. A moving order's list and detail show its prices and
 * can be marked finished. Orders are seeded through Backend.call with a UID matching the one in
 * PrefUtil, so the lists load them. Detail screens are built from the Intents the lists started,
 * and their result codes are passed back by hand so the lists reload.
 */
package com.welrerio.life.module.personal.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.welrerio.life.R;
import com.welrerio.life.TestApp;
import com.welrerio.life.backend.Backend;
import com.welrerio.life.module.personal.order.hourly.HourlyOrderDetailActivity;
import com.welrerio.life.module.personal.order.hourly.HourlyOrderListActivity;
import com.welrerio.life.module.personal.order.movehouse.MHOrderDetailActivity;
import com.welrerio.life.module.personal.order.movehouse.MHOrderListActivity;
import com.welrerio.life.module.utils.PrefUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.get();
	}

	/**
	 * Posts an hourly order with fixed fields and returns the hid from the Backend's JSON reply.
	 * The price of 60 and paytype 2 show on the detail screen as "60元" and "线下收取".
	 */
	private String hourly(String uid) throws Exception {
		Map<String, String> o = new HashMap<String, String>();
		o.put("uid", uid);
		o.put("price", "60");
		o.put("addr", "东城区东长安街1号");
		o.put("type", "钟点工");
		o.put("outtime", "2027-01-05 9点");
		o.put("area", "东城区");
		o.put("firstname", "李女士");
		o.put("firsttel", "13811112222");
		o.put("secname", "无");
		o.put("sectel", "");
		o.put("paytype", "2");
		return ((JSONObject) backend.call("posthourorders", o)).getString("hid");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the state text of the laid-out child at i, so it only works once that many rows are on
	 * screen.
	 */
	private static String stateOfRow(ListView list, int i) {
		return ((TextView) list.getChildAt(i).findViewById(R.id.txt_orderhourly_item_state)).getText().toString();
	}

	@Test
	public void tabsShowHourlyOrdersThatCanBeCancelledOnce() throws Exception {
		PrefUtil.getInstance(RuntimeEnvironment.getApplication()).setUID("u-hour");
		String finished = hourly("u-hour");
		// Finishing the first order leaves one finished and one open order for the tabs to show.
		backend.call("finishhourorder", Map.of("hid", finished));
		hourly("u-hour");

		ActivityController<TabOrderActivity> opened = Robolectric.buildActivity(TabOrderActivity.class).setup();
		opened.destroy();
		// Destroying a tab screen must take it out of the static orderActivities list.
		assertFalse(TabOrderActivity.orderActivities.contains(opened.get()));
		TabOrderActivity tabs = Robolectric.buildActivity(TabOrderActivity.class).setup().get();
		// the volume key is left to the system
		assertFalse(tabs.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// The hourly tab's Intent is read before switching tabs, since the current tab spec
		// changes with the click.
		Intent hourlyTab = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		TestApp.click(tabs.findViewById(R.id.rBtn_mh_order));
		assertEquals(MHOrderListActivity.class.getName(), shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec())
				.getContentAsIntent().getComponent().getClassName());
		HourlyOrderListActivity l = Robolectric.buildActivity(HourlyOrderListActivity.class, hourlyTab).setup().get();
		ListView list = l.findViewById(R.id.list_order);
		TestApp.until(() -> list.getAdapter() != null && list.getChildCount() == 2);
		// Row 0 is the order posted second, still open; row 1 is the finished one.
		assertEquals("进行中", stateOfRow(list, 0));
		assertEquals("已完成", stateOfRow(list, 1));

		list.performItemClick(null, 0, 0);
		Intent toDetail = shadowOf(l).getNextStartedActivity();
		HourlyOrderDetailActivity d = Robolectric.buildActivity(HourlyOrderDetailActivity.class, toDetail).setup().get();
		assertEquals("60元", text(d, R.id.txt_hourlyorder_detail_topprice));
		assertEquals("线下收取", text(d, R.id.txt_hourlyorder_detail_pricetip));
		TestApp.click(d.findViewById(R.id.btn_hourlyorder_detail_tocancel));
		// Cancelling goes through a confirm dialog; once the Backend answers, both action buttons
		// are disabled.
		TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_posi));
		TestApp.until(() -> !d.findViewById(R.id.btn_hourlyorder_detail_tofinish).isEnabled());
		assertFalse(d.findViewById(R.id.btn_hourlyorder_detail_tocancel).isEnabled());
		TestApp.click(d.findViewById(R.id.btn_common_back));
		// Handing the detail's result back makes the list reload, and row 0 then reads cancelled.
		shadowOf(l).receiveResult(toDetail, shadowOf(d).getResultCode(), null);
		TestApp.until(() -> list.getChildCount() == 2 && "已取消".equals(stateOfRow(list, 0)));

		// a finished order offers neither button, and the stand-in refuses to cancel it
		list.performItemClick(null, 1, 1);
		HourlyOrderDetailActivity done = Robolectric.buildActivity(HourlyOrderDetailActivity.class,
				shadowOf(l).getNextStartedActivity()).setup().get();
		assertFalse(done.findViewById(R.id.btn_hourlyorder_detail_tocancel).isEnabled());
		// Cancelling a finished order through the Backend returns errCode "1".
		assertEquals("1", ((JSONObject) backend.call("cancelhourorder", Map.of("hid", finished))).getString("errCode"));
	}

	@Test
	public void movingOrderListAndDetailShowPricesAndFinish() throws Exception {
		PrefUtil.getInstance(RuntimeEnvironment.getApplication()).setUID("u-mh");
		Map<String, String> o = new HashMap<String, String>();
		// One moving order with its price parts; floor, valuables, air conditioners and piano are
		// all zero, and furniture costs 100.
		for (String[] kv : new String[][] { { "uid", "u-mh" }, { "corp_id", "5" }, { "totalprice", "400" },
				{ "startaddress", "天安门" }, { "finishaddress", "国贸大厦" }, { "movetime", "2027-01-06 10:00:00" },
				{ "contactper1", "王先生" }, { "contactphone1", "13812345678" }, { "contactper2", "" },
				{ "contactphone2", "" }, { "distance", "5" }, { "floornum", "0" }, { "furninum", "2" },
				{ "furniprice", "100" }, { "valuablenum", "0" }, { "valuableprice", "0" }, { "airconditionum", "0" },
				{ "airconditionprice", "0" }, { "pianonum", "0" }, { "pianoprice", "0" }, { "ispeak", "1" },
				{ "ordertype", "1" }, { "paytype", "0" } }) {
			o.put(kv[0], kv[1]);
		}
		backend.call("postorders2", o);
		o.put("totalprice", ""); // the newest order comes without its total
		backend.call("postorders2", o);
		MHOrderListActivity l = Robolectric.buildActivity(MHOrderListActivity.class).setup().get();
		ListView list = l.findViewById(R.id.list_order);
		TestApp.until(() -> list.getAdapter() != null && list.getChildCount() == 2);
		// Row 1 is the order with totalprice 400; its remaining amount reads 300元.
		assertEquals("300元", ((TextView) list.getChildAt(1).findViewById(R.id.txt_movehouse_order_item_payremain_price))
				.getText().toString());
		list.performItemClick(null, 1, 1);
		Intent toDetail = shadowOf(l).getNextStartedActivity();
		MHOrderDetailActivity d = Robolectric.buildActivity(MHOrderDetailActivity.class, toDetail).setup().get();
		// The detail screen opens a dialog first, and it has to be closed before the fields are
		// checked.
		TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_know));
		assertEquals("100", text(d, R.id.txt_mh_order_detail_fur_price));
		assertEquals("支付订金", text(d, R.id.txt_mh_order_detail_paytypetip));
		TestApp.click(d.findViewById(R.id.btn_mh_order_detail_tofinish));
		TestApp.click(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
		// The second-to-last Backend order is the one posted first, opened from row 1; finishing
		// sets its status to "1".
		TestApp.until(() -> "1".equals(backend.orders.get(backend.orders.size() - 2).optString("status")));

		// back on the list, which reloads; until then it shows what its adapter holds
		TestApp.click(d.findViewById(R.id.btn_common_back));
		shadowOf(l).receiveResult(toDetail, shadowOf(d).getResultCode(), null);
		// Until the reload finishes, the list's count equals its adapter's count, so no header or
		// footer is added.
		assertEquals(list.getAdapter().getCount(), list.getCount());
		TestApp.until(() -> list.getChildCount() == 2);
	}
}
