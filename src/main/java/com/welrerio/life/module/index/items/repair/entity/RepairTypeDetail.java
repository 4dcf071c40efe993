package com.welrerio.life.module.index.items.repair.entity;

import com.welrerio.life.module.index.items.household.entity.HouseKeepTypeDetail;

/** one service type a repair provider offers, with its experience and charge */
public class RepairTypeDetail extends HouseKeepTypeDetail {
}
