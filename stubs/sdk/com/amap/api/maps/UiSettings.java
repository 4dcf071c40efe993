// Stand-in for the AMap map SDK (com.amap.api.maps), a map renderer not rebuilt here: the map's own controls.
package com.amap.api.maps;

public class UiSettings {

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
