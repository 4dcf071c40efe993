package com.welrerio.life.module.index.items.movehouse.entity;

import com.welrerio.life.module.index.items.household.entity.ServerProvider;

/** a moving provider as the list sends it */
public class ServerMoveHouse extends ServerProvider<MoveHouseTypeDetail> {
}
