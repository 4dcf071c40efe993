/*
 * Reads and writes rows of the addresshis table through a DBHelper created in the constructor.
 * Each method opens a database, runs one SQL statement and closes it before returning, so no
 * connection stays open between calls. Rows become Address objects by passing the name and address
 * columns, in that order, to its constructor.
 */
package com.welrerio.life.module.index.items.movehouse.payorder.dao.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrerio.life.module.index.items.movehouse.payorder.dao.AddressDao;
import com.welrerio.life.module.index.items.movehouse.payorder.dao.DBHelper;
import com.welrerio.life.module.index.items.movehouse.payorder.entity.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址历史实现类
 */
public class AddressDaoImpl implements AddressDao {
	private Context context;
	private SQLiteDatabase wd;
	private SQLiteDatabase rd;

	DBHelper db;

	public AddressDaoImpl(Context context) {
		this.context = context;
		db = new DBHelper(context);
	}

	/**
	 * 根据名称查找
	 */
	public Address selectByName(String name) {
		// Returns the first row whose name matches, or null when no row does; name + "" turns a
		// null argument into the text "null".
		rd = db.getReadableDatabase();
		Cursor cursor = rd.rawQuery(
				"select * from addresshis where name=?",
				new String[] { name + "" });

		Address addressHistory = null;
		if (cursor.moveToNext()) {
			addressHistory = new Address(cursor.getString(1), cursor.getString(2));
		}
		cursor.close();
		rd.close();
		return addressHistory;
	}

	/**
	 * 查找所有地址信息
	 */
	public List<Address> selectAll() {
		// With select *, column 0 is _id and columns 1 and 2 are name and address. An empty table
		// yields an empty list, not null.
		rd = db.getReadableDatabase();
		Cursor cursor = rd.rawQuery("select * from addresshis", null);
		
		List<Address> list = new ArrayList<Address>();
		
		while (cursor.moveToNext()) {
			Address address = new Address(cursor.getString(1), cursor.getString(2));
			list.add(address);
		}
		cursor.close();
		rd.close();
		return list;
	}

	/**
	 * 添加地址信息
	 */
	public void add(Address addressHistory) {
		// getAddress() is stored in the name column and getLocation() in the address column, which
		// is the column pair selectByName matches on and reads back.
		wd = db.getWritableDatabase();
		wd.execSQL("insert into addresshis(name,address) values(?,?)",
				new String[] { addressHistory.getAddress() ,addressHistory.getLocation() });
		wd.close();
	}

	public void deleteAll() {
		wd = db.getWritableDatabase();
		// Removes every row; with AUTOINCREMENT, new _id values keep counting up after this
		// delete.
		wd.execSQL("delete from addresshis");
		wd.close();
	}
	
	
}
