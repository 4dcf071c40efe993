/*
 * Holds one district's id, display name, areas text and a list of Area entries; the district popup
 * adapter shows only district_name.
 */
package com.welrerio.life.module.index.items.household.entity;

import java.util.List;

/** a district of the city; areaList is null when it has no areas */
public class District {

	private String district_id;
	private String district_name;
	/**
	 * areas has a setter but no getter, so it is stored next to areaList but never read back here;
	 * the constructor takes both without checking one against the other.
	 */
	private String areas;
	private List<Area> areaList;

	public District() {
	}

	public District(String district_id, String district_name, String areas, List<Area> areaList) {
		this.district_id = district_id;
		this.district_name = district_name;
		this.areas = areas;
		this.areaList = areaList;
	}

	public String getDistrict_id() {
		return district_id;
	}

	public void setDistrict_id(String district_id) {
		this.district_id = district_id;
	}

	public String getDistrict_name() {
		return district_name;
	}

	public void setDistrict_name(String district_name) {
		this.district_name = district_name;
	}

	public void setAreas(String areas) {
		this.areas = areas;
	}

	public List<Area> getAreaList() {
		return areaList;
	}

	public void setAreaList(List<Area> areaList) {
		this.areaList = areaList;
	}
}
