package com.welrerio.life.module.index.items.movehouse.entity;

import com.welrerio.life.module.index.items.household.entity.HouseKeepTypeDetail;

/** one service type a moving provider offers, with its experience and charge */
public class MoveHouseTypeDetail extends HouseKeepTypeDetail {
}
