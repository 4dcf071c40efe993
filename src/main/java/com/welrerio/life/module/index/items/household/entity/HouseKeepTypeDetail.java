/*
 * A serializable bean for one service-type entry. All four fields are text and start null; typeId
 * and experience can be set but have no getter here, so only typename and charge are read back.
 */
package com.welrerio.life.module.index.items.household.entity;

import java.io.Serializable;

/** one service type a worker offers, with its experience and charge */
public class HouseKeepTypeDetail implements Serializable {

	private String typeId;
	private String typename;
	private String experience;
	private String charge;

	public HouseKeepTypeDetail() {
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	public String getCharge() {
		return charge;
	}

	public void setCharge(String charge) {
		this.charge = charge;
	}
}
