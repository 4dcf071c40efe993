/*
 * Holds one company's quote inputs: its id, name and descriptions as text, and integer prices. The
 * prices cover two base prices (jinbei and boxCar), fur and value prices that each have a _down
 * partner, airc and pia prices, and three meal tiers. price_type names the vehicle kind. The class
 * does no calculation; callers fill it through the full constructor or the setters and read each
 * value through its getter.
 */
package com.welrerio.life.module.index.items.movehouse.payorder.entity;

/**
 * 公司报价实体
 * 
 */
public class CompPrice {
	// 公司id
	private String corp_id;
	// 公司名称
	private String comp_name;
	// 公司简介
	private String comp_desc;
	// 价格说明
	private String price_desc;

	// 基础价
	private int price_base_jinbei;
	// 基础价
	private int price_base_boxCar;
	// 沙发
	private int price_fur;
	// 沙发
	private int price_fur_down;
	// 贵重物品
	private int price_val;
	// 贵重物品
	private int price_val_down;
	// 空调
	private int price_airc;
	// 钢琴
	private int price_pia;
	// 套餐
	private int price_meal_low;
	// 套餐
	private int price_meal_mid;
	// 套餐
	private int price_meal_high;

	// 车价格类型(大车，小车)
	private String price_type;

	/**
	 * Arguments map one-to-one onto the fields in declaration order. The eleven ints form one run,
	 * so swapping two of them still compiles and silently mislabels a price.
	 */
	public CompPrice(String corp_id, String comp_name, String comp_desc,
			String price_desc, int price_base_jinbei, int price_base_boxCar,
			int price_fur, int price_fur_down, int price_val,
			int price_val_down, int price_airc, int price_pia,
			int price_meal_low, int price_meal_mid, int price_meal_high,
			String price_type) {
		super();
		this.corp_id = corp_id;
		this.comp_name = comp_name;
		this.comp_desc = comp_desc;
		this.price_desc = price_desc;
		this.price_base_jinbei = price_base_jinbei;
		this.price_base_boxCar = price_base_boxCar;
		this.price_fur = price_fur;
		this.price_fur_down = price_fur_down;
		this.price_val = price_val;
		this.price_val_down = price_val_down;
		this.price_airc = price_airc;
		this.price_pia = price_pia;
		this.price_meal_low = price_meal_low;
		this.price_meal_mid = price_meal_mid;
		this.price_meal_high = price_meal_high;
		this.price_type = price_type;
	}

	/**
	 * Leaves every int at 0 and every String at null until the setters run, so an unset price
	 * reads as 0 rather than failing.
	 */
	public CompPrice() {

	}

	/**
	 * corp_id is kept as text, unlike the integer prices.
	 */
	public String getCorp_id() {
		return corp_id;
	}

	public void setCorp_id(String corp_id) {
		this.corp_id = corp_id;
	}

	/**
	 * price_fur_down and price_val_down are set and read on their own, separate from price_fur and
	 * price_val.
	 */
	public int getPrice_fur_down() {
		return price_fur_down;
	}

	public void setPrice_fur_down(int price_fur_down) {
		this.price_fur_down = price_fur_down;
	}

	public int getPrice_val_down() {
		return price_val_down;
	}

	public void setPrice_val_down(int price_val_down) {
		this.price_val_down = price_val_down;
	}

	public String getPrice_desc() {
		return price_desc;
	}

	public void setPrice_desc(String price_desc) {
		this.price_desc = price_desc;
	}

	public int getPrice_meal_low() {
		return price_meal_low;
	}

	public void setPrice_meal_low(int price_meal_low) {
		this.price_meal_low = price_meal_low;
	}

	public int getPrice_meal_mid() {
		return price_meal_mid;
	}

	public void setPrice_meal_mid(int price_meal_mid) {
		this.price_meal_mid = price_meal_mid;
	}

	public int getPrice_meal_high() {
		return price_meal_high;
	}

	public void setPrice_meal_high(int price_meal_high) {
		this.price_meal_high = price_meal_high;
	}

	/**
	 * price_type is free text; nothing here checks its value.
	 */
	public String getPrice_type() {
		return price_type;
	}

	public void setPrice_type(String price_type) {
		this.price_type = price_type;
	}

	public String getComp_name() {
		return comp_name;
	}

	public void setComp_name(String comp_name) {
		this.comp_name = comp_name;
	}

	public String getComp_desc() {
		return comp_desc;
	}

	public void setComp_desc(String comp_desc) {
		this.comp_desc = comp_desc;
	}

	public int getPrice_base_jinbei() {
		return price_base_jinbei;
	}

	public void setPrice_base_jinbei(int price_base_jinbei) {
		this.price_base_jinbei = price_base_jinbei;
	}

	public int getPrice_base_boxCar() {
		return price_base_boxCar;
	}

	public void setPrice_base_boxCar(int price_base_boxCar) {
		this.price_base_boxCar = price_base_boxCar;
	}

	public int getPrice_fur() {
		return price_fur;
	}

	public void setPrice_fur(int price_fur) {
		this.price_fur = price_fur;
	}

	public int getPrice_val() {
		return price_val;
	}

	public void setPrice_val(int price_val) {
		this.price_val = price_val;
	}

	public int getPrice_airc() {
		return price_airc;
	}

	public void setPrice_airc(int price_airc) {
		this.price_airc = price_airc;
	}

	public int getPrice_pia() {
		return price_pia;
	}

	public void setPrice_pia(int price_pia) {
		this.price_pia = price_pia;
	}

}
