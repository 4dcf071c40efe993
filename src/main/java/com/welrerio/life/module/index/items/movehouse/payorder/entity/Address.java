/*
 * Pairs a place name with its location text, both set only by the constructor, with no setters.
 */
package com.welrerio.life.module.index.items.movehouse.payorder.entity;

/**
 * 地址：名称及其所在位置
 */
public class Address {

	// 地点名称
	private String address;
	// 所在位置
	private String location;

	public Address(String address, String location) {
		this.address = address;
		this.location = location;
	}

	public String getAddress() {
		return address;
	}

	public String getLocation() {
		return location;
	}
}
