/*
 * Opens the SQLite file AddressHistory.db at version 1. When the file is first created, it builds
 * the addresshis table with an autoincrement _id, a name column and an address column.
 */
package com.welrerio.life.module.index.items.movehouse.payorder.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper{

	public DBHelper(Context context) {
		super(context, "AddressHistory.db", null, 1);
	}

	public void onCreate(SQLiteDatabase db) {
		String sql = "create table addresshis(_id integer primary key autoincrement,name varchar(100),address varchar(200))";
		db.execSQL(sql);
	}

	/**
	 * Runs no statements, so the table stays as onCreate made it.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
