/*
 * Shows a filter screen with three radio groups (type, experience and price). When OK is pressed,
 * it turns the checked buttons into three string codes and returns them to the calling activity as
 * RESULT_OK extras under the keys Iscorp, exp and price. The cancel button finishes without
 * setting a result, so the caller gets the default canceled result. initView runs in onCreate
 * before any click can arrive, because onClick and setFilter read the fields it fills.
 */
package com.welrerio.life.module.index.items.household;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.umeng.analytics.MobclickAgent;
import com.welrerio.life.R;

public class HouseHoldMoreFilterActivity extends Activity implements
		View.OnClickListener {
	// 返回按钮
	private Button btn_household_more_filter_cancel;
	// 确定按钮
	private Button btn_household_more_filter_ok;
	
	/**
	 * Type group: in setFilter the all, per and prop buttons map to the codes all, s and c.
	 */
	private RadioButton radioBtn_household_filter_type_all;
	private RadioButton radioBtn_household_filter_type_per;
	private RadioButton radioBtn_household_filter_type_prop;
	
	/**
	 * Experience group: each button maps to a low-high string in setFilter, for example the 13
	 * button gives "1-3".
	 */
	private RadioButton radioBtn_household_filter_experience_all;
	private RadioButton radioBtn_household_filter_experience_less1;
	private RadioButton radioBtn_household_filter_experience_13;
	private RadioButton radioBtn_household_filter_experience_35;
	private RadioButton radioBtn_household_filter_experience_more5;
	
	/**
	 * Price group: encoded like experience but in thousands, for example the 35 button gives
	 * "3000-5000".
	 */
	private RadioButton radioBtn_household_filter_price_all;
	private RadioButton radioBtn_household_filter_price_less1;
	private RadioButton radioBtn_household_filter_price_13;
	private RadioButton radioBtn_household_filter_price_35;
	private RadioButton radioBtn_household_filter_price_more5;
	
	/**
	 * Codes built by setFilter and sent back by onClick. Each stays null until a confirm finds a
	 * checked button in its group.
	 */
	private String Iscorp;
	private String exp;
	private String price;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_household_more_filter);
		initView();
	}
	
	// 初始化View
    private void initView() {
    	btn_household_more_filter_cancel = (Button) findViewById(R.id.btn_household_more_filter_cancel);
    	btn_household_more_filter_cancel.setOnClickListener(this);
    	btn_household_more_filter_ok = (Button) findViewById(R.id.btn_household_more_filter_ok);
    	btn_household_more_filter_ok.setOnClickListener(this);
    	
    	radioBtn_household_filter_type_all = (RadioButton) findViewById(R.id.radioBtn_household_filter_type_all);
    	radioBtn_household_filter_type_per = (RadioButton) findViewById(R.id.radioBtn_household_filter_type_per);
    	radioBtn_household_filter_type_prop = (RadioButton) findViewById(R.id.radioBtn_household_filter_type_prop);
    	
    	radioBtn_household_filter_experience_all = (RadioButton) findViewById(R.id.radioBtn_household_filter_experience_all);
    	radioBtn_household_filter_experience_less1 = (RadioButton) findViewById(R.id.radioBtn_household_filter_experience_less1);
    	radioBtn_household_filter_experience_13 = (RadioButton) findViewById(R.id.radioBtn_household_filter_experience_13);
    	radioBtn_household_filter_experience_35 = (RadioButton) findViewById(R.id.radioBtn_household_filter_experience_35);
    	radioBtn_household_filter_experience_more5 = (RadioButton) findViewById(R.id.radioBtn_household_filter_experience_more5);
    	
    	radioBtn_household_filter_price_all = (RadioButton) findViewById(R.id.radioBtn_household_filter_price_all);
    	radioBtn_household_filter_price_less1 = (RadioButton) findViewById(R.id.radioBtn_household_filter_price_less1);
    	radioBtn_household_filter_price_13 = (RadioButton) findViewById(R.id.radioBtn_household_filter_price_13);
    	radioBtn_household_filter_price_35 = (RadioButton) findViewById(R.id.radioBtn_household_filter_price_35);
    	radioBtn_household_filter_price_more5 = (RadioButton) findViewById(R.id.radioBtn_household_filter_price_more5);
    	
    }
    
	@Override
	public void onClick(View v) {
		Bundle bundle;
		Intent data;
		switch (v.getId()) {
		// Finishing without setResult leaves the activity result as RESULT_CANCELED.
		case R.id.btn_household_more_filter_cancel:
			finish();
			break;
			
		case R.id.btn_household_more_filter_ok:
			// setFilter must run before the bundle is filled, or the previous (or still null)
			// codes would be sent.
			setFilter();
			data = new Intent();
			bundle = new Bundle();
			bundle.putString("Iscorp", Iscorp);
			bundle.putString("exp", exp);
			bundle.putString("price", price);
			
			data.putExtras(bundle);
			// The result must be set before finish so it travels back with this activity's return.
			setResult(RESULT_OK, data);
			finish();
			break;	
		}
	}
	
	/**
	 * Checks each group from top to bottom and takes the first checked button. If no button in a
	 * group is checked, that field keeps its last value. The all buttons give "all", "0-0" and
	 * "0-0". The topmost experience and price buttons give "5-5" and "5000-5000", with both ends
	 * equal.
	 */
	private void setFilter(){
		if (radioBtn_household_filter_type_all.isChecked()) {
			Iscorp = "all";
		}
		else if (radioBtn_household_filter_type_per.isChecked()) {
			Iscorp = "s";
		}
		else  if (radioBtn_household_filter_type_prop.isChecked()) {
			Iscorp = "c";
		}
		
		if (radioBtn_household_filter_experience_all.isChecked()) {
			exp = "0-0";
		}
		else if (radioBtn_household_filter_experience_less1.isChecked()) {
			exp = "0-1";
		}
		else  if (radioBtn_household_filter_experience_13.isChecked()) {
			exp = "1-3";
		}
		else  if (radioBtn_household_filter_experience_35.isChecked()) {
			exp = "3-5";
		}
		else  if (radioBtn_household_filter_experience_more5.isChecked()) {
			exp = "5-5";
		}
		
		if (radioBtn_household_filter_price_all.isChecked()) {
			price = "0-0";
		}
		else if (radioBtn_household_filter_price_less1.isChecked()) {
			price = "0-1000";
		}
		else  if (radioBtn_household_filter_price_13.isChecked()) {
			price = "1000-3000";
		}
		else  if (radioBtn_household_filter_price_35.isChecked()) {
			price = "3000-5000";
		}
		else  if (radioBtn_household_filter_price_more5.isChecked()) {
			price = "5000-5000";
		}
	}
	
	/**
	 * Umeng analytics session tracking: this onResume call and the onPause call below must stay
	 * paired.
	 */
	@Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
