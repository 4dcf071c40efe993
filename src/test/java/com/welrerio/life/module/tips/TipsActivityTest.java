/*
 * Checks that the tips screen loads its offers from the backend into a list and shows each row's
 * title and tag.
 */
package com.welrerio.life.module.tips;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.welrerio.life.R;
import com.welrerio.life.TestApp;
import com.welrerio.life.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TipsActivityTest {

	@Test
	public void showsTheCurrentOffers() throws Exception {
		// Called only so the backend runs before the screen asks for tips; the returned instance
		// is not used.
		Backend.get();
		TipsActivity a = Robolectric.buildActivity(TipsActivity.class).setup().get();
		ListView list = a.findViewById(R.id.list_tips);
		// Rows are read only once an adapter is set and exactly two children exist.
		TestApp.until(() -> list.getAdapter() != null && list.getChildCount() == 2);
		// The title means "20 yuan off your first order"; the second row's tag means "moving".
		assertEquals("首次下单立减20元", ((TextView) list.getChildAt(0).findViewById(R.id.txt_tip_title)).getText().toString());
		assertEquals("搬家", ((TextView) list.getChildAt(1).findViewById(R.id.txt_tip_tag)).getText().toString());
	}
}
