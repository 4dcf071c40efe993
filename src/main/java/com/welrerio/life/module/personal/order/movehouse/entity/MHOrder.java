/*
 * Holds one move-house order as plain strings copied from the order JSON, with no parsing or
 * checking of numbers, times or codes. The list screen fills a new instance through the setters
 * and reads a few fields to build each row. It then hands the whole object to the detail screen
 * through a Bundle, which is why the class implements Serializable.
 */
package com.welrerio.life.module.personal.order.movehouse.entity;

import java.io.Serializable;

/**
 * 搬家公司订单
 * 
 */
public class MHOrder implements Serializable {
	private String oid; // 订单id
	private String orderType;// 订单类型
	private String orderNo;// 订单号
	private String tolPrice;// 总价格
	private String addrStart;// 起始地
	private String addrEnd;// 目的地
	private String time;// 搬家时间
	private String firstName;// 联系人
	private String firstTel;// 联系电话
	private String secName;// 备用联系人
	private String secTel;// 备用联系电话
	private String tolKilo;// 总公里数
	private String overKiloPrice;// 超出价格
	private String liftCount;// 楼层数
	private String liftPrice;// 楼层价格
	private String furCount;// 家具数
	private String furPrice;// 家具价格
	private String valCount;// 贵重品数
	private String valPrice;// 贵重品价格
	private String airCount;// 空调数
	private String airPrice;// 空调价格
	private String piaCount;// 钢琴数
	private String piaPrice;// 钢琴价格
	private String timeAdd;// 加时时间
	private String status;// 订单状态
	private String payType;// 支付方式

	/**
	 * Used by the list parser, which leaves every field null until its setter runs.
	 */
	public MHOrder() {
	}

	/**
	 * Parameter order differs from field order: orderNo comes before oid and orderType is last.
	 * Positional callers must follow this signature, not the field list.
	 */
	public MHOrder(String orderNo, String oid, String tolPrice,
			String addrStart, String addrEnd, String time, String firstName,
			String firstTel, String secName, String secTel, String tolKilo,
			String overKiloPrice, String liftCount, String liftPrice,
			String furCount, String furPrice, String valCount,
			String valPrice, String airCount, String airPrice,
			String piaCount, String piaPrice, String timeAdd, String status,
			String payType, String orderType) {
		super();
		this.orderNo = orderNo;
		this.oid = oid;
		this.tolPrice = tolPrice;
		this.addrStart = addrStart;
		this.addrEnd = addrEnd;
		this.time = time;
		this.firstName = firstName;
		this.firstTel = firstTel;
		this.secName = secName;
		this.secTel = secTel;
		this.tolKilo = tolKilo;
		this.overKiloPrice = overKiloPrice;
		this.liftCount = liftCount;
		this.liftPrice = liftPrice;
		this.furCount = furCount;
		this.furPrice = furPrice;
		this.valCount = valCount;
		this.valPrice = valPrice;
		this.airCount = airCount;
		this.airPrice = airPrice;
		this.piaCount = piaCount;
		this.piaPrice = piaPrice;
		this.timeAdd = timeAdd;
		this.status = status;
		this.payType = payType;
		this.orderType = orderType;
	}

	/**
	 * Filled from the oid key. This is separate from orderNo, which the parser takes from the
	 * orderid key.
	 */
	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	/**
	 * Kept as text. The list parses it with Double.parseDouble and truncates it to int, so it must
	 * be empty or numeric there.
	 */
	public String getTolPrice() {
		return tolPrice;
	}

	public void setTolPrice(String tolPrice) {
		this.tolPrice = tolPrice;
	}

	public String getAddrStart() {
		return addrStart;
	}

	public void setAddrStart(String addrStart) {
		this.addrStart = addrStart;
	}

	public String getAddrEnd() {
		return addrEnd;
	}

	public void setAddrEnd(String addrEnd) {
		this.addrEnd = addrEnd;
	}

	/**
	 * Raw movetime value, formatted for display by ComUtil.FormatCalenderTime1 in the list.
	 */
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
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

	/**
	 * Distance and its over-distance price arrive as the text of the distance and distanceprice
	 * keys.
	 */
	public String getTolKilo() {
		return tolKilo;
	}

	public void setTolKilo(String tolKilo) {
		this.tolKilo = tolKilo;
	}

	public String getOverKiloPrice() {
		return overKiloPrice;
	}

	public void setOverKiloPrice(String overKiloPrice) {
		this.overKiloPrice = overKiloPrice;
	}

	public String getLiftCount() {
		return liftCount;
	}

	public void setLiftCount(String liftCount) {
		this.liftCount = liftCount;
	}

	public String getLiftPrice() {
		return liftPrice;
	}

	public void setLiftPrice(String liftPrice) {
		this.liftPrice = liftPrice;
	}

	public String getFurCount() {
		return furCount;
	}

	public void setFurCount(String furCount) {
		this.furCount = furCount;
	}

	public String getFurPrice() {
		return furPrice;
	}

	public void setFurPrice(String furPrice) {
		this.furPrice = furPrice;
	}

	public String getValCount() {
		return valCount;
	}

	public void setValCount(String valCount) {
		this.valCount = valCount;
	}

	public String getValPrice() {
		return valPrice;
	}

	public void setValPrice(String valPrice) {
		this.valPrice = valPrice;
	}

	public String getAirCount() {
		return airCount;
	}

	public void setAirCount(String airCount) {
		this.airCount = airCount;
	}

	public String getAirPrice() {
		return airPrice;
	}

	public void setAirPrice(String airPrice) {
		this.airPrice = airPrice;
	}

	public String getPiaCount() {
		return piaCount;
	}

	public void setPiaCount(String piaCount) {
		this.piaCount = piaCount;
	}

	public String getPiaPrice() {
		return piaPrice;
	}

	public void setPiaPrice(String piaPrice) {
		this.piaPrice = piaPrice;
	}

	public String getTimeAdd() {
		return timeAdd;
	}

	/**
	 * Filled from the ispeak key of the order JSON, not from a key with a matching name.
	 */
	public void setTimeAdd(String timeAdd) {
		this.timeAdd = timeAdd;
	}

	/**
	 * The list reads 0, 1 and 2 as in progress, completed and cancelled, and sets no label for
	 * other values.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * The list reads 1 as full payment and 0 as a 100 deposit with a remainder, and treats any
	 * other value as collected offline.
	 */
	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

}
