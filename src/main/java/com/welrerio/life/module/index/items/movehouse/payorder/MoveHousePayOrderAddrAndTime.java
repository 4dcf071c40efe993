/*
 * Collects the moving job's start and end addresses, lift details and a booking date and hour,
 * then passes them to the next order screen. onCreate wires the views, shows the notice dialog and
 * seeds one shared Calendar with now plus one day and one hour. The date and time pickers rewrite
 * that Calendar and call setCalender again to refresh the labels and both time strings. Address
 * rows open a picker under request codes 0 and 1, whose results fill the start and end fields. The
 * next-step button checks the 24-hour lead, works out timeAdd and sends everything to
 * MoveHousePayOrderThings under request code 70.
 */
package com.welrerio.life.module.index.items.movehouse.payorder;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.welrerio.life.R;
import com.welrerio.life.module.utils.MainToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MoveHousePayOrderAddrAndTime extends Activity implements
		View.OnClickListener {

	private Button btn_common_back;
	private Button btn_mhpo_nextStep;

	private LinearLayout lLayout_mhpo_addr_start;
	private LinearLayout lLayout_mhpo_addr_end;
	private LinearLayout lLayout_mhpo_date;
	private LinearLayout lLayout_mhpo_clock;

	private TextView txt_mhpo_addr_start_sys;
	private TextView txt_mhpo_addr_end_sys;
	private TextView txt_mhpo_date_y_m;
	private TextView txt_mhpo_date_d;
	private TextView txt_mhpo_date_w;
	private TextView txt_mhpo_clock_h;

	/**
	 * The booking moment, not the current time: setCalender, both picker callbacks and the
	 * next-step lead check all read or change this one object.
	 */
	private Calendar cal;
	private EditText edit_lift_start;
	private EditText edit_lift_end;

	/**
	 * Read from the lift EditTexts only at next step; empty input is replaced by "0" before being
	 * forwarded.
	 */
	private String startLift;
	private String endLift;

	/**
	 * Copies of cal fields taken by setCalender: month is 1-based, hour runs 0 to 23, and week
	 * holds a Calendar.DAY_OF_WEEK constant from 1 (Sunday) to 7.
	 */
	private int year;
	private int month;
	private int day;
	private int hour;
	private int week;
	private int curYear;
	/**
	 * Both strings are rebuilt on every setCalender call, so they always match the latest picker
	 * choice.
	 */
	private String detailTime;
	private String detailTimeFormat;

	/**
	 * Filled from the address picker's result for request code 0; they stay null until an address
	 * is chosen and are forwarded as they are.
	 */
	private String strDisStart;
	private String strTradeStart;
	private String strStreetStart;
	private String strDetailAddrStart;

	private String strDisEnd;
	private String strTradeEnd;
	private String strStreetEnd;
	private String strDetailAddrEnd;

	private Dialog pointsDialog;

	private TextView txt_important_point;

	private ImageView img_lift_start;
	private ImageView img_lift_end;

	/**
	 * True means the lift icon shows the "yes" drawable and the floor EditText is hidden; each tap
	 * on the icon flips it.
	 */
	private boolean hasStartList = true;
	private boolean hasEndList = true;

	/**
	 * Worked out only on next step, from the hour and weekday last stored by setCalender.
	 */
	private boolean timeAdd = false;

	/**
	 * Set once a picker returns RESULT_OK with data, and never reset, so the next screen can tell
	 * which address fields hold values.
	 */
	private boolean hasChooseStart = false;
	private boolean hasChooseEnd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movehouse_payorder_addr_and_time);
		// initView must run first because it creates cal and looks up the text views that
		// setCalender writes to.
		initView();
		setCalender(true);

	}

	/**
	 * Registers this activity as the click listener for every interactive view and shows the
	 * notice dialog at once, so it appears each time the activity is created.
	 */
	private void initView() {
		btn_common_back = (Button) findViewById(R.id.btn_common_back);
		btn_common_back.setOnClickListener(this);

		btn_mhpo_nextStep = (Button) findViewById(R.id.btn_mhpo_nextStep);
		btn_mhpo_nextStep.setOnClickListener(this);

		lLayout_mhpo_addr_start = (LinearLayout) findViewById(R.id.lLayout_mhpo_addr_start);
		lLayout_mhpo_addr_start.setOnClickListener(this);
		lLayout_mhpo_addr_end = (LinearLayout) findViewById(R.id.lLayout_mhpo_addr_end);
		lLayout_mhpo_addr_end.setOnClickListener(this);
		lLayout_mhpo_date = (LinearLayout) findViewById(R.id.lLayout_mhpo_date);
		lLayout_mhpo_date.setOnClickListener(this);
		lLayout_mhpo_clock = (LinearLayout) findViewById(R.id.lLayout_mhpo_clock);
		lLayout_mhpo_clock.setOnClickListener(this);

		txt_important_point = (TextView) findViewById(R.id.txt_important_point);
		txt_important_point.setOnClickListener(this);

		txt_mhpo_addr_start_sys = (TextView) findViewById(R.id.txt_mhpo_addr_start_sys);
		txt_mhpo_addr_end_sys = (TextView) findViewById(R.id.txt_mhpo_addr_end_sys);
		txt_mhpo_date_y_m = (TextView) findViewById(R.id.txt_mhpo_date_y_m);
		txt_mhpo_date_d = (TextView) findViewById(R.id.txt_mhpo_date_d);
		txt_mhpo_date_w = (TextView) findViewById(R.id.txt_mhpo_date_w);
		txt_mhpo_clock_h = (TextView) findViewById(R.id.txt_mhpo_clock_h);

		img_lift_start = (ImageView) findViewById(R.id.img_lift_start);
		img_lift_start.setOnClickListener(this);

		img_lift_end = (ImageView) findViewById(R.id.img_lift_end);
		img_lift_end.setOnClickListener(this);

		edit_lift_start = (EditText) findViewById(R.id.edit_lift_start);
		edit_lift_end = (EditText) findViewById(R.id.edit_lift_end);

		cal = Calendar.getInstance();
		cal.setTime(new Date());
		curYear = cal.get(Calendar.YEAR);

		pointsDialog = createImportantPointDialog(this);
		pointsDialog.show();

	}

	/*
	 * 初始化时间，isLater为true时在当前时间上加一天加一小时，用作显示时间
	 */
	private void setCalender(boolean isLater) {
		// Zeroing minutes and seconds puts the booking on a whole hour: a time of 14:37:12 becomes
		// 14:00:00, and with isLater the next day at 15:00:00.
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);

		if (isLater) {
			// Calendar.add normalises overflow: at 23:20 the time becomes 23:00, the day add gives
			// the next day at 23:00, and the hour add rolls on to 00:00 of the day after.
			cal.add(Calendar.DATE, 1);
			cal.add(Calendar.HOUR_OF_DAY, 1);
		}

		year = cal.get(Calendar.YEAR);

		// Calendar.MONTH is zero-based, so one is added for display only; cal keeps its own
		// zero-based value.
		month = cal.get(Calendar.MONTH) + 1;
		day = cal.get(Calendar.DAY_OF_MONTH);
		hour = cal.get(Calendar.HOUR_OF_DAY);

		week = cal.get(Calendar.DAY_OF_WEEK);

		txt_mhpo_date_y_m.setText(year + "年" + month + "月");
		txt_mhpo_date_d.setText(String.valueOf(day));
		txt_mhpo_date_w.setText(getWeek(week));
		txt_mhpo_clock_h.setText(String.valueOf(hour));

		// Numbers are not zero-padded here, unlike detailTimeFormat: month 3 shows as "3月" in this
		// label but as "03" in the formatted string.
		detailTime = year + "年" + month + "月" + day + "日 " + hour + "点 " + getWeek(week);

		SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		// Formatted from cal itself, so the minutes and seconds are the zeros set above.
		detailTimeFormat = dateTimeFormat.format(cal.getTime());

	}

	/**
	 * Any value outside the seven Calendar weekday constants returns the empty string; the
	 * next-step check compares this output with the Sunday name.
	 */
	private String getWeek(int week) {
		String weekValue = "";
		switch (week) {
		case Calendar.SUNDAY:
			weekValue = "星期日";
			break;
		case Calendar.MONDAY:
			weekValue = "星期一";
			break;
		case Calendar.TUESDAY:
			weekValue = "星期二";
			break;
		case Calendar.WEDNESDAY:
			weekValue = "星期三";
			break;
		case Calendar.THURSDAY:
			weekValue = "星期四";
			break;
		case Calendar.FRIDAY:
			weekValue = "星期五";
			break;
		case Calendar.SATURDAY:
			weekValue = "星期六";
			break;
		}

		return weekValue;
	}

	@Override
	public void onClick(View v) {
		// The dialog's btn_know button routes here too, because createImportantPointDialog
		// registered this activity as its listener.
		switch (v.getId()) {
		case R.id.btn_know:
			pointsDialog.dismiss();
			break;
		case R.id.btn_common_back:
			finish();
			break;
		case R.id.txt_important_point:
			pointsDialog.show();
			break;
		case R.id.lLayout_mhpo_addr_start:
			// The current street goes along so the picker can show the earlier choice; it is null
			// on the first visit. Request code 0 matches onActivityResult.
			Intent intentAddrStart = new Intent(this,
					MoveHousePayOrderAddressXActivity.class);
			Bundle bundleValueStart = new Bundle();
			bundleValueStart.putString("type", "start");
			bundleValueStart.putString("strStreetStart", strStreetStart);
			intentAddrStart.putExtras(bundleValueStart);
			startActivityForResult(intentAddrStart, 0);
			break;
		case R.id.img_lift_start:
			if (hasStartList) {
				hasStartList = false;
				edit_lift_start.setVisibility(View.VISIBLE);
				img_lift_start.setBackgroundResource(R.drawable.mhpo_lift_no);
			} else {
				hasStartList = true;
				edit_lift_start.setVisibility(View.GONE);
				// Clearing the text when the lift is switched back means a floor typed earlier is
				// not forwarded; next step then sends "0".
				edit_lift_start.setText("");
				img_lift_start.setBackgroundResource(R.drawable.mhpo_lift_yes);
			}
			break;
		case R.id.lLayout_mhpo_addr_end:
			Intent intentAddrEnd = new Intent(this,
					MoveHousePayOrderAddressXActivity.class);
			Bundle bundleValueEnd = new Bundle();
			bundleValueEnd.putString("type", "end");
			bundleValueEnd.putString("strStreetEnd", strStreetEnd);
			intentAddrEnd.putExtras(bundleValueEnd);
			startActivityForResult(intentAddrEnd, 1);
			break;
		case R.id.img_lift_end:
			if (hasEndList) {
				hasEndList = false;
				edit_lift_end.setVisibility(View.VISIBLE);
				img_lift_end.setBackgroundResource(R.drawable.mhpo_lift_no);
			} else {
				hasEndList = true;
				edit_lift_end.setVisibility(View.GONE);
				edit_lift_end.setText("");
				img_lift_end.setBackgroundResource(R.drawable.mhpo_lift_yes);
			}
			break;
		case R.id.lLayout_mhpo_date:
			// The picker is seeded from cal; onDateSet changes only the date and keeps cal's hour,
			// and setCalender(false) refreshes the labels without shifting the time.
			DatePickerDialog datePickerDialog = new DatePickerDialog(
					MoveHousePayOrderAddrAndTime.this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							cal.set(year, monthOfYear, dayOfMonth);
							setCalender(false);
						}
					}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.show();

			break;
		case R.id.lLayout_mhpo_clock:
			// Opens at cal's hour with minute 0 in 24-hour mode; onTimeSet stores the chosen
			// minute, but setCalender then zeroes it, so 9:45 is kept as 9:00.
			TimePickerDialog timePickerDialog = new TimePickerDialog(
					MoveHousePayOrderAddrAndTime.this,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							cal.set(cal.get(Calendar.YEAR),
									cal.get(Calendar.MONTH),
									cal.get(Calendar.DAY_OF_MONTH), hourOfDay,
									minute);
							setCalender(false);
						}
					}, cal.get(Calendar.HOUR_OF_DAY), 0, true);
			timePickerDialog.show();

			break;
		case R.id.btn_mhpo_nextStep:
			// The gap is in hours: for a booking next day at 15:00 and a current time of 14:37 it
			// is about 24.38 and passes, while at 15:20 it is about 23.67 and stops with the
			// toast. A negative gap and one under 24 show the same message.
			long setTimeLong = cal.getTime().getTime();
			long curTimeLong = new Date().getTime();

			float timeGap = (setTimeLong - curTimeLong) / (1000 * 3600f);

			if (timeGap < 0) {
				MainToast.show(MoveHousePayOrderAddrAndTime.this, "请提前24小时预约",
						Toast.LENGTH_SHORT);
				break;
			} else if (timeGap < 24) {
				MainToast.show(MoveHousePayOrderAddrAndTime.this, "请提前24小时预约",
						Toast.LENGTH_SHORT);
				break;
			}

			startLift = edit_lift_start.getText().toString().trim();
			endLift = edit_lift_end.getText().toString().trim();

			if (startLift == null || "".equals(startLift)) {
				startLift = "0";
			}
			if (endLift == null || "".equals(endLift)) {
				endLift = "0";
			}

			// Examples: Saturday 18:00 gives false, Saturday 19:00 gives true, and Sunday 08:00
			// gives true because of the weekday branch.
			if (hour < 19) {
				if (!("星期日".equals(getWeek(week)))) {
					timeAdd = false;
				} else {
					timeAdd = true;
				}
			} else {
				timeAdd = true;
			}

			// Address strings may be null when no address was chosen; hasChooseStart and
			// hasChooseEnd travel with them so the next screen can tell.
			Intent intentThing = new Intent(this,
					MoveHousePayOrderThings.class);
			Bundle bundleThing = new Bundle();
			bundleThing.putString("detailTime", detailTime);
			bundleThing.putString("detailTimeFormat", detailTimeFormat);
			bundleThing.putString("startLift", startLift);
			bundleThing.putString("endLift", endLift);

			bundleThing.putString("strDisStart", strDisStart);
			bundleThing.putString("strTradeStart", strTradeStart);
			bundleThing.putString("strStreetStart", strStreetStart);
			bundleThing.putString("strDetailAddrStart", strDetailAddrStart);

			bundleThing.putString("strDisEnd", strDisEnd);
			bundleThing.putString("strTradeEnd", strTradeEnd);
			bundleThing.putString("strStreetEnd", strStreetEnd);
			bundleThing.putString("strDetailAddrEnd", strDetailAddrEnd);

			bundleThing.putBoolean("timeAdd", timeAdd);

			bundleThing.putBoolean("hasChooseStart", hasChooseStart);
			bundleThing.putBoolean("hasChooseEnd", hasChooseEnd);

			intentThing.putExtras(bundleThing);
			startActivityForResult(intentThing, 70);

			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result other than RESULT_OK, or null data, leaves the stored fields and labels
		// unchanged.
		switch (requestCode) {
		case 0:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					hasChooseStart = true;

					// The picker returns strDis, strTrade, address and strDetailAddr; address is
					// shown in the row and sent back to the picker next time as strStreetStart.
					Bundle bundle = data.getExtras();
					strDisStart = bundle.getString("strDis");
					strTradeStart = bundle.getString("strTrade");
					strStreetStart = bundle.getString("address");
					strDetailAddrStart = bundle.getString("strDetailAddr");

					txt_mhpo_addr_start_sys.setText(strStreetStart);
					// Switches the row text to the mhpo_addr_and_time_txt1 colour once an address
					// has been set.
					txt_mhpo_addr_start_sys.setTextColor(getResources()
							.getColor(R.color.mhpo_addr_and_time_txt1));
				}
			}
			break;

		case 1:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					hasChooseEnd = true;

					Bundle bundle = data.getExtras();
					strDisEnd = bundle.getString("strDis");
					strTradeEnd = bundle.getString("strTrade");
					strStreetEnd = bundle.getString("address");
					strDetailAddrEnd = bundle.getString("strDetailAddr");

					txt_mhpo_addr_end_sys.setText(strStreetEnd);
					txt_mhpo_addr_end_sys.setTextColor(getResources()
							.getColor(R.color.mhpo_addr_and_time_txt1));

				}
			}
			break;

		// When the next screen returns RESULT_OK this screen closes as well.
		case 70:
			if (resultCode == Activity.RESULT_OK) {
				finish();
			}
			break;
		}
	}

	/**
	 * Sized to 96% of display width and 92% of height, so a 1080 by 1920 display gives a 1036 by
	 * 1766 dialog. Back and outside touches are disabled, so btn_know is the only way to close it.
	 */
	private Dialog createImportantPointDialog(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_movehouse_important_point_dialog, null);

		Button btn_know = (Button) view.findViewById(R.id.btn_know);
		btn_know.setOnClickListener(this);

		int width = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		int height = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getHeight();

		Dialog dialog = new Dialog(context,
				R.style.cusProgressDialog_has_dim);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = (int) (width * 0.96);
		wl.height = (int) (height * 0.92);
		window.setAttributes(wl);
		dialog.setCanceledOnTouchOutside(false);

		dialog.setCancelable(false);
		return dialog;
	}

	// -------隐藏软键盘相关方法------------------------------
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each finger-down, if the focused view is an EditText and the touch lands outside it,
		// the keyboard is hidden; the event still goes to super for normal handling.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		boolean isHide = false;
		if (v != null && (v instanceof EditText)) {
			// Compares the view's location from getLocationInWindow with the event's getX and
			// getY; the bounds are strict, so a touch exactly on an edge counts as outside.
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (!(event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom)) {
				isHide = true;// 点击位置不在EditText的区域
			}

		}
		return isHide;
	}

	/*
	 * 隐藏软键盘
	 */
	private void hideSoftInput(IBinder token) {
		// A null token means the view has no window, so nothing is hidden.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here stops the dialog's window from outliving the activity if it is still
		// showing at destroy time.
		pointsDialog.dismiss();
	}

}
