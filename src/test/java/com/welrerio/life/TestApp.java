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

	/** the rows the map stand-in shows for its markers */
	public static ViewGroup markers(MapView map) {
		return (ViewGroup) map.getChildAt(0);
	}

	/** the info window the map stand-in shows, or null */
	public static View infoWindow(MapView map) {
		return ((ViewGroup) map.getChildAt(1)).getChildAt(0);
	}
}
