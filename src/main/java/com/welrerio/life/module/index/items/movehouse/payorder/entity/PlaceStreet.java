/*
 * A bean holding one street name, null until setName runs.
 */
package com.welrerio.life.module.index.items.movehouse.payorder.entity;

/**
 * 街道
 */
public class PlaceStreet {

	// 街道名称
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
