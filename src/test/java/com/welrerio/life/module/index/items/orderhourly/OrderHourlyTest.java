/*
 * Walks one hourly-worker order through every screen it touches, using Robolectric. The
 * time-and-type screen checks the address and starts the contact screen with a price. The contact
 * screen checks the phone, posts the order to the in-process Backend and starts the success
 * screen. The success screen's result is handed back up through each parent, and the order list
 * then shows the new order. Each screen is built from the Intent the previous one started, so the
 * steps only work in this order.
 */
package com.welrerio.life.module.index.items.orderhourly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrerio.life.R;
import com.welrerio.life.TestApp;
import com.welrerio.life.backend.Backend;
import com.welrerio.life.module.personal.order.hourly.HourlyOrderListActivity;
import com.welrerio.life.module.utils.PrefUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderHourlyTest {

	@Test
	public void ordersAnHourlyWorkerAndListsTheOrder() throws Exception {
		Backend backend = Backend.get();
		// The two clicks pick an area and a service type before the first try at going on.
		OrderHourlyTimeAndType t = Robolectric.buildActivity(OrderHourlyTimeAndType.class).setup().get();
		TestApp.click(t.findViewById(R.id.lLayout_area_mid));
		TestApp.click(t.findViewById(R.id.lLayout_type_right));
		TestApp.click(t.findViewById(R.id.btn_next));
		// With the address still empty, the next button only shows a toast, so the later
		// getNextStartedActivity sees the Intent from the second click alone.
		assertEquals("请填写服务地址", ShadowToast.getTextOfLatestToast());
		((EditText) t.findViewById(R.id.edit_addr)).setText("东城区东长安街1号");
		TestApp.click(t.findViewById(R.id.btn_next));
		Intent toContact = shadowOf(t).getNextStartedActivity();
		// The price extra follows from the area and type picked above and reaches the contact
		// screen through this Intent.
		assertEquals("105", toContact.getStringExtra("price"));

		PrefUtil pref = PrefUtil.getInstance(t);
		// Login state and UID are set before the contact screen is built, because the posted
		// order's uid is checked against this value.
		pref.setLogined(true);
		pref.setUID("u-hourly");
		OrderHourlyContact c = Robolectric.buildActivity(OrderHourlyContact.class, toContact).setup().get();
		assertEquals("擦玻璃", ((TextView) c.findViewById(R.id.txt_order_type)).getText().toString());
		((EditText) c.findViewById(R.id.edit_first_name)).setText("李女士");
		TestApp.click(c.findViewById(R.id.btn_order));
		assertEquals("联系人手机号有误", ShadowToast.getTextOfLatestToast());
		((EditText) c.findViewById(R.id.edit_first_tel)).setText("13811112222");
		TestApp.click(c.findViewById(R.id.btn_order));
		// Posting is asynchronous, so the test waits for the success screen to be started before
		// it reads the Backend.
		TestApp.until(() -> shadowOf(c).peekNextStartedActivity() != null);
		Intent succ = shadowOf(c).getNextStartedActivity();
		// The newest hourly order is the last entry in the Backend's list.
		JSONObject order = backend.hourOrders.get(backend.hourOrders.size() - 1);
		assertEquals("u-hourly", order.getString("uid"));
		assertEquals("2", order.getString("paytype"));
		assertEquals("无", order.getString("secname"));

		OrderHourlySucc s = Robolectric.buildActivity(OrderHourlySucc.class, succ).setup().get();
		TestApp.click(s.findViewById(R.id.btn_orderhourly_finish));
		// Robolectric does not pass results between activities, so the success screen's result
		// code goes to the contact screen by hand and then on to the first screen; only that chain
		// makes t finish.
		shadowOf(c).receiveResult(succ, shadowOf(s).getResultCode(), null);
		shadowOf(t).receiveResult(toContact, shadowOf(c).getResultCode(), null);
		assertTrue(t.isFinishing());

		HourlyOrderListActivity l = Robolectric.buildActivity(HourlyOrderListActivity.class).setup().get();
		ListView list = l.findViewById(R.id.list_order);
		TestApp.until(() -> list.getAdapter() != null && list.getChildCount() == 1);
		assertEquals("进行中", ((TextView) list.getChildAt(0).findViewById(R.id.txt_orderhourly_item_state)).getText().toString());
	}
}
