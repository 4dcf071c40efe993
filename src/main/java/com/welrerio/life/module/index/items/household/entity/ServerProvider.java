/*
 * A bean with a public no-argument constructor and setters for every field, so it can be filled
 * field by field and passed between screens through Java serialization. T only fixes the element
 * type of the per-type detail list, so each service module keeps its own detail class and shares
 * every other field.
 */
package com.welrerio.life.module.index.items.household.entity;

import java.io.Serializable;
import java.util.List;

/** a recycling, repair or moving provider as the list sends it, every field the raw String received; T is its kind of service type */
public class ServerProvider<T> implements Serializable {

	/**
	 * Scalar fields are all text; numbers such as price, star or distance must be parsed by the
	 * reader, and each field stays null until its setter runs.
	 */
	private String tel;
	private String id;
	private String name;
	/**
	 * age, prop, comp, compIc, ins, typeId, race, home, limitId, coordinate and the three is-flags
	 * have a setter but no getter in this class, so their values are held but not read back here.
	 */
	private String age;
	private String ic;
	private String prop;
	private String comp;
	private String compIc;
	private String ins;
	private String exp;
	private String type;
	private String curType;
	private String typeId;
	private String race;
	private String home;
	private String limit;
	private String limitId;
	private String price;
	private String star;
	private String distance;
	private String coordinate;
	private String desc;
	private String islocallang;
	private String isputonglang;
	private String ishealth;
	private String serv_time;
	/**
	 * T's elements must themselves be Serializable for a provider to serialize, since the list is
	 * written with the object. The getter returns this same list reference, so a caller's changes
	 * show here.
	 */
	private List<T> typeDetailList;

	public ServerProvider() {
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getIc() {
		return ic;
	}

	public void setIc(String ic) {
		this.ic = ic;
	}

	public void setProp(String prop) {
		this.prop = prop;
	}

	public void setComp(String comp) {
		this.comp = comp;
	}

	public void setCompIc(String compIc) {
		this.compIc = compIc;
	}

	public void setIns(String ins) {
		this.ins = ins;
	}

	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCurType() {
		return curType;
	}

	public void setCurType(String curType) {
		this.curType = curType;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public void setRace(String race) {
		this.race = race;
	}

	public void setHome(String home) {
		this.home = home;
	}

	public String getLimit() {
		return limit;
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}

	public void setLimitId(String limitId) {
		this.limitId = limitId;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setCoordinate(String coordinate) {
		this.coordinate = coordinate;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setIslocallang(String islocallang) {
		this.islocallang = islocallang;
	}

	public void setIsputonglang(String isputonglang) {
		this.isputonglang = isputonglang;
	}

	public void setIshealth(String ishealth) {
		this.ishealth = ishealth;
	}

	public String getServ_time() {
		return serv_time;
	}

	public void setServ_time(String serv_time) {
		this.serv_time = serv_time;
	}

	public List<T> getTypeDetailList() {
		return typeDetailList;
	}

	public void setTypeDetailList(List<T> typeDetailList) {
		this.typeDetailList = typeDetailList;
	}
}
