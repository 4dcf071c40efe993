/*
 * Walks the move-ordering flow screen by screen: address and time, address search, goods count,
 * price, contact and success, each built by hand from the intent the previous screen started, with
 * results handed back through receiveResult. addrAndTime dismisses the dialog the first screen
 * opens with; searchAndPick types a place and returns the picked result; price feeds start and end
 * addresses back, raises the furniture count twice and reaches the price screen. The main test
 * follows the flow to the order the Backend records and then unwinds the finishing results; the
 * others check the 24-hour rule and an address with no distance.
 */
package com.welrerio.life.module.index.items.movehouse.payorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrerio.life.R;
import com.welrerio.life.TestApp;
import com.welrerio.life.backend.Backend;
import com.welrerio.life.module.index.items.movehouse.payorder.entity.Address;
import com.welrerio.life.module.utils.PrefUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PayOrderTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static MoveHousePayOrderAddrAndTime addrAndTime() {
		MoveHousePayOrderAddrAndTime a = Robolectric.buildActivity(MoveHousePayOrderAddrAndTime.class).setup().get();
		// The address screen opens with a dialog; its btn_know must be tapped before the screen's
		// own views are used.
		TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_know));
		return a;
	}

	/** picks the first place the search finds for the text */
	private static Intent searchAndPick(Intent start, String typed) {
		MoveHousePayOrderAddressXActivity x = Robolectric.buildActivity(MoveHousePayOrderAddressXActivity.class, start)
				.setup().get();
		ListView lv = x.findViewById(R.id.lv_address);
		((EditText) x.findViewById(R.id.et_address_name)).setText(typed);
		// The list first shows earlier picks, so the wait is for a first item that contains the
		// typed text and not just for any item.
		TestApp.until(() -> lv.getAdapter().getCount() > 0
				&& ((Address) lv.getAdapter().getItem(0)).getAddress().contains(typed));
		lv.performItemClick(null, 0, 0);
		// Picking a row finishes the search screen, and its result intent carries the chosen
		// place.
		assertTrue(x.isFinishing());
		return shadowOf(x).getResultIntent();
	}

	/** from the address screen to the price screen, with the addresses given */
	private static MoveHousePayOrderPriceActivity price(MoveHousePayOrderAddrAndTime a, Intent start, Intent end) {
		TestApp.click(a.findViewById(R.id.lLayout_mhpo_addr_start));
		// receiveResult hands the given intent back as the result of the search screen the click
		// started, as if the user had picked there.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, start);
		TestApp.click(a.findViewById(R.id.lLayout_mhpo_addr_end));
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, end);
		TestApp.click(a.findViewById(R.id.btn_mhpo_nextStep));
		MoveHousePayOrderThings t = Robolectric.buildActivity(MoveHousePayOrderThings.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		// Two taps raise the furniture count to 2 before moving to the price screen.
		TestApp.click(t.findViewById(R.id.btn_count_up_fur));
		TestApp.click(t.findViewById(R.id.btn_count_up_fur));
		TestApp.click(t.findViewById(R.id.btn_mhpo_things_next));
		return Robolectric.buildActivity(MoveHousePayOrderPriceActivity.class, shadowOf(t).getNextStartedActivity())
				.setup().get();
	}

	@Test
	public void ordersAMoveWithTheCheapestCompany() throws Exception {
		MoveHousePayOrderAddrAndTime a = addrAndTime();
		TestApp.click(a.findViewById(R.id.lLayout_mhpo_addr_start));
		Intent startSearch = shadowOf(a).getNextStartedActivity();
		assertEquals("start", startSearch.getStringExtra("type"));
		Intent start = searchAndPick(startSearch, "天安门");
		// The returned intent carries the picked place's location under "location".
		assertEquals("东城区东长安街", start.getStringExtra("location"));
		// The end search is built from its own intent with type "end" instead of through a click.
		Intent end = searchAndPick(new Intent().putExtra("type", "end"), "国贸");

		// the history keeps the picked places with their locations
		MoveHousePayOrderAddressXActivity history = Robolectric.buildActivity(MoveHousePayOrderAddressXActivity.class,
				new Intent().putExtra("type", "start")).setup().get();
		ListView lv = history.findViewById(R.id.lv_address);
		// A fresh "start" search lists the earlier pick first, with its location kept.
		assertEquals("东城区东长安街", ((Address) lv.getAdapter().getItem(0)).getLocation());
		// no speech recogniser here: the field stays as it was
		TestApp.click(history.findViewById(R.id.img_voice1));
		assertEquals("", ((EditText) history.findViewById(R.id.et_address_name)).getText().toString());

		MoveHousePayOrderPriceActivity p = price(a, start, end);
		// The price arrives after a request, so the test waits until the company name is filled
		// in; the distance then shows "5".
		TestApp.until(() -> text(p, R.id.txt_price_comp_name).length() > 0);
		assertEquals("5", text(p, R.id.txt_mhpo_kilo));
		assertEquals("(由蚂蚁搬家提供)", text(p, R.id.txt_price_comp_name));

		TestApp.click(p.findViewById(R.id.btn_pay_desc));
		// toContact is kept because the price screen's result is later handed back for this
		// request.
		Intent toContact = shadowOf(p).getNextStartedActivity();
		PrefUtil pref = PrefUtil.getInstance(p);
		// The login is stored before the contact screen is built, so the order is placed for
		// "u-order".
		pref.setLogined(true);
		pref.setUID("u-order");
		MoveHousePayOrderContactActivity c = Robolectric.buildActivity(MoveHousePayOrderContactActivity.class, toContact)
				.setup().get();
		((EditText) c.findViewById(R.id.edit_mhpo_contact_first_name)).setText("王先生");
		((EditText) c.findViewById(R.id.edit_mhpo_contact_first_tel)).setText("13812345678");
		TestApp.click(c.findViewById(R.id.lLayout_mhpo_contact_paymore));
		// With the paymore row tapped before next, the recorded order carries paytype "1".
		TestApp.click(c.findViewById(R.id.btn_mhpo_contact_next));
		// peekNextStartedActivity waits without taking the intent off the queue, so the next line
		// can still take it.
		TestApp.until(() -> shadowOf(c).peekNextStartedActivity() != null);
		Intent succ = shadowOf(c).getNextStartedActivity();
		assertEquals(MoveHousePayOrderSucc.class.getName(), succ.getComponent().getClassName());
		// The newest entry in Backend.orders is this order; corp_id "6" belongs to the company
		// named on the price screen.
		JSONObject order = backend.orders.get(backend.orders.size() - 1);
		assertEquals("u-order", order.getString("uid"));
		assertEquals("天安门", order.getString("startaddress"));
		assertEquals("6", order.getString("corp_id"));
		assertEquals("1", order.getString("paytype"));
		assertEquals("0", order.getString("status"));

		MoveHousePayOrderSucc s = Robolectric.buildActivity(MoveHousePayOrderSucc.class, succ).setup().get();
		TestApp.click(s.findViewById(R.id.btn_mh_payOrder_finish));
		// The success screen's result code is passed to the contact screen, which finishes; its
		// own code is then passed to the price screen, which finishes too.
		shadowOf(c).receiveResult(succ, shadowOf(s).getResultCode(), null);
		assertTrue(c.isFinishing());
		shadowOf(p).receiveResult(toContact, shadowOf(c).getResultCode(), null);
		assertTrue(p.isFinishing());
	}

	@Test
	public void aSlotUnder24HoursAheadIsRefused() {
		MoveHousePayOrderAddrAndTime a = addrAndTime();
		TestApp.click(a.findViewById(R.id.lLayout_mhpo_date));
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar today = Calendar.getInstance();
		// Choosing today's date leaves less than 24 hours, so the next step shows a toast and
		// starts no activity.
		d.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		TestApp.click(d.getButton(DialogInterface.BUTTON_POSITIVE));
		TestApp.click(a.findViewById(R.id.btn_mhpo_nextStep));
		assertEquals("请提前24小时预约", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void anUnknownAddressHasNoDistance() {
		// Addresses given only as text, with no location, leave the price screen unable to get a
		// distance, and it shows an error toast.
		price(addrAndTime(), new Intent().putExtra("address", "火星基地"),
				new Intent().putExtra("address", "国贸大厦"));
		TestApp.until(() -> "地址有误，请更正".equals(ShadowToast.getTextOfLatestToast()));
	}
}
