// Stand-in for the AMap map SDK (com.amap.api.maps), a map renderer not rebuilt here: the source of the user's position on the map.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
