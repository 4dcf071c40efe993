/*
 * Holds one household worker as plain strings plus a list of HouseKeepTypeDetail. It is built
 * either empty and filled through setters, or all at once through the full constructor. It is
 * Serializable, so instances can be written out whole. The list adapter reads name, curType,
 * price, age, exp, home, distance, star and ic from it to build a row. No field is checked or
 * converted here; values such as price, age and star stay text until a caller parses them.
 */
package com.welrerio.life.module.index.items.household.entity;

import java.io.Serializable;
import java.util.List;

//服务员数据类
public class ServerHouseKeep implements Serializable{
	/**
	 * Every value is kept exactly as given; the adapter treats null, empty and the text "null" as
	 * missing for price, exp and home.
	 */
	private String serv_time;
 private String tel;
 private String id;
 private String name;
 private String ic;
 private String prop;
 private String comp;
 private String compIc;
 private String ins;
 private String age;
 private String exp;
 private String type;
 /**
  * The adapter compares curType with 钟点工 to choose between an hourly and a monthly price suffix.
  */
 private String curType;
 private String typeId;
 private String race;
 private String home;
 private String limit;
 private String limitId;
 private String price;
 /**
  * ComUtil.parseStar turns this into the number the adapter maps onto half-star icons.
  */
 private String star;
 private String mapx;
 private String mapy;
 private String coordinate;
 /**
  * A null distance means none is known; the adapter then shows 附近.
  */
 private String distance;
 private String desc;
 private String islocallang;
 private String isputonglang;
 private String ishealth;
 
 /**
  * Held by reference: the constructor and the setter store the given list, and the getter returns
  * that same object.
  */
 private List<HouseKeepTypeDetail> typeDetailList;

 
 
 
 
 
 
/**
 * Leaves every field null, for callers that fill the object through setters.
 */
public ServerHouseKeep() {
	super();
}




/**
 * Parameters are positional and all but the last are Strings, so order matters. curType sits
 * between type and typeId, and home between race and limit. A swapped argument still compiles and
 * lands in the wrong field.
 */
public ServerHouseKeep(String serv_time,  String tel, String id,
		String name, String ic, String prop, String comp, String compIc,
		String ins, String age, String exp, String type, String curType,String typeId, String race,String home,  String limit,String limitId,String price, String star,
		String mapx, String mapy, String coordinate, String distance, String desc,String islocallang,String isputonglang,String ishealth, List<HouseKeepTypeDetail> typeDetailList) {
	super();
	this.serv_time = serv_time;
	this.tel = tel;
	this.id = id;
	this.name = name;
	this.ic = ic;
	this.prop = prop;
	this.comp = comp;
	this.compIc = compIc;
	this.ins = ins;
	this.age = age;
	this.exp = exp;
	this.type = type;
	this.curType = curType;
	this.typeId = typeId;
	this.race = race;
	this.home = home;
	this.limit = limit;
	this.limitId = limitId;
	this.price = price;
	this.star = star;
	this.mapx = mapx;
	this.mapy = mapy;
	this.coordinate = coordinate;
	this.distance = distance;
	this.desc = desc;
	this.islocallang = islocallang;
	this.isputonglang = isputonglang;
	this.ishealth = ishealth;
	this.typeDetailList = typeDetailList;
	
	
}

/**
 * Returns null when never set; the adapter's comparison tolerates this because the literal 钟点工 is
 * the receiver.
 */
public String getCurType() {
	return curType;
}


public void setCurType(String curType) {
	this.curType = curType;
}


public String getServ_time() {
	return serv_time;
}
public void setServ_time(String serv_time) {
	this.serv_time = serv_time;
}

public String getTel() {
	return tel;
}
public void setTel(String tel) {
	this.tel = tel;
}


public List<HouseKeepTypeDetail> getTypeDetailList() {
	return typeDetailList;
}
public void setTypeDetailList(List<HouseKeepTypeDetail> typeDetailList) {
	this.typeDetailList = typeDetailList;
}




public String getComp() {
	return comp;
}
public void setComp(String comp) {
	this.comp = comp;
}
public String getCompIc() {
	return compIc;
}
public void setCompIc(String compIc) {
	this.compIc = compIc;
}


public String getTypeId() {
	return typeId;
}
public void setTypeId(String typeId) {
	this.typeId = typeId;
}


public String getHome() {
	return home;
}
public void setHome(String home) {
	this.home = home;
}
public String getLimitId() {
	return limitId;
}
public void setLimitId(String limitId) {
	this.limitId = limitId;
}
public String getIslocallang() {
	return islocallang;
}
public void setIslocallang(String islocallang) {
	this.islocallang = islocallang;
}
public String getIsputonglang() {
	return isputonglang;
}
public void setIsputonglang(String isputonglang) {
	this.isputonglang = isputonglang;
}
public String getIshealth() {
	return ishealth;
}
public void setIshealth(String ishealth) {
	this.ishealth = ishealth;
}
public String getRace() {
	return race;
}
public void setRace(String race) {
	this.race = race;
}


public String getCoordinate() {
	return coordinate;
}
public void setCoordinate(String coordinate) {
	this.coordinate = coordinate;
}
public String getDistance() {
	return distance;
}
public void setDistance(String distance) {
	this.distance = distance;
}
public String getDesc() {
	return desc;
}
public void setDesc(String desc) {
	this.desc = desc;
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
public String getProp() {
	return prop;
}
public void setProp(String prop) {
	this.prop = prop;
}
public String getIns() {
	return ins;
}
public void setIns(String ins) {
	this.ins = ins;
}
/**
 * Raw text; ComUtil.getAge derives the age the adapter displays.
 */
public String getAge() {
	return age;
}
public void setAge(String age) {
	this.age = age;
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



public String getLimit() {
	return limit;
}
public void setLimit(String limit) {
	this.limit = limit;
}
/**
 * Passed straight to BitmapUtils.display as the source of the head icon.
 */
public String getIc() {
	return ic;
}
public void setIc(String ic) {
	this.ic = ic;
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

public String getMapx() {
	return mapx;
}
public void setMapx(String mapx) {
	this.mapx = mapx;
}
public String getMapy() {
	return mapy;
}
public void setMapy(String mapy) {
	this.mapy = mapy;
}
/**
 * Lists every field except serv_time and curType, and ends with a newline so that several entries
 * print one per line.
 */
@Override
public String toString() {
	return "ServerHouseKeep [tel=" + tel + ", id=" + id + ", name=" + name
			+ ", ic=" + ic + ", prop=" + prop + ", comp=" + comp + ", compIc="
			+ compIc + ", ins=" + ins + ", age=" + age + ", exp=" + exp
			+ ", type=" + type + ", typeId=" + typeId + ", race=" + race
			+ ", home=" + home + ", limit=" + limit + ", limitId=" + limitId
			+ ", price=" + price + ", star=" + star + ", mapx=" + mapx
			+ ", mapy=" + mapy + ", coordinate=" + coordinate + ", distance="
			+ distance + ", desc=" + desc + ", islocallang=" + islocallang
			+ ", isputonglang=" + isputonglang + ", ishealth=" + ishealth
			+ ", typeDetailList=" + typeDetailList + "]\n";
}


 
 
}
