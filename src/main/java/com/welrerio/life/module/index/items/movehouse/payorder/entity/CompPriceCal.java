/*
 * Carries one company's computed quote for display: identity, order type and descriptions; a count
 * and a price for each of four item kinds; a total, distance and floor parts, and the
 * starting-price flag. Every field, counts and prices included, is a String, so any arithmetic or
 * numeric comparison needs parsing first. Objects start either empty from the no-arg constructor
 * or fully filled by the 17-argument one.
 */
package com.welrerio.life.module.index.items.movehouse.payorder.entity;

/**
 * 公司报价计算结果
 */
public class CompPriceCal {

	//公司id
	private String corp_id;
	//公司名称
	private String corp_name;
	//搬家类型
	private String ordertype;
	//车类型价格说明
	private String pintro;
	//公司简介
	private String corpintro;
	//沙发数
	private String furninum;
	//沙发价格
	private String furniprice;
	//贵品数
	private String valuablenum;
	//贵品价格
	private String valuableprice;
	//空调数
	private String airconditionum;
	//空调价格
	private String airconditionprice;
	//钢琴数
	private String pianonum;
	//钢琴价格
	private String pianoprice;
	//总价
	private String totalprice;
	//项目-路程价格
	private String distancepic;
	//项目-楼层价格
	private String floorprice;
	//是否起步价
	private String ispeakprice;
	/**
	 * Leaves all seventeen fields null, so every getter returns null until its setter runs.
	 */
	public CompPriceCal() {
		super();
	}
	/**
	 * All arguments are Strings in declaration order, so the compiler cannot catch a count passed
	 * where a price belongs; for example, furninum must come just before furniprice.
	 */
	public CompPriceCal(String corp_id, String corp_name, String ordertype,
			String pintro, String corpintro, String furninum,
			String furniprice, String valuablenum, String valuableprice,
			String airconditionum, String airconditionprice, String pianonum,
			String pianoprice, String totalprice, String distancepic,
			String floorprice, String ispeakprice) {
		super();
		this.corp_id = corp_id;
		this.corp_name = corp_name;
		this.ordertype = ordertype;
		this.pintro = pintro;
		this.corpintro = corpintro;
		this.furninum = furninum;
		this.furniprice = furniprice;
		this.valuablenum = valuablenum;
		this.valuableprice = valuableprice;
		this.airconditionum = airconditionum;
		this.airconditionprice = airconditionprice;
		this.pianonum = pianonum;
		this.pianoprice = pianoprice;
		this.totalprice = totalprice;
		this.distancepic = distancepic;
		this.floorprice = floorprice;
		this.ispeakprice = ispeakprice;
	}
	public String getCorp_id() {
		return corp_id;
	}
	public void setCorp_id(String corp_id) {
		this.corp_id = corp_id;
	}
	public String getCorp_name() {
		return corp_name;
	}
	public void setCorp_name(String corp_name) {
		this.corp_name = corp_name;
	}
	public String getOrdertype() {
		return ordertype;
	}
	public void setOrdertype(String ordertype) {
		this.ordertype = ordertype;
	}
	public String getPintro() {
		return pintro;
	}
	public void setPintro(String pintro) {
		this.pintro = pintro;
	}
	public String getCorpintro() {
		return corpintro;
	}
	public void setCorpintro(String corpintro) {
		this.corpintro = corpintro;
	}
	/**
	 * Counts such as furninum are text; parse them before adding or comparing, for example
	 * Integer.parseInt("2") gives 2.
	 */
	public String getFurninum() {
		return furninum;
	}
	public void setFurninum(String furninum) {
		this.furninum = furninum;
	}
	public String getFurniprice() {
		return furniprice;
	}
	public void setFurniprice(String furniprice) {
		this.furniprice = furniprice;
	}
	public String getValuablenum() {
		return valuablenum;
	}
	public void setValuablenum(String valuablenum) {
		this.valuablenum = valuablenum;
	}
	public String getValuableprice() {
		return valuableprice;
	}
	public void setValuableprice(String valuableprice) {
		this.valuableprice = valuableprice;
	}
	public String getAirconditionum() {
		return airconditionum;
	}
	public void setAirconditionum(String airconditionum) {
		this.airconditionum = airconditionum;
	}
	public String getAirconditionprice() {
		return airconditionprice;
	}
	public void setAirconditionprice(String airconditionprice) {
		this.airconditionprice = airconditionprice;
	}
	public String getPianonum() {
		return pianonum;
	}
	public void setPianonum(String pianonum) {
		this.pianonum = pianonum;
	}
	public String getPianoprice() {
		return pianoprice;
	}
	public void setPianoprice(String pianoprice) {
		this.pianoprice = pianoprice;
	}
	/**
	 * totalprice is stored as given; nothing here checks it against the item, distance and floor
	 * parts.
	 */
	public String getTotalprice() {
		return totalprice;
	}
	public void setTotalprice(String totalprice) {
		this.totalprice = totalprice;
	}
	public String getDistancepic() {
		return distancepic;
	}
	public void setDistancepic(String distancepic) {
		this.distancepic = distancepic;
	}
	public String getFloorprice() {
		return floorprice;
	}
	public void setFloorprice(String floorprice) {
		this.floorprice = floorprice;
	}
	/**
	 * ispeakprice is a String, not a boolean, so its meaning depends on the text its producer puts
	 * in it.
	 */
	public String getIspeakprice() {
		return ispeakprice;
	}
	public void setIspeakprice(String ispeakprice) {
		this.ispeakprice = ispeakprice;
	}
	
	
}
