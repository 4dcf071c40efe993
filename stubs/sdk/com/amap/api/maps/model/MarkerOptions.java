// Stand-in for the AMap map SDK (com.amap.api.maps), a map renderer not rebuilt here: what a new marker holds.
package com.amap.api.maps.model;

public class MarkerOptions {

	LatLng position;
	String title;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}
}
