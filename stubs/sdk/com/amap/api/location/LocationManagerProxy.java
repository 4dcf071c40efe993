// Stand-in for the AMap location SDK (com.amap.api.location), a device service not rebuilt here.
// requestLocationUpdates reports, on the main thread, Android's LocationManager last known
// position as an AMapLocation, or null when there is none; then again every minTime ms until
// removeUpdates.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

	private final LocationManager lm;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Runnable> updates = new HashMap<AMapLocationListener, Runnable>();

	private LocationManagerProxy(Context context) {
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationUpdates(String provider, final long minTime, float minDistance,
			final AMapLocationListener listener) {
		Runnable report = new Runnable() {
			@Override
			public void run() {
				Location last = lastKnown();
				listener.onLocationChanged(last == null ? null : new AMapLocation(last));
				if (minTime >= 1000 && updates.get(listener) == this) {
					handler.postDelayed(this, minTime);
				}
			}
		};
		updates.put(listener, report);
		handler.post(report);
	}

	public void removeUpdates(AMapLocationListener listener) {
		Runnable report = updates.remove(listener);
		if (report != null) {
			handler.removeCallbacks(report);
		}
	}

	/** ends every update (the SDK's own spelling) */
	public void destory() {
		for (Runnable report : updates.values()) {
			handler.removeCallbacks(report);
		}
		updates.clear();
	}

	private Location lastKnown() {
		Location best = null;
		for (String p : lm.getAllProviders()) {
			Location l = lm.getLastKnownLocation(p);
			if (l != null && (best == null || l.getTime() > best.getTime())) {
				best = l;
			}
		}
		return best;
	}
}
