/*
 * Represents one district by name with its list of PlaceTrade areas, the level above PlaceTrade
 * and its streets. toString shows only the name, so the trade list never appears in printed
 * output.
 */
package com.welrerio.life.module.index.items.movehouse.payorder.entity;

import java.util.List;

/**
 * 区
 */
public class PlaceDis {

	// 区名称
	private String name;
	// 商圈列表
	private List<PlaceTrade> tradeList;

	public PlaceDis() {
		super();
	}

	/**
	 * Stores the given list reference itself, not a copy, so later changes to that list show
	 * through getTradeList.
	 */
	public PlaceDis(String name, PlaceTrade pTrade,
			List<PlaceTrade> tradeList) {
		super();
		this.name = name;
		this.tradeList = tradeList;
	}

	public List<PlaceTrade> getTradeList() {
		return tradeList;
	}

	public void setTradeList(List<PlaceTrade> tradeList) {
		this.tradeList = tradeList;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "PlaceDis [name=" + name + "]";
	}

}
