// Stand-in for the AMap map SDK (com.amap.api.maps), a map renderer not rebuilt here: the map of a MapView. Markers are
// kept and shown by the MapView; the camera and the user's position are only remembered.
package com.amap.api.maps;

import android.location.Location;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

/**
 * Holds the listeners and location source that its MapView reads on resume and on row taps;
 * MapView hands myLocationListener to the LocationSource, which stores each fix.
 */
public class AMap {

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface CancelableCallback {
	}

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10, 0, 0);
	LocationSource locationSource;
	boolean myLocationEnabled;
	Location myLocation;
	OnMapLoadedListener onMapLoaded;
	OnMarkerClickListener onMarkerClick;
	OnInfoWindowClickListener onInfoWindowClick;
	InfoWindowAdapter infoWindowAdapter;

	AMap(MapView view) {
		this.view = view;
	}

	final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
		}
	};

	public void setMyLocationStyle(MyLocationStyle style) {
	}

	public void setMyLocationRotateAngle(float angle) {
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		onMapLoaded = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClick = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClick = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/**
	 * Takes the new camera at once, ignoring duration and callback, where AMap animates the move.
	 */
	public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
		camera = update.position;
	}

	public Marker addMarker(MarkerOptions options) {
		return view.add(options);
	}
}
