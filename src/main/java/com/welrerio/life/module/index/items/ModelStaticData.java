/*
 * Holds shared static lists of districts and service types for the household, repair and recycle
 * modules. Each list starts null until other code assigns it.
 */
package com.welrerio.life.module.index.items;

import com.welrerio.life.module.index.items.household.entity.District;
import com.welrerio.life.module.index.items.household.entity.SerType;

import java.util.List;

/**
 * 模块静态共享资源；
 * 以空间换取时间；
 * */
public class ModelStaticData {
	//家政模块数据
	public static List<District> disDatas=null;
	public static List<SerType> serTypeDatas=null;
	//维修模块数据
	public static List<SerType> repairSerTypeDatas=null;
	//回收模块数据
	public static List<SerType> recycleSerTypeDatas=null;
}
