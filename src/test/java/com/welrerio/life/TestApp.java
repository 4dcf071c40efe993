package com.welrerio.life;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.amap.api.maps.MapView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrerio.life.backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** what the tests share: waiting for the background requests, clicks, the device's position */
public class TestApp {

	/** runs the main looper until the background requests have answered */
	public static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** clicks a view and lets the main looper run */
	public static void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** gives the device a last known position */
	public static void locateAt(double lon, double lat) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lon);
		l.setLatitude(lat);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** the rows of a pull-to-refresh list, without its header and footer; null before it is loaded */
	public static ListAdapter rows(PullToRefreshListView list) {
		ListAdapter a = list.getRefreshableView().getAdapter();
		return a == null ? null : ((HeaderViewListAdapter) a).getWrappedAdapter();
	}

	/** taps row i of a list in the latest popup */
	public static void pick(int listId, int i) {
		ListView lv = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(listId);
		lv.performItemClick(lv.getChildAt(i), i, i);
	}

	/** the stand-in's record of that name in the data list ("companies", "providers") */
	private static JSONObject record(String list, String name) throws Exception {
		JSONArray all = Backend.get().data.getJSONArray(list);
		for (int i = 0; i < all.length(); i++) {
			if (name.equals(all.getJSONObject(i).getString("name"))) {
				return all.getJSONObject(i);
			}
		}
		throw new AssertionError(name);
	}

	/** runs a step while the stand-in also sends a copy of the company without its coordinate */
	public static void withUnplacedCopy(String company, Runnable step) throws Exception {
		JSONArray all = Backend.get().data.getJSONArray("companies");
		all.put(new JSONObject(record("companies", company).toString()).put("name", "无坐标").put("coordinate", ""));
		try {
			step.run();
		} finally {
			all.remove(all.length() - 1);
		}
	}

	/** runs a step while the stand-in sends the provider without its star rating */
	public static void withoutRating(String provider, Runnable step) throws Exception {
		JSONObject p = record("providers", provider);
		Object stars = p.remove("servscores");
		try {
			step.run();
		} finally {
			p.put("servscores", stars);
		}
	}

	/** the rows the map stand-in shows for its markers */
	public static ViewGroup markers(MapView map) {
		return (ViewGroup) map.getChildAt(0);
	}

	/** the info window the map stand-in shows, or null */
	public static View infoWindow(MapView map) {
		return ((ViewGroup) map.getChildAt(1)).getChildAt(0);
	}
}
