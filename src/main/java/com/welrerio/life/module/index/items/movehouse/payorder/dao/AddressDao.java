/*
 * Contract for address history entries: look one up by name, list all, add one, and clear all.
 */
package com.welrerio.life.module.index.items.movehouse.payorder.dao;

import com.welrerio.life.module.index.items.movehouse.payorder.entity.Address;

import java.util.List;

/**
 * 地址历史接口
 */
public interface AddressDao {
	public Address selectByName(String address);

	public List<Address> selectAll();

	public void add(Address addressHistory);
	
	public void deleteAll();
}
