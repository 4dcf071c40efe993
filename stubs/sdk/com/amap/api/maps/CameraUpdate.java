// Stand-in for the AMap map SDK (com.amap.api.maps), a map renderer not rebuilt here: a camera move.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class CameraUpdate {

	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
