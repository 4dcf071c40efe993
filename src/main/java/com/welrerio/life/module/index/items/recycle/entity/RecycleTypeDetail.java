package com.welrerio.life.module.index.items.recycle.entity;

import com.welrerio.life.module.index.items.household.entity.HouseKeepTypeDetail;

/** one service type a recycling provider offers, with its experience and charge */
public class RecycleTypeDetail extends HouseKeepTypeDetail {
}
