/*
 * Shows hourly and house-moving order lists as two tabs of a TabHost, each backed by its own list
 * activity, with a radio group above them that selects the tab. onCreate must run initView,
 * setContentIntent and setTabs in that order, because each step uses fields set by the one before.
 * Each instance adds itself to the static orderActivities list on creation and removes itself on
 * destroy. Both the back key and the back button finish every activity in that list.
 */
package com.welrerio.life.module.personal.order;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;

import com.welrerio.life.R;
import com.welrerio.life.module.personal.order.hourly.HourlyOrderListActivity;
import com.welrerio.life.module.personal.order.movehouse.MHOrderListActivity;

import java.util.ArrayList;

public class TabOrderActivity extends TabActivity implements
		OnCheckedChangeListener, OnClickListener {
	private TabHost orderTabHost;
	private Button btn_common_back;
	private Intent hourlyIntent, mhIntent;
	private RadioGroup rGroup_order_taps;
	private RadioButton rBtn_hourly_order;

	private static final String TAB_TAG_HOURLY = "hourly";
	private static final String TAB_TAG_MH = "mh";
	
	/**
	 * Static, so it is shared by all instances; it is only emptied by onDestroy removing each
	 * instance.
	 */
	public static ArrayList<Activity> orderActivities = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_order);
		orderActivities.add(this);
		initView();
		setContentIntent();
		setTabs();
	}
	
	private void initView(){
		btn_common_back = (Button) findViewById(R.id.btn_common_back);
		btn_common_back.setOnClickListener(this);
		
		rGroup_order_taps = (RadioGroup) findViewById(R.id.rGroup_order_taps);
		rGroup_order_taps.setOnCheckedChangeListener(this);
		rBtn_hourly_order = (RadioButton) findViewById(R.id.rBtn_hourly_order);
		orderTabHost = getTabHost();
	}

	private void setContentIntent() {
		mhIntent = new Intent(this, MHOrderListActivity.class);
		hourlyIntent = new Intent(this, HourlyOrderListActivity.class);
	}

	private void setTabs() {
		orderTabHost.addTab(orderTabHost.newTabSpec(TAB_TAG_HOURLY)
				.setIndicator("小时工订单").setContent(hourlyIntent));
		orderTabHost.addTab(orderTabHost.newTabSpec(TAB_TAG_MH)
				.setIndicator("搬家订单").setContent(mhIntent));
		// Opens on the hourly tab; checking the matching radio button keeps the group in step with
		// it, and the change listener this fires selects the same tab again.
		orderTabHost.setCurrentTabByTag(TAB_TAG_HOURLY);
		rBtn_hourly_order.setChecked(true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other checked id falls through and leaves the current tab unchanged.
		switch (checkedId) {
		case R.id.rBtn_hourly_order:
			orderTabHost.setCurrentTabByTag(TAB_TAG_HOURLY);
			break;
		case R.id.rBtn_mh_order:
			orderTabHost.setCurrentTabByTag(TAB_TAG_MH);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			for (Activity ac : orderActivities) {
				if (ac != null) {
					ac.finish();
				}
			}
			// Returns true so the framework's default back handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this instance so the shared list does not keep a destroyed activity.
		orderActivities.remove(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_common_back:
			for (Activity ac : orderActivities) {
				if (ac != null) {
					ac.finish();
				}
			}
			break;

		default:
			break;
		}

	}
}
