package com.welrerio.life.module.index.items.movehouse;

import android.content.Intent;
import android.os.Bundle;

import com.amap.api.maps.model.Marker;
import com.welrerio.life.module.index.items.household.entity.NearbyComp;
import com.welrerio.life.module.index.items.repair.RepairNearbyMapActivity;

/**
 * The moving twin of RepairNearbyMapActivity: the companies of the type near the user on the map;
 * a tap on a company's info window opens that company's moving providers.
 */
public class MoveHouseNearbyMapActivity extends RepairNearbyMapActivity {

	@Override
	public void onInfoWindowClick(Marker marker) {
		NearbyComp nearbyComp = (NearbyComp) marker.getObject();
		Intent listIntent = new Intent(this, MoveHouseNearbyListActivity.class);
		Bundle b = new Bundle();
		b.putString("typeId", getIntent().getExtras().getString("typeId"));
		b.putString("corpId", nearbyComp.getCorpid());
		b.putString("typeName", getIntent().getExtras().getString("typeName"));
		listIntent.putExtras(b);
		startActivity(listIntent);
	}
}
