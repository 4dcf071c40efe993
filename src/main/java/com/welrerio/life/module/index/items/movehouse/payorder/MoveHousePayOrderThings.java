/*
 * Collects how many items of four kinds (fur, value, pia, aircd) the move includes, then passes
 * the order on to MoveHousePayOrderPriceActivity. onCreate binds the views first, then copies the
 * move time, the start and end address parts, the lift values and the flags from the launching
 * intent into fields. Of these, only detailTime is shown on screen. The plus and minus buttons
 * change the four counters through the shared onClick. The next button forwards every copied field
 * plus the four counts under request code 71, and a RESULT_OK reply for that code is passed up to
 * this screen's caller before this screen closes.
 */
package com.welrerio.life.module.index.items.movehouse.payorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welrerio.life.R;
import com.welrerio.life.module.utils.MainToast;

/**
 * 搬家物品清单
 * 
 */
public class MoveHousePayOrderThings extends Activity implements
		View.OnClickListener {

	/**
	 * Back button; it calls finish without setResult, so the caller receives the default canceled
	 * result.
	 */
	private Button btn_common_back;
	/**
	 * Next button; it only proceeds when both the start and end address flags arrived as true.
	 */
	private Button btn_mhpo_things_next;
	private TextView txt_mhpo_things_time;// 搬家时间
	private Button btn_count_down_fur;// 沙发减号
	private Button btn_count_up_fur;// 沙发加号
	private TextView txt_count_fur;// 沙发数量
	private Button btn_count_down_value;
	private Button btn_count_up_value;
	private TextView txt_count_value;
	private Button btn_count_down_pia;
	private Button btn_count_up_pia;
	private TextView txt_count_pia;
	private Button btn_count_down_aircd;
	private Button btn_count_up_aircd;
	private TextView txt_count_aircd;
	// 物品统计
	private int furCount = 0;
	private int valueCount = 0;
	private int piaCount = 0;
	private int aircdCount = 0;

	/**
	 * Read from the extras and forwarded unchanged to the price screen; nothing else on this
	 * screen reads it.
	 */
	private boolean timeAdd;
	// 启运
	private boolean hasChooseStart;
	/**
	 * The start and end lift values are only carried from the incoming extras to the outgoing
	 * bundle.
	 */
	private String startLift;
	// 运往
	private boolean hasChooseEnd;
	private String endLift;

	/**
	 * detailTime is written into txt_mhpo_things_time, while detailTimeFormat is only forwarded.
	 */
	private String detailTime, detailTimeFormat;
	// 出发点
	private String strDisStart;
	private String strTradeStart;
	private String strStreetStart;
	private String strDetailAddrStart;
	// 目的地
	private String strDisEnd;
	private String strTradeEnd;
	private String strStreetEnd;
	private String strDetailAddrEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movehouse_payorder_things);
		// initView must run first, because initIntent writes detailTime into txt_mhpo_things_time,
		// which stays null until findViewById binds it.
		initView();
		initIntent();
	}

	/**
	 * Binds each widget by id and registers this activity as the click listener for the back
	 * button, the next button and all eight plus/minus buttons; the time and count TextViews get
	 * no listener.
	 */
	private void initView() {

		btn_common_back = (Button) findViewById(R.id.btn_common_back);
		btn_common_back.setOnClickListener(this);

		btn_mhpo_things_next = (Button) findViewById(R.id.btn_mhpo_things_next);
		btn_mhpo_things_next.setOnClickListener(this);

		txt_mhpo_things_time = (TextView) findViewById(R.id.txt_mhpo_things_time);

		btn_count_down_fur = (Button) findViewById(R.id.btn_count_down_fur);
		btn_count_down_fur.setOnClickListener(this);

		btn_count_up_fur = (Button) findViewById(R.id.btn_count_up_fur);
		btn_count_up_fur.setOnClickListener(this);

		txt_count_fur = (TextView) findViewById(R.id.txt_count_fur);

		btn_count_down_value = (Button) findViewById(R.id.btn_count_down_value);
		btn_count_down_value.setOnClickListener(this);

		btn_count_up_value = (Button) findViewById(R.id.btn_count_up_value);
		btn_count_up_value.setOnClickListener(this);

		txt_count_value = (TextView) findViewById(R.id.txt_count_value);

		btn_count_down_pia = (Button) findViewById(R.id.btn_count_down_pia);
		btn_count_down_pia.setOnClickListener(this);

		btn_count_up_pia = (Button) findViewById(R.id.btn_count_up_pia);
		btn_count_up_pia.setOnClickListener(this);

		txt_count_pia = (TextView) findViewById(R.id.txt_count_pia);

		btn_count_down_aircd = (Button) findViewById(R.id.btn_count_down_aircd);
		btn_count_down_aircd.setOnClickListener(this);

		btn_count_up_aircd = (Button) findViewById(R.id.btn_count_up_aircd);
		btn_count_up_aircd.setOnClickListener(this);

		txt_count_aircd = (TextView) findViewById(R.id.txt_count_aircd);
	}

	/**
	 * Copies the launching intent's extras into fields. A missing string key comes back null and a
	 * missing boolean key comes back false, so an intent without hasChooseStart or hasChooseEnd
	 * keeps the next button blocked.
	 */
	private void initIntent() {

		Bundle bundle = getIntent().getExtras();
		detailTime = bundle.getString("detailTime");
		detailTimeFormat = bundle.getString("detailTimeFormat");

		startLift = bundle.getString("startLift");
		endLift = bundle.getString("endLift");
		strDisStart = bundle.getString("strDisStart");
		strTradeStart = bundle.getString("strTradeStart");
		strStreetStart = bundle.getString("strStreetStart");
		strDetailAddrStart = bundle.getString("strDetailAddrStart");

		strDisEnd = bundle.getString("strDisEnd");
		strTradeEnd = bundle.getString("strTradeEnd");
		strStreetEnd = bundle.getString("strStreetEnd");
		strDetailAddrEnd = bundle.getString("strDetailAddrEnd");

		timeAdd = bundle.getBoolean("timeAdd");

		hasChooseStart = bundle.getBoolean("hasChooseStart");
		hasChooseEnd = bundle.getBoolean("hasChooseEnd");

		txt_mhpo_things_time.setText(detailTime);

	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; any id not listed does nothing.
		switch (v.getId()) {
		case R.id.btn_common_back:
			finish();
			break;
		case R.id.btn_mhpo_things_next:
			// Both address flags must be true; otherwise a short toast asks the user to complete
			// the address and nothing is launched.
			if (hasChooseEnd && hasChooseStart) {
				Intent startOrderIntent = new Intent(this,
						MoveHousePayOrderPriceActivity.class);

				Bundle startOrderBundle = new Bundle();
				startOrderBundle.putString("startLift", startLift);
				startOrderBundle.putString("endLift", endLift);

				startOrderBundle.putString("detailTime", detailTime);
				startOrderBundle.putString("detailTimeFormat", detailTimeFormat);

				startOrderBundle.putString("strDisStart", strDisStart);
				startOrderBundle.putString("strTradeStart", strTradeStart);
				startOrderBundle.putString("strStreetStart", strStreetStart);
				startOrderBundle
						.putString("strDetailAddrStart", strDetailAddrStart);

				startOrderBundle.putString("strDisEnd", strDisEnd);
				startOrderBundle.putString("strTradeEnd", strTradeEnd);
				startOrderBundle.putString("strStreetEnd", strStreetEnd);
				startOrderBundle.putString("strDetailAddrEnd", strDetailAddrEnd);
				startOrderBundle.putBoolean("timeAdd", timeAdd);

				// 沙发
				startOrderBundle.putInt("furCount", furCount);
				// 贵重物品
				startOrderBundle.putInt("valueCount", valueCount);
				// 空调
				startOrderBundle.putInt("aircdCount", aircdCount);
				// 钢琴
				startOrderBundle.putInt("piaCount", piaCount);

				// Request code 71 is the value onActivityResult below matches to recognize this
				// reply.
				startOrderIntent.putExtras(startOrderBundle);
				startActivityForResult(startOrderIntent, 71);
			} else {
				MainToast.show(this, "请完善地址信息", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.btn_count_down_fur:
			// Minus is ignored at zero, so a counter never goes negative. For example, at 0 a
			// press changes nothing and the label keeps its text, while at 2 a press drops the
			// count to 1 and the label shows "1".
			if (furCount > 0) {
				furCount--;
				txt_count_fur.setText(furCount + "");
			}
			break;
		case R.id.btn_count_up_fur:
			// Plus has no upper bound; the label is refreshed with the new count converted to
			// text.
			furCount++;
			txt_count_fur.setText(furCount + "");
			break;
		case R.id.btn_count_down_value:
			// Uses the same zero floor as the fur counter.
			if (valueCount > 0) {
				valueCount--;
				txt_count_value.setText(valueCount + "");
			}
			break;
		case R.id.btn_count_up_value:
			valueCount++;
			txt_count_value.setText(valueCount + "");
			break;
		case R.id.btn_count_down_pia:
			if (piaCount > 0) {
				piaCount--;
				txt_count_pia.setText(piaCount + "");
			}
			break;
		case R.id.btn_count_up_pia:
			piaCount++;
			txt_count_pia.setText(piaCount + "");
			break;
		case R.id.btn_count_down_aircd:
			if (aircdCount > 0) {
				aircdCount--;
				txt_count_aircd.setText(aircdCount + "");
			}
			break;
		case R.id.btn_count_up_aircd:
			aircdCount++;
			txt_count_aircd.setText(aircdCount + "");
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 71 is handled. On RESULT_OK this screen reports RESULT_OK to its own
		// caller and finishes, so a completed order closes this screen as well. Any other result
		// code leaves this screen open with its counts intact.
		switch (requestCode) {
		case 71:
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);

				finish();
			}
			break;
		default:
			break;
		}

	}

}
