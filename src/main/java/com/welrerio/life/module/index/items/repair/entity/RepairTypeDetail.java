package com.welrerio.life.module.index.items.repair.entity;

import java.io.Serializable;

/** one service type the provider offers, with its experience and charge */
public class RepairTypeDetail implements Serializable {

	private String typeId;
	private String typename;
	private String experience;
	private String charge;

	public RepairTypeDetail() {
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	public void setCharge(String charge) {
		this.charge = charge;
	}
}
