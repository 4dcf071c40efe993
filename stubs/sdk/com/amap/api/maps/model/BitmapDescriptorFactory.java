// Stand-in for the AMap map SDK (com.amap.api.maps), a map renderer not rebuilt here: makes marker pictures.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
