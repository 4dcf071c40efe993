// Stand-in for the Baidu map SDK (com.baidu.mapapi.map), a renderer not rebuilt here: a position.
package com.baidu.mapapi.map;

public class LocationData {

	public double latitude;
	public double longitude;
}
