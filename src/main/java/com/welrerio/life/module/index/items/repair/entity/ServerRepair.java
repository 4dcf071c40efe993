package com.welrerio.life.module.index.items.repair.entity;

import com.welrerio.life.module.index.items.household.entity.ServerProvider;

/** a repair provider as the list sends it */
public class ServerRepair extends ServerProvider<RepairTypeDetail> {
}
