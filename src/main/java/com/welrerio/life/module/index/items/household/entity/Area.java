/*
 * Pairs an id with a display name for one area; the area popup adapter shows area_name, and both
 * fields stay null after the no-argument constructor.
 */
package com.welrerio.life.module.index.items.household.entity;

public class Area {

	private String area_id;
	private String area_name;

	public Area() {
	}

	public Area(String area_id, String area_name) {
		this.area_id = area_id;
		this.area_name = area_name;
	}

	public String getArea_id() {
		return area_id;
	}

	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}

	public String getArea_name() {
		return area_name;
	}

	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}
}
