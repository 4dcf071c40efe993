/*
 * Represents one trade area by name with its list of PlaceStreet entries, the level between
 * PlaceDis and the streets. toString prints only the name, leaving the street list out of any
 * output.
 */
package com.welrerio.life.module.index.items.movehouse.payorder.entity;

import java.util.List;

/**
 * 商圈
 */
public class PlaceTrade {

	// 商圈名称
	private String name;
	// 街道
	private List<PlaceStreet> streetList;

	public PlaceTrade() {
		super();
	}

	/**
	 * Keeps a reference to the passed list rather than a copy, so changes to it show through
	 * getStreetList.
	 */
	public PlaceTrade(String name, List<PlaceStreet> streetList) {
		super();
		this.name = name;
		this.streetList = streetList;
	}

	public List<PlaceStreet> getStreetList() {
		return streetList;
	}

	public void setStreetList(List<PlaceStreet> streetList) {
		this.streetList = streetList;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "PlaceTrade [name=" + name + "]";
	}
}
