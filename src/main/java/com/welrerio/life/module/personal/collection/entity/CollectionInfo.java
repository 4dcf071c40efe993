package com.welrerio.life.module.personal.collection.entity;

import com.welrerio.life.module.personal.contact.entity.ContactInfo;

/** a provider the user has collected; rid identifies the collection */
public class CollectionInfo extends ContactInfo {

	private String rid;

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}
}
