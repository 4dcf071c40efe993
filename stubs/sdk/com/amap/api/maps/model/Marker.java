// Stand-in for the AMap map SDK (com.amap.api.maps), a map renderer not rebuilt here: a marker on the map, shown by MapView as a row.
package com.amap.api.maps.model;

public class Marker {

	private final MarkerOptions options;
	private final Runnable onDestroy;
	private Object object;

	public Marker(MarkerOptions options, Runnable onDestroy) {
		this.options = options;
		this.onDestroy = onDestroy;
	}

	public String getTitle() {
		return options.title;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}

	public void destroy() {
		onDestroy.run();
	}
}
