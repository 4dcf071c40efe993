// Stand-in for the AMap map SDK (com.amap.api.maps), a map renderer not rebuilt here: the map view. It shows each
// marker's title as a row; tapping a row calls the marker-click listener and, unless that
// returns true, shows the marker's info window from the InfoWindowAdapter below the rows;
// tapping the window calls the info-window-click listener. When resumed with the user's
// position enabled it activates the LocationSource.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

public class MapView extends LinearLayout {

	private final AMap map = new AMap(this);
	private final LinearLayout rows;
	private final LinearLayout infoWindow;
	private boolean loaded;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		rows = new LinearLayout(context);
		rows.setOrientation(VERTICAL);
		infoWindow = new LinearLayout(context);
		addView(rows);
		addView(infoWindow);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public AMap getMap() {
		return map;
	}

	public void onResume() {
		if (!loaded) {
			loaded = true;
			if (map.onMapLoaded != null) {
				map.onMapLoaded.onMapLoaded();
			}
		}
		if (map.myLocationEnabled && map.locationSource != null) {
			map.locationSource.activate(map.myLocationListener);
		}
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	Marker add(MarkerOptions options) {
		final TextView row = new TextView(getContext());
		row.setPadding(16, 16, 16, 16);
		final Marker marker = new Marker(options, new Runnable() {
			@Override
			public void run() {
				rows.removeView(row);
			}
		});
		row.setText(marker.getTitle());
		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (map.onMarkerClick == null || !map.onMarkerClick.onMarkerClick(marker)) {
					showInfoWindow(marker);
				}
			}
		});
		rows.addView(row);
		return marker;
	}

	private void showInfoWindow(final Marker marker) {
		infoWindow.removeAllViews();
		if (map.infoWindowAdapter == null) {
			return;
		}
		View window = map.infoWindowAdapter.getInfoWindow(marker);
		if (window == null) {
			window = map.infoWindowAdapter.getInfoContents(marker);
		}
		if (window != null) {
			window.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (map.onInfoWindowClick != null) {
						map.onInfoWindowClick.onInfoWindowClick(marker);
					}
				}
			});
			infoWindow.addView(window);
		}
	}
}
