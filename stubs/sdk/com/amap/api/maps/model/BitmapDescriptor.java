// Stand-in for the AMap map SDK (com.amap.api.maps), a map renderer not rebuilt here: a marker's picture.
package com.amap.api.maps.model;

public class BitmapDescriptor {

	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
