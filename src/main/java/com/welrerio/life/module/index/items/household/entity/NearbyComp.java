/*
 * A plain bean for one nearby company, filled through its setters. corpid, name, address, mapx and
 * mapy can be read back, while logo, iscorp, phonenum and coordinate have setters only.
 */
package com.welrerio.life.module.index.items.household.entity;

/** a company near the user; mapx is the latitude, mapy the longitude */
public class NearbyComp {

	private String corpid;
	private String name;
	private String address;
	private String logo;
	private String iscorp;
	private String phonenum;
	private String coordinate;
	/**
	 * mapx and mapy are strings, so a reader must parse them to numbers before placing a point on
	 * a map; corpid is what a tapped map marker passes on to the provider list as corpId.
	 */
	private String mapx;
	private String mapy;

	public NearbyComp() {
	}

	public String getCorpid() {
		return corpid;
	}

	public void setCorpid(String corpid) {
		this.corpid = corpid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setIscorp(String iscorp) {
		this.iscorp = iscorp;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	public void setCoordinate(String coordinate) {
		this.coordinate = coordinate;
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
}
