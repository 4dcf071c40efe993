/*
 * Carries one hourly-worker order as strings: id, order number, total price, address, service
 * type, time, area band, two contact names with phones, status and pay type. It implements
 * Serializable, so a whole order can be put into an Intent extra or a Bundle. Every field is a
 * String, so nothing further is needed for it to serialize.
 */
package com.welrerio.life.module.personal.order.hourly.entity;

import java.io.Serializable;

/** an hourly worker order of the user */
public class HourlyOrder implements Serializable {

	private String hid;
	private String orderNo;
	/**
	 * The total is kept as text, so any arithmetic on it needs parsing first.
	 */
	private String tolPrice;
	private String addr;
	private String type;
	private String time;
	private String area;
	/**
	 * firstName with firstTel and secName with secTel form two separate contact pairs.
	 */
	private String firstName;
	private String firstTel;
	private String secName;
	private String secTel;
	private String status;
	private String payType;

	/**
	 * A public no-argument constructor; every field starts null until set.
	 */
	public HourlyOrder() {
	}

	public String getHid() {
		return hid;
	}

	public void setHid(String hid) {
		this.hid = hid;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getTolPrice() {
		return tolPrice;
	}

	public void setTolPrice(String tolPrice) {
		this.tolPrice = tolPrice;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getFirstTel() {
		return firstTel;
	}

	public void setFirstTel(String firstTel) {
		this.firstTel = firstTel;
	}

	public String getSecName() {
		return secName;
	}

	public void setSecName(String secName) {
		this.secName = secName;
	}

	public String getSecTel() {
		return secTel;
	}

	public void setSecTel(String secTel) {
		this.secTel = secTel;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}
}
