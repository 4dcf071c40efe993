/*
 * Collects the first step of an hourly-worker order: a service date and hour, an address, one of
 * three floor-area bands and one of three cleaning types. onClick changes the shared calendar and
 * the two selected indexes, and showChoice redraws every label and selected tile from that state.
 * toContact requires a future time and a non-empty address, then passes the choices and a computed
 * price to OrderHourlyContact. A RESULT_OK coming back from that screen finishes this one as well.
 */
package com.welrerio.life.module.index.items.orderhourly;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.welrerio.life.R;
import com.welrerio.life.module.utils.MainToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 钟点工下单第一步：选择服务日期、钟点、地址、面积和服务类型
 */
public class OrderHourlyTimeAndType extends Activity implements View.OnClickListener {

	/**
	 * Request code that matches the reply from OrderHourlyContact in onActivityResult.
	 */
	private static final int REQ_CONTACT = 80;
	// 面积及所需小时数
	private static final String[] AREAS = { "60平米以下", "60-100平米", "100平米以上" };
	/**
	 * Parallel to AREAS by index: HOURS[i] is the suggested number of hours for band i, and it
	 * feeds the price.
	 */
	private static final int[] HOURS = { 2, 3, 4 };
	// 服务类型及每小时价格
	private static final String[] TYPES = { "日常保洁", "深度保洁", "擦玻璃" };
	/**
	 * Parallel to TYPES: the hourly rate in yuan for each type.
	 */
	private static final int[] PRICES = { 30, 40, 35 };

	/**
	 * Tiles listed in the same order as AREAS and TYPES, so a tile's position in these arrays is
	 * the index stored into area or type.
	 */
	private static final int[] AREA_IDS = { R.id.lLayout_area_left, R.id.lLayout_area_mid, R.id.lLayout_area_right };
	private static final int[] TYPE_IDS = { R.id.lLayout_type_left, R.id.lLayout_type_mid, R.id.lLayout_type_right };

	private TextView txt_date_choose, txt_hour_choose, txt_area_bottom, txt_type_bottom;
	private EditText edit_addr;
	/**
	 * Holds the chosen date and hour; the pickers change it in place, and showChoice and toContact
	 * read it.
	 */
	private final Calendar cal = Calendar.getInstance();
	/**
	 * Indexes 0 to 2 into the parallel arrays; both start at 0, so the first area and the first
	 * type are preselected.
	 */
	private int area, type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderhourly_time_and_type);
		findViewById(R.id.btn_common_back).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		txt_date_choose = (TextView) findViewById(R.id.txt_date_choose);
		txt_date_choose.setOnClickListener(this);
		txt_hour_choose = (TextView) findViewById(R.id.txt_hour_choose);
		txt_hour_choose.setOnClickListener(this);
		txt_area_bottom = (TextView) findViewById(R.id.txt_area_bottom);
		txt_type_bottom = (TextView) findViewById(R.id.txt_type_bottom);
		edit_addr = (EditText) findViewById(R.id.edit_addr);
		for (int id : AREA_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		for (int id : TYPE_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		// 默认明天此时的整点
		cal.add(Calendar.DATE, 1);
		// Minute and second are zeroed so the time sits on the hour, matching the HH:00 format
		// sent on. Example: opened at 14:37 on the 5th, it defaults to 14:00 on the 6th.
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		showChoice();
	}

	private void showChoice() {
		// A fixed locale makes the Chinese date pattern render the same on every device.
		txt_date_choose.setText(new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(cal.getTime()));
		txt_hour_choose.setText(cal.get(Calendar.HOUR_OF_DAY) + "点");
		// The bound of 3 matches the length of both tile arrays.
		for (int i = 0; i < 3; i++) {
			findViewById(AREA_IDS[i]).setSelected(i == area);
			findViewById(TYPE_IDS[i]).setSelected(i == type);
		}
		// Example: area 1 and type 1 show 建议服务3小时 and 深度保洁 40元/小时.
		txt_area_bottom.setText("建议服务" + HOURS[area] + "小时");
		txt_type_bottom.setText(TYPES[type] + " " + PRICES[type] + "元/小时");
	}

	@Override
	public void onClick(View v) {
		// Runs for every clicked view before the switch. A tile click sets area or type here, then
		// reaches the default branch, which redraws.
		for (int i = 0; i < 3; i++) {
			if (v.getId() == AREA_IDS[i]) {
				area = i;
			} else if (v.getId() == TYPE_IDS[i]) {
				type = i;
			}
		}
		switch (v.getId()) {
		case R.id.btn_common_back:
			finish();
			break;
		case R.id.txt_date_choose:
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// Only the date fields change, so the chosen hour survives a new date. The
					// picker's month is zero-based like Calendar's, so it is passed through
					// unchanged.
					cal.set(year, month, day);
					showChoice();
				}
			}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.txt_hour_choose:
			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// Only the hour is set; the minute stays at the 0 set in onCreate, whatever
					// minute the dialog reports.
					cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
					showChoice();
				}
			}, cal.get(Calendar.HOUR_OF_DAY), 0, true).show();
			break;
		case R.id.btn_next:
			toContact();
			break;
		default:
			showChoice();
			break;
		}
	}

	private void toContact() {
		String addr = edit_addr.getText().toString().trim();
		// The time must lie strictly after now. Example: today's date with an hour that has
		// already passed fails here.
		if (!cal.after(Calendar.getInstance())) {
			MainToast.show(this, "请选择以后的服务时间", Toast.LENGTH_SHORT);
		} else if ("".equals(addr)) {
			MainToast.show(this, "请填写服务地址", Toast.LENGTH_SHORT);
		} else {
			Intent intent = new Intent(this, OrderHourlyContact.class);
			intent.putExtra("time", new SimpleDateFormat("yyyy-MM-dd HH:00", Locale.CHINA).format(cal.getTime()));
			intent.putExtra("addr", addr);
			intent.putExtra("area", AREAS[area]);
			intent.putExtra("type", TYPES[type]);
			// Total price is suggested hours times the hourly rate, sent as text. Example: area 2
			// and type 2 give 4 × 35 = 140.
			intent.putExtra("price", String.valueOf(HOURS[area] * PRICES[type]));
			startActivityForResult(intent, REQ_CONTACT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other outcome, such as the user backing out of the contact step, keeps this screen
		// open with its choices intact.
		super.onActivityResult(requestCode, resultCode, data);
		// 下单成功，回到首页
		if (requestCode == REQ_CONTACT && resultCode == RESULT_OK) {
			finish();
		}
	}
}
