package com.welrerio.life.module.index.items.recycle.entity;

import com.welrerio.life.module.index.items.household.entity.ServerProvider;

/** a recycling provider as the list sends it */
public class ServerRecycle extends ServerProvider<RecycleTypeDetail> {
}
